package com.bratelio.sticker.moudle.stickers;

import com.calrolin.common.data.JsonModelParser;

import java.util.Collections;
import java.util.List;

/**
 * One sticker tab of the remote config value "sticker_tab_tags": the tag it lists, its title and
 * the tags shown as chips inside it.
 */
public class TabTag extends JsonModelParser {
    private String tag;
    private String title;
    private List<String> childTags;

    public TabTag() {
    }

    public TabTag(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Never null.
     */
    public List<String> getChildTags() {
        return childTags != null ? childTags : Collections.emptyList();
    }
}
