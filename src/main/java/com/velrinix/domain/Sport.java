/*
 * Plain holder for a sport's id, abbreviation and name.
 */
package com.velrinix.domain;

public class Sport {

	public String sportId;
	public String abbreviation;
	public String name;

	public Sport() {
		super();
	}

}
