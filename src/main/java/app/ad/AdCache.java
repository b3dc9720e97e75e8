/*
 * Pairs an AdWrapper with a caller-supplied storeTime; neither can change after construction,
 * because the class offers only getters.
 */
package app.ad;

public class AdCache {
    private AdWrapper adWrapper;
    private long storeTime;

    public AdCache(AdWrapper adWrapper, long storeTime) {
        this.adWrapper = adWrapper;
        this.storeTime = storeTime;
    }

    public AdWrapper getAdWrapper() {
        return adWrapper;
    }

    public long getStoreTime() {
        return storeTime;
    }

    @Override
    public String toString() {
        return "AdCache{" +
                "mAdWrapper=" + adWrapper +
                ", mStoreTime=" + storeTime +
                '}';
    }
}
