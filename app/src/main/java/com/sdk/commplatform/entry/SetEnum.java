/*
 * Selects which settings page enterSetting opens: account or payment.
 */
package com.sdk.commplatform.entry;

/**
 * The platform's setting pages.
 */
public enum SetEnum {
	ACCOUNT, PAYMENT
}
