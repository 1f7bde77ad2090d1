/*
 * League record; halfTimeLength, in minutes, drives Event's halftime countdown.
 */
package com.velrinix.domain;

public class League {

	public String sportId;
	public String abbreviation;
	public String leagueId;
	public String name;
	public Integer halfTimeLength;

	public League() {
		super();
	}

}
