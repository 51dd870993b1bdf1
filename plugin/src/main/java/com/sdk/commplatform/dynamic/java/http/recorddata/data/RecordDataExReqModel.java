/*
 * The list starts empty, never null, so callers can add records to it at once.
 */
package com.sdk.commplatform.dynamic.java.http.recorddata.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of stored records sent to the platform in one request.
 */
public class RecordDataExReqModel {
    public List<RecordModelEx> recordList = new ArrayList<RecordModelEx>();
}
