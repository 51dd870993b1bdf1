/*
 * A single callback; check for 1000 before treating the value as a percent.
 */
package com.huawei.ability.filemanager;

/**
 * Told how much of a growing file is there: a percent, or 1000 when it is complete.
 */
public interface FileBufferListener {
    void onBufferPercent(int percent);
}
