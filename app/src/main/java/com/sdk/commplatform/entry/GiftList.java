package com.sdk.commplatform.entry;

import java.util.ArrayList;

/**
 * A page of results.
 */
public class GiftList<T> extends ArrayList<T> {
}
