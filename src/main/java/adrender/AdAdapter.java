/*
 * Lets a render be written as show and canHandle. render passes its arguments unchanged to show,
 * and canRender returns canHandle, so a subclass joins the AdRender contract by implementing only
 * those two methods.
 */
package adrender;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.ad.AdWrapper;
import render.AdRender;

/**
 * An AdRender written with show and canHandle.
 */
public abstract class AdAdapter extends AdRender {

    public abstract void show(Context context, ViewGroup container, View host, AdWrapper adWrapper, String adPosition);

    public abstract boolean canHandle(AdWrapper adWrapper);

    @Override
    public void render(Context context, ViewGroup parentLayout, View adView, AdWrapper adWrapper, String placement) {
        show(context, parentLayout, adView, adWrapper, placement);
    }

    @Override
    public boolean canRender(AdWrapper adWrapper) {
        return canHandle(adWrapper);
    }
}
