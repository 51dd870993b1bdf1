/*
 * Seven keys: session token and expiry, user and account, and VIP details.
 */
package com.sdk.commplatform.entry;

/**
 * The keys of the Bundle that ClientLogin4HiGame answers with.
 */
public enum ClientLogin4HiGameEnum {
	serviceToken, userID, expires, account, vipStatus, vipType, vipPkgName
}
