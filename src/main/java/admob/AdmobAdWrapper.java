package admob;

import app.ad.AdWrapper;

/**
 * Wrapper for ads loaded through Google AdMob.
 */
public class AdmobAdWrapper extends AdWrapper {
}
