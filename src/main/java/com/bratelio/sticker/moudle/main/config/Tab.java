package com.bratelio.sticker.moudle.main.config;

/**
 * A sub-tab of the style home: its name (the key used to select it), its title, and whether its
 * red point is shown until the tab is seen.
 */
public class Tab {
    private final String name;
    private final String title;
    private boolean showRedPoint;

    public Tab(String name, String title, boolean showRedPoint) {
        this.name = name;
        this.title = title;
        this.showRedPoint = showRedPoint;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isShowRedPoint() {
        return showRedPoint;
    }

    public void markSeen() {
        showRedPoint = false;
    }
}
