/*
 * Holds one parsed command as a plain mutable bean: nameID is a signed byte, and params stays null
 * until setParams stores the given list as it is.
 */
package com.sdk.commplatform.dynamic.android.utils;

import java.util.List;

/**
 * One command of the block at the end of an APK file: its id and its text parameters.
 */
public class CommandInfo {
    private byte nameID;
    private List<String> params;

    public byte getNameID() {
        return nameID;
    }

    public void setNameID(byte nameID) {
        this.nameID = nameID;
    }

    public List<String> getParams() {
        return params;
    }

    public void setParams(List<String> params) {
        this.params = params;
    }
}
