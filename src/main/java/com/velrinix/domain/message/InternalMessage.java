/*
 * Carries a message type, event id and message body between components, and can be passed through
 * Java serialization.
 */
package com.velrinix.domain.message;

import java.io.Serializable;

public class InternalMessage implements Serializable {
	private static final long serialVersionUID = -7914711405623537917L;
	public String messageType;
	public String eventId;
	public String messageBody;

	public InternalMessage(){
		
	}
}
