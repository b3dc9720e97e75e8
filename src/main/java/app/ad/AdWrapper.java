/*
 * Holds a parsed AdInfo together with an arbitrary loaded ad object and per-instance state:
 * one-shot loaded, shown and clicked markers and an int bit set of flags. The AdInfo getters
 * return "no" or 0 while no AdInfo is set.
 */
package app.ad;

import event.Event;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdWrapper extends Event {
    protected AdInfo adInfo;
    protected Object data;

    private AtomicBoolean loaded = new AtomicBoolean(false);
    private AtomicBoolean shown = new AtomicBoolean(false);
    private AtomicBoolean clicked = new AtomicBoolean(false);

    private int flags;

    public String getAdId() {
        return adInfo == null ? "no" : adInfo.getAdId();
    }

    public String getLevel() {
        return adInfo == null ? "no" : adInfo.getLevel();
    }

    public String getPid() {
        return adInfo == null ? "no" : adInfo.getPid();
    }

    public int getWeight() {
        return adInfo == null ? 0 : adInfo.getWeight();
    }

    public static AdWrapper create() {
        return new AdWrapper();
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    /**
     * compareAndSet makes each mark method return true only on its first call, even across
     * threads; every later call returns false.
     */
    public boolean markClicked() {
        return clicked.compareAndSet(false, true);
    }

    public boolean markLoaded() {
        return loaded.compareAndSet(false, true);
    }

    public boolean markShown() {
        return shown.compareAndSet(false, true);
    }

    public Object getData() {
        return data;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * True only when every bit of the argument is set: with flags 0b101, hasFlag(0b100) is true
     * and hasFlag(0b110) is false.
     */
    public boolean hasFlag(int flags) {
        return (this.flags & flags) == flags;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }
}
