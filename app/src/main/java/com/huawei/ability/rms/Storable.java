/*
 * getKey names the record store and getSid the record within it; serialize supplies the bytes that
 * are stored.
 */
package com.huawei.ability.rms;

import java.io.IOException;

/**
 * A record kept in an RMS record store.
 */
public interface Storable {
    /** The record store's name. */
    String getKey();

    /** The record id; 0 when it is not stored yet. */
    int getSid();

    void setSid(int sid);

    byte[] serialize() throws IOException;
}
