package com.huawei.ability.model;

/**
 * Something the media player can play.
 */
public interface MusicInfoBase {
    /** The locator the player opens, such as a file URL. */
    String getPlayPath();
}
