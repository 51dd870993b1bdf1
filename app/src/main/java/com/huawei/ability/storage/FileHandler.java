/*
 * A root path to get and set; getAndCreateFileRoot declares SecurityException.
 */
package com.huawei.ability.storage;

/**
 * The file system root that storage works in.
 */
public interface FileHandler {
    String getRoot();

    void setRoot(String root);

    /** The root, made when it is missing. */
    String getAndCreateFileRoot() throws SecurityException;
}
