package logging;

import app.sticker.DebugUtils;

import com.calrolin.common.data.JsonModelParser;

/**
 * Writes a model to the log as JSON when debug mode is on.
 */
public final class DebugReporter {

    private DebugReporter() {
    }

    public static void report(Object model) {
        if (model == null || !DebugUtils.isDebugModeOn()) {
            return;
        }
        try {
            Logger.d("DebugReporter", JsonModelParser.model2Json(model));
        } catch (Throwable t) {
            Logger.e("DebugReporter", t);
        }
    }
}
