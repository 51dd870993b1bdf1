/*
 * The object supplies its key and a table of sub-keys to store, and setData gives the table back
 * to it after a read.
 */
package com.huawei.ability.storage;

import java.util.Hashtable;

/**
 * An object stored under its key as sub-keys with byte data.
 */
public interface Savable {
    String getKey();

    /** Sub-key to byte[]; a single entry is keyed by getKey(). */
    Hashtable getSubKeyAndData();

    /** The data read back, by sub-key. */
    void setData(Hashtable data);
}
