package com.calrolin.usercenter;

/**
 * A user group: its id and invite links. Parsed with Gson from the server user and from the
 * Remote Config value "group" ({"id":…,"waLink":…,"fbLink":…}).
 */
public class Group {

    private String id;
    private String waLink;
    private String fbLink;

    public String getId() {
        return id;
    }

    public String getWaLink() {
        return waLink;
    }
}
