package com.velrinix.domain.message;

/**
 * Holder for one MatchupScore record. Rotation ids and sequence are ints that read as 0 when
 * unset, while scores stay as text.
 */
public class MatchupScore {
	//<MatchupScore EventId='1' AwayRotationId='6' HomeRotationId='7' PeriodTypeId='1' PeriodName='1' Sequence='0'
	//AwayScore='0' HomeScore='0' AwayDisplay='0 KC 1H' HomeDisplay='0 STL 1H' FinalFlag='false'></MatchupScore>
	
	public String eventId;
	public int awayRotationId;
	public int homeRotationId;
	public String periodTypeId;
	public String periodName;
	public int sequence;
	public String awayScore;
	public String homeScore;
	public String awayDisplay;
	public String homeDisplay;
	public boolean finalFlag;

	public MatchupScore(){
		
	}
}
