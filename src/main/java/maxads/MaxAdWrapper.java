package maxads;

import app.ad.AdWrapper;

/**
 * Wrapper for ads loaded through AppLovin MAX; the MAX adapters render only this type.
 */
public class MaxAdWrapper extends AdWrapper {
}
