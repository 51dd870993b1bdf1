/*
 * One callback for each kind of FileIOThread work: reading text, reading bytes, a search that
 * returns a Vector of names, or a plain result, each with a success flag.
 */
package com.huawei.ability.filemanager;

import java.util.Vector;

/**
 * Told the result of a FileIOThread's work.
 */
public interface FileIOListener {
    void readFile(String content, boolean success);

    void result(boolean success);

    void readByteFile(byte[] data, boolean success);

    void searchFile(Vector names, boolean success);
}
