package com.velrinix.domain.message;

public class TeamChange {
	//<TeamChange EventId='9' RotationId='629' TeamName='So. +12' Abbreviation='So. +12'></TeamChange>
	
	public String eventId;
	/**
	 * rotationId is a primitive int, so when unset it reads as 0.
	 */
	public int rotationId;
	public String teamName;
	public String abbreviation;

	public TeamChange(){
		
	}
}
