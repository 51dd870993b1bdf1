/*
 * Public-field record; price is a String kept beside the numeric price_amount and its
 * price_currency_code.
 */
package com.sdk.commplatform.entry;

/**
 * A product the game sells, with its price.
 */
public class SkuDetail {
	public String productId;
	public String price;
	public double price_amount;
	public String price_currency_code;
	public String title;
	public String description;
}
