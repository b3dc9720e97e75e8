package base;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's page fragments. It holds the labels a parent screen gives a page: its title
 * (tab text, also set by setTabName), its name (one value under the page-id, tab-id, page-name and tab-name spellings),
 * portal, source, category, list type and fragment tag.
 */
public abstract class BaseFragment extends Fragment {
    private String title;
    private String name;
    private String parentId;
    private String portal;
    private String source;
    private String category;
    private String pageTag;
    private String fragmentTag;
    private int listType;
    private boolean tabOpened;

    @Override
    public void onResume() {
        super.onResume();
        tabOpened = true;
    }

    /**
     * Gives the page a chance to consume a back press. Returns true when it did.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPageTitle(String title) {
        setTitle(title);
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public void setPageName(String name) {
        this.name = name;
    }

    public String getPageName() {
        return name;
    }

    public void setTabName(String name) {
        this.name = name;
        this.title = name;
    }

    public String getTabName() {
        return name;
    }

    public void setPageId(String id) {
        this.name = id;
    }

    public String getPageId() {
        return name;
    }

    public void setTabId(String id) {
        this.name = id;
    }

    public String getTabId() {
        return name;
    }

    public void setParentPageId(String parentId) {
        this.parentId = parentId;
    }

    public void setParentTabId(String parentId) {
        this.parentId = parentId;
    }

    public void setPortal(String portal) {
        this.portal = portal;
    }

    public String getPortal() {
        return portal;
    }

    public String getPortalName() {
        return portal;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSourceName() {
        return source;
    }

    public void setPageSource(String source) {
        this.source = source;
    }

    public String getPageSource() {
        return source;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setFragmentTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    /**
     * True once the page has been resumed at least once.
     */
    public boolean isTabOpened() {
        return tabOpened;
    }
}
