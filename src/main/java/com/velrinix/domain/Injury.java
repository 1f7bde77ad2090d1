/*
 * Plain holder for one player's injury note, tied to league, event and rotation.
 */
package com.velrinix.domain;

public class Injury {

	public String leagueId;
	public String eventId;
	public String playerName;
	public String content;
	public String rotationId;
	public String description;
	public String position;
	public int important;
	
	public Injury() {
		super();
	}

}
