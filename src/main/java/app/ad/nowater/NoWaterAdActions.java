/*
 * Connects a NoWaterAdViewModel's three observer hooks to handlers. An ad request goes back into
 * the view model's requestAd with the captured Activity, and count and dismiss notifications go to
 * NoWaterAdEvents with the captured Context. Each bind method registers only its own lambda, so a
 * caller that wants all three behaviours must call all three binds.
 */
package app.ad.nowater;

import android.app.Activity;
import android.content.Context;

import ch.NoWaterAdEvents;

import kotlin.Unit;

import com.bratelio.sticker.moudle.stickers.detail.vm.NoWaterAdViewModel;

import app.ad.AdWrapper;

/**
 * Binds NoWaterAdViewModel callbacks to the ad request, count and dismiss handlers. Each handler
 * returns Unit.INSTANCE so it fits the observer lambdas.
 */
public class NoWaterAdActions {

    private static Unit requestAdWithActivity(NoWaterAdViewModel viewModel, Activity activity, AdWrapper wrapper) {
        viewModel.requestAd(activity, wrapper);
        return Unit.INSTANCE;
    }

    private static Unit handleAdCount(Context context, Integer i) {
        NoWaterAdEvents.onAdCount(context, i);
        return Unit.INSTANCE;
    }

    private static Unit handleAdDismiss(Context context) {
        NoWaterAdEvents.onAdDismiss(context);
        return Unit.INSTANCE;
    }

    public static void bindAdLoader(Activity activity, NoWaterAdViewModel viewModel) {
        viewModel.observeAdRequest((wrapper) -> requestAdWithActivity(viewModel, activity, wrapper));
    }

    public static void bindAdCount(Context context, NoWaterAdViewModel viewModel) {
        // The count value reaches NoWaterAdEvents.onAdCount exactly as the observer delivers it,
        // as a boxed Integer.
        viewModel.observeAdCount( (i) -> handleAdCount(context, i));
    }

    public static void bindAdDismiss(Context context, NoWaterAdViewModel viewModel) {
        viewModel.observeAdDismiss(() -> handleAdDismiss(context));
    }
}
