/*
 * Sportsbook record; ScheduleAdapter looks one up by id for the fixed opener column, and its
 * display flags default to on.
 */
package com.velrinix.domain;

public class Sportsbook {

	public String sportsbookId;
	public String name;
	public String abbreviation;
	public String serviceOrdering;
	public boolean isHighlight = false;
	public boolean visibleEnabled = true;
	public boolean playSoundAndMessage = true;

	public Sportsbook() {
		super();
	}

}
