package home;

import android.content.res.Resources;

import com.bratelio.sticker.moudle.main.MainActivity;

/**
 * HomeController for the legacy home, MainActivity, whose tabs are selected through jumpToTab.
 */
public class TabController extends HomeController {
    private static final String CONTENT_SUFFIX = "_content";

    private final MainActivity activity;

    public TabController(MainActivity activity) {
        super(activity, activity::jumpToTab);
        this.activity = activity;
    }

    public void attach() {
        init();
    }

    /**
     * The tab's name for events: its container id's resource name without "_content", for
     * example "pack_list" for R.id.pack_list_content; an unknown id gives its number.
     */
    public String getTabName(int tabId) {
        try {
            String name = activity.getResources().getResourceEntryName(tabId);
            return name.endsWith(CONTENT_SUFFIX)
                    ? name.substring(0, name.length() - CONTENT_SUFFIX.length())
                    : name;
        } catch (Resources.NotFoundException e) {
            return String.valueOf(tabId);
        }
    }
}
