/*
 * Keeps the user's follow and report lists in KeyValueStore string sets and sends follow changes
 * to the server.
 */
package app.helpers;

import app.api.UserApi;
import text.StringUtils;

import com.calrolin.usercenter.UserCenter;

import storage.KeyValueStore;
import analytics.Analytics;
import logging.Logger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UserHelper {

  /**
   * The toggle is decided by the local set, not by the server. A user already in follow_users is
   * unfollowed and any other user is followed, with the set updated before the API call. The event
   * is logged as User_Follow_Click or User_UnFollow_Click with portal as a parameter.
   */
  public static void toggleFollow(String followUser, String portal) {
    if (StringUtils.isEmpty(followUser)) {
      return;
    }
    Logger.debug("UserHelper", "user=>" + UserCenter.getInstance().getUserId() + " follow user=" + followUser);
    final String event;
    if (!isFollowing(followUser)) {
      event = "Follow";
      KeyValueStore.getInstance().addToSet("follow_users", followUser);
      UserApi.followUser(followUser);
    } else {
      event = "UnFollow";
      KeyValueStore.getInstance().removeFromSet("follow_users", followUser);
      UserApi.unfollowUser(followUser);
    }
    HashMap<String, String> params = new HashMap<>();
    params.put("portal", portal);
    Analytics.logEventWithParams("User_" + event + "_Click", params);
  }

  public static boolean isFollowing(String userId) {
    if (StringUtils.isEmpty(userId)) {
      return false;
    }
    return KeyValueStore.getInstance().containsInSet("follow_users", userId);
  }

  public static boolean reportUser(String userId) {
    if (StringUtils.isEmpty(userId)) {
      return false;
    }
    // Reports are kept only in the local set, with no server call here; any non-empty id returns
    // true.
    KeyValueStore.getInstance().addToSet("report_user_ids", userId);
    return true;
  }

  public static List<String> getReportedUsers() {
    // Arrays.asList gives a fixed-size view of the stored array, so callers cannot add or remove
    // entries.
    return Arrays.asList(KeyValueStore.getInstance().getStringArray("report_user_ids"));
  }
}
