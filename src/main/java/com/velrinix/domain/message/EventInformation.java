/*
 * Plain data holder pairing an event id with an information type and a boolean flag.
 */
package com.velrinix.domain.message;

public class EventInformation {
	//<EventInformation EventId='9' EventInformationType='33' Flag='False'></EventInformation>
	
	public String eventId;
	public String eventInformationType;
	public boolean flag;

	public EventInformation(){
		
	}
}
