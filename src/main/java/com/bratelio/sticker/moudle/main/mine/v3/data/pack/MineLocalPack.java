package com.bratelio.sticker.moudle.main.mine.v3.data.pack;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A pack the user made, as listed under "Mine": its pack identifier, name, whether it is
 * animated (1) or not (0), and when it was created and last updated (epoch millis).
 */
@Entity(tableName = "mine_local_pack")
public class MineLocalPack {
    @PrimaryKey
    @NonNull
    public String id;
    public String name;
    public int animated;
    public long createTime;
    public long updateTime;

    public MineLocalPack(@NonNull String id, String name, int animated, long createTime, long updateTime) {
        this.id = id;
        this.name = name;
        this.animated = animated;
        this.createTime = createTime;
        this.updateTime = updateTime;
    }
}
