/*
 * Plain holder for one event's box score: each side's display, rotation id and score, per-period
 * score lists, and period fields; those side strings start empty.
 */
package com.velrinix.domain;

import java.util.List;

public class Boxscore {

	public String eventId;
	public String awayDisplay = "";
	public String awayRotationId = "";
	public String awayScore = "";
	public String homeDisplay = "";
	public String homeRotationId = "";
	public String homeScore = "";
	public int finalFlag;
	public String description;
	public String periodTypeId;
	public String periodName;
	public int sequence;
	public List<Integer> awayScoreDetailList;
	public List<Integer> homeScoreDetailList;

}
