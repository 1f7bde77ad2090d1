package com.velrinix.domain.message;

public class MoneyLine {
	//<MoneyLine MoneyLineId='0393234' TimeStamp='11:27:05 AM' EventId='1' MatchupOrGroupId='18' PeriodTypeId='1'
	//SportsBookId='1' Away='75' Home='-85' Draw='' Description='' TakeDown='False'></MoneyLine>

	public String moneyLineId;
	public String timestamp;
	public String eventId;
	public String rotationId;
	public String periodTypeId;
	public String sportsbookId;
	/**
	 * Prices are boxed, so an unset price reads as null rather than a 0 price.
	 */
	public Integer awayPrice;
	public Integer homePrice;
	public Integer drawPrice;
	public String description;
	public Boolean takeDown;

	public MoneyLine(){
		
	}
}
