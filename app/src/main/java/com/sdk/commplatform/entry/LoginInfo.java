/*
 * Value object for a signed-in account: session token, user id, expiry, account name and three VIP
 * details, all set once by the constructor and only read through getters.
 */
package com.sdk.commplatform.entry;

/**
 * The signed-in account and its session.
 */
public class LoginInfo {
	private String token;
	private String userId;
	/**
	 * The expiry is a long; this class does not fix its unit or epoch.
	 */
	private long expires;
	private String account;
	private int vipStatus;
	private int vipType;
	private String vipPkgName;

	public LoginInfo(String token, String userId, long expires, String account, int vipStatus, int vipType,
			String vipPkgName) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
		this.account = account;
		this.vipStatus = vipStatus;
		this.vipType = vipType;
		this.vipPkgName = vipPkgName;
	}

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
