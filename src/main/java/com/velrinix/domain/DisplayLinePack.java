/*
 * Plain holder for a display line reply whose line list arrives as one string.
 */
package com.velrinix.domain;

public class DisplayLinePack {

	public int resultCode;
	public String description;
	public String type;
	public String displayLineList;

	public DisplayLinePack() {
		super();
	}

}
