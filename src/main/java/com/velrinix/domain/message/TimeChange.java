/*
 * Holds an event id together with that event's new opening time as a Date.
 */
package com.velrinix.domain.message;

import java.util.Date;

public class TimeChange {
	//<TimeChange EventId='19' OpenTime='12/31/9999 11:00:00 PM'></TimeChange>
	
	public String eventId;
	public Date openTime;

	public TimeChange(){
		
	}
}
