/*
 * Extends AdWrapper with a public ad format and an integer position; the format has a getter and
 * setter, the position only a setter.
 */
package ads.config;

import ads.loader.AdLoader;

import app.ad.AdWrapper;

public class PlacementConfig extends AdWrapper {
    public AdLoader.Format format;
    public int position;

    public AdLoader.Format getFormat() {
        return format;
    }

    public void setFormat(AdLoader.Format format) {
        this.format = format;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
