/*
 * Immutable pair of a gift id and the code issued for it, both fixed at construction.
 */
package com.sdk.commplatform.entry;

/**
 * A gift the user holds, with its code.
 */
public class MyGiftInfo {
	private final String giftId;
	private final String code;

	public MyGiftInfo(String giftId, String code) {
		this.giftId = giftId;
		this.code = code;
	}
}
