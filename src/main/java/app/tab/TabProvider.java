package app.tab;

import androidx.annotation.Nullable;

import com.bratelio.sticker.moudle.main.config.Tab;

/**
 * A tab page that carries a {@link Tab} for its title and red point.
 */
public interface TabProvider {
    @Nullable
    Tab getTab();

    /** Whether the tab is the one shown; inactive tabs ignore bus events. */
    void setActive(boolean active);
}
