/*
 * A plain record of public String fields, all null until filled. It has no methods, so any parsing
 * or checking happens in the code that fills it.
 */
package com.huawei.ability.model;

/**
 * One way to buy a content.
 */
public class BuyTypeInfo {
    public String title;
    public String subcontentID;
    public String srcType;
    public String saleType;
    public String productID;
    public String description;
    public String pType;
    public String preview;
    public String promoid;
    public String promo;
    public String promodesc;
    public String demo;
    public String drmdesc;
}
