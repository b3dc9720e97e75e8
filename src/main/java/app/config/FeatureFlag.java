package app.config;

import java.util.Locale;

import settings.ConfigValues;

/**
 * Switches for UI variants. Each reads the Remote Config boolean named after it in lower case
 * (e.g. "packdetail_related_style"); unset means off.
 */
public enum FeatureFlag {
    PACKDETAIL_RELATED_STYLE;

    public boolean isEnabled() {
        Boolean value = ConfigValues.getBoolean(name().toLowerCase(Locale.ROOT));
        return value != null && value;
    }
}
