package com.velrinix.domain.message;

/**
 * Holder for one CombinedLine feed record; every field stays as unparsed text.
 */
public class CombinedLine {
	//<CombinedLine CombinedLineId='0393450' TimeStamp='11:39:46 AM' EventId='1' MatchupOrGroupId='1'
	//PeriodTypeId='2' SportsBookId='2' AwayDisplayValue='NO 1H -.5' HomeDisplayValue='CHI 1H -1.5'
	//Description=''></CombinedLine>
	
	public String combinedLineId;
	public String timestamp;
	public String eventId;
	public String rotationId;
	public String periodTypeId;
	public String sportsbookId;
	public String awayDisplayValue;
	public String homeDisplayValue;
	public String description;

	public CombinedLine(){
		
	}
}
