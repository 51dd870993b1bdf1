package com.sdk.commplatform.entry;

import java.util.ArrayList;

/**
 * A page of results.
 */
public class MyBundleList<T> extends ArrayList<T> {
}
