/*
 * The int results use the codes listed above. get returns the bytes of one sub-key, and the
 * Savable overloads take their key from the object itself.
 */
package com.huawei.ability.storage;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keyed storage: each key (of a type) holds sub-keys with byte data. Results: 0 ok, 1 error,
 * 2 out of space, 3 no such key.
 */
public interface StorageHandler {
    int add(String key, Hashtable data);

    int add(String key, String type, Hashtable data);

    int add(Savable data);

    int delete(String key);

    int delete(String key, String type);

    int delete(Savable data);

    byte[] get(String key, String subKey);

    byte[] get(String key, String type, String subKey);

    int get(Savable savable);

    Vector list(String type);

    void formatStorage();

    long getAvailableSize();
}
