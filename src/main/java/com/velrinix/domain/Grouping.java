/*
 * Data for a schedule section header: two text lines, alpha-less RGB colors, league, date and a
 * proposition marker.
 */
package com.velrinix.domain;

import java.util.Date;

public class Grouping {

	public String groupingId;
	public String line1;
	public String line2;
	public Integer foregroundColor;
	public Integer backgroundColor;
	public String leagueId;

	public Date groupingDate;
	public boolean isProposition = false;

	public Grouping() {
		super();
	}

}
