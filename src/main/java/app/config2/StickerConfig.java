/*
 * Declares a configuration contract that extends ClientConfig with an init step, boolean state
 * flags, numeric counters and times, string and string-array fields, a Group, an extras map, and
 * dialog, clear and refresh actions. Five members have default bodies, so an implementer must
 * supply every other one.
 */
package app.config2;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.calrolin.usercenter.Group;

import java.util.Map;

public interface StickerConfig extends ClientConfig {
    void init(Context context);

    /**
     * Reports false unless an implementer overrides it.
     */
    default boolean isVisible(){
        return false;
    }

    boolean isLoaded();

    boolean isShown();

    boolean isSelected();

    boolean isReady();

    boolean isCanceled();

    boolean isExpired();

    boolean isPremium();

    boolean isFirstIn();

    boolean isNameLoginEnabled();

    boolean isIpPackFilterEnabled();

    int getVersion();

    int getCount();

    int getIndex();

    int getStatus();

    /**
     * Zero unless overridden; getCacheTime and getDuration likewise default to 0L.
     */
    default int getRetryCount() {
        return 0;
    }

    int getPriority();

    int getLimit();

    String getId();

    String getName();

    String getDescription();

    String getIconUrl();

    String getPackageName();

    String getCategory();

    String getUrl();

    String getHost();

    String getLink();

    String getAuthToken();

    /**
     * Format with three %s: user id, pack id and tray file name.
     */
    String getTrayImageUrlFormat();

    String getNickname();

    String getAvatar();

    String getMessage();

    String[] getTags();

    String[] getKeywords();

    String[] getLanguages();

    String[] getImages();

    int getType();

    int getPosition();

    long getSize();

    long getCreateTime();

    long getUpdateTime();

    default long getCacheTime() {
        return 0L;
    }

    long getStartTime();

    long getExpireTime();

    long getTimestamp();

    default long getDuration() {
        return 0L;
    }

    int getColor();

    Group getGroup();

    Map<String, String> getExtras();

    void showDialog(FragmentActivity fragActivity, FragmentManager fragmentManager, String tag);

    void clear();

    void refresh();

    /**
     * Does nothing by default, so an implementer only overrides it when it needs to react to a
     * change starting at the given position.
     */
    default void onChanged(int startPosition){

    }
}
