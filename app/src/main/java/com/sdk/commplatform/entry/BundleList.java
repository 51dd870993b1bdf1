package com.sdk.commplatform.entry;

import java.util.ArrayList;

/**
 * A page of results.
 */
public class BundleList<T> extends ArrayList<T> {
}
