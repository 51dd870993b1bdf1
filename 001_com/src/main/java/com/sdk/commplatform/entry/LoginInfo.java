package com.sdk.commplatform.entry;

/**
 * The signed-in account and its session.
 */
public class LoginInfo {
	private String token;
	private String userId;
	private long expires;
	private String account;
	private int vipStatus;
	private int vipType;
	private String vipPkgName;

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public long getExpires() {
		return expires;
	}

	public String getAccount() {
		return account;
	}

	public int getVipStatus() {
		return vipStatus;
	}

	public int getVipType() {
		return vipType;
	}

	public String getVipPkgName() {
		return vipPkgName;
	}
}
