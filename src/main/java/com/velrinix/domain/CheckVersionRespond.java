/*
 * Plain holder for a version check reply: result code, command and description.
 */
package com.velrinix.domain;

public class CheckVersionRespond {

	public String resultCode;
	public String command;
	public String resultDescription;

	public CheckVersionRespond() {
		super();
	}

}
