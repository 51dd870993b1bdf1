/*
 * Serializer writes the class name and then calls write; on reading it builds the object by that
 * name and calls read, so read must take the fields in the order write put them.
 */
package com.huawei.ability.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself to a stream and reads itself back; it has a public no-argument
 * constructor.
 */
public interface Externalizable {
    void write(DataOutputStream out) throws IOException;

    void read(DataInputStream in) throws IOException;
}
