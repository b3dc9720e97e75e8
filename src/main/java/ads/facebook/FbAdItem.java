/*
 * Empty AdWrapper subclass that adds no members of its own.
 */
package ads.facebook;

import app.ad.AdWrapper;

public class FbAdItem extends AdWrapper {
}
