package com.sdk.commplatform.entry;

/**
 * A gift the user holds.
 */
public class MyGiftInfo {
}
