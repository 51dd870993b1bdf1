package com.sdk.commplatform.dynamic.java.log;

/**
 * What SafeLog hides in a message.
 */
public enum FilterMode {
    /** the value after each "=" or ":" */
    STRING
}
