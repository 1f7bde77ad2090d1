/*
 * Plain holder for a login reply's result, expiration, service type and user fields.
 */
package com.velrinix.domain;

public class LoginRespond {

	public String resultCode;
	public String description;
	public String expiration;
	public String occurred;
	public String serviceType;
	public String ipAddress;
	public String userName;

	public LoginRespond() {
		super();
	}

}
