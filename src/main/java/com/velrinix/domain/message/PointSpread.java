package com.velrinix.domain.message;

/*
<PointSpread PointSpreadId='0393305' TimeStamp='11:22:59 AM' EventId='6' MatchupOrGroupId='7' PeriodTypeId='1'
SportsBookId='2' AwayPrice='-132' HomePrice='116' AwayPoint='-10.5' HomePoint='10.5' Description='' TakeDown='False'></PointSpread>
*/
public class PointSpread {
	public String pointSpreadId;
	public String timestamp;
	public String eventId;
	public String rotationId;
	public String periodTypeId;
	public String sportsbookId;
	/**
	 * Boxed types let an unset price, point or takeDown read as null rather than 0 or false.
	 * Points carry halves, such as -10.5.
	 */
	public Integer awayPrice;
	public Integer homePrice;
	public Double awayPoint;
	public Double homePoint;
	public String description;
	public Boolean takeDown;

	public PointSpread(){
		
	}
}
