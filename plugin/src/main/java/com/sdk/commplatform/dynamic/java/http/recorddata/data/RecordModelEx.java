/*
 * Immutable record of one call. elapsed and status are kept as strings, for example
 * "/tpf/i/pay.action", "12", "0", and the id can be read only through getId.
 */
package com.sdk.commplatform.dynamic.java.http.recorddata.data;

/**
 * One stored record: what was called, how long it took, and how it ended.
 */
public class RecordModelEx {
    private final long id;
    public final String action;
    public final String elapsed;
    public final String status;

    public RecordModelEx(long id, String action, String elapsed, String status) {
        this.id = id;
        this.action = action;
        this.elapsed = elapsed;
        this.status = status;
    }

    public long getId() {
        return id;
    }
}
