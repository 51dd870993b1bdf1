/*
 * Callbacks for the player's state: start, pause, end, buffering, progress, errors, media time and
 * the device becoming available or unavailable.
 */
package com.huawei.ability.mediaplayer;

/**
 * Told what the media player does.
 */
public interface MediaPlayerListener
{
    /** kind 0: the path is missing or the player failed. */
    void onError(String message, int kind);

    void onStartSucess();

    void onSetMediaTime(long mediaTimeUs);

    void onPlayerEnd(boolean isPrepared);

    void onPause();

    void onBufferStart();

    void onProgressUpdated();

    void onDeviceAvailable();

    void onDeviceUnavailable();
}
