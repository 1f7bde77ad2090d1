package com.velrinix.domain.message;

public class TotalLine {
	//<TotalLine PointSpreadId='0393425' TimeStamp='11:39:45 AM' EventId='6' MatchupOrGroupId='2' PeriodTypeId='3'
	//SportsBookId='1' OverPrice='-140' UnderPrice='170' Point='23' Description=''></TotalLine>
	
	public String pointSpreadId;
	public String timestamp;
	public String eventId;
	public String rotationId;
	public String periodTypeId;
	public String sportsbookId;
	public Integer overPrice;
	public Integer underPrice;
	public Double point;
	public String description;
	/**
	 * Unlike the boxed prices and point, these flags are primitives, so an unset flag reads as
	 * false rather than null.
	 */
	public boolean teamLineFlag;
	public boolean takeDown;

	public TotalLine(){
		
	}
}
