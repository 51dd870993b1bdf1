package com.sdk.commplatform.dynamic.java.http.pay.data;

/**
 * What a created payment hands back to the game when it completes.
 */
public class CreatePayResultModel {
    /** the game's own parameter of the payment (its note) */
    public String cpParam;
}
