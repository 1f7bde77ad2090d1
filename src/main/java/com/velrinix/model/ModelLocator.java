/*
 * Holds the app's shared in-memory model as one eagerly created instance, reached through
 * getInstance(), and turns it into the rows and column lists that screens show. Most public maps
 * and lists are filled from outside; initialize() builds the three tables the class owns itself:
 * the fixed grid columns, the background-to-text color pairs and the proposition name templates.
 * The schedule methods run predicates over scheduleList, a mixed list of Grouping headers and
 * Event rows, and filter them by date, rotation band, proposition status and the league-header
 * preference. The sportsbook methods rebuild order and visibility from dash-separated id strings
 * in UserPreferenceManager and write them back, setting visibleEnabled on the shared Sportsbook
 * objects as they go.
 */
package com.velrinix.model;

import android.graphics.Color;
import android.util.SparseIntArray;

import com.velrinix.VelrinixApplication;
import com.velrinix.GlobalConst;
import com.velrinix.datagrid.Column;
import com.velrinix.domain.Boxscore;
import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.Grouping;
import com.velrinix.domain.Injury;
import com.velrinix.domain.League;
import com.velrinix.domain.LoginRespond;
import com.velrinix.domain.Sport;
import com.velrinix.domain.Sportsbook;
import com.velrinix.utils.DateUtils;
import com.velrinix.utils.HattrickUtils;
import com.velrinix.utils.Predicate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelLocator
{
	private static ModelLocator _instance = new ModelLocator();

	/**
	 * Formats a date as full weekday name, full month name, two-digit day and four-digit year in
	 * the default locale. createGroupingForSorting uses the result as both id and title, so every
	 * date on the same calendar day maps to one grouping id.
	 */
	private static SimpleDateFormat sortGroupingDateFormatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy");

	public VelrinixApplication velrinixApplication;

	public UserPreferenceManager userPreferenceManager;

	public List<Sportsbook> sportsbookList;

	public Map<String, Sportsbook> sportsbookMap;

	/**
	 * Grouping by groupingId; favoriteSchedule and groupingsOfGames look up an event's header here
	 * through event.groupingId.
	 */
	public Map<String, Grouping> groupingMap;

	/**
	 * League by leagueId; createGeneralGroupingForPropositions returns null when the event's
	 * league is missing here.
	 */
	public Map<String, League> leagueMap;

	public Map<String, Event> eventMap;

	/**
	 * Event by away rotation number. isProposition looks up the parent game here, so a proposition
	 * counts as one only once its parent event is present.
	 */
	public Map<Integer, Event> rotationMap;

	public Map<Integer, Event> ingameMap;

	/**
	 * Three levels keyed eventId, then sportsbookId, then periodTypeId. This class never assigns
	 * it, so it must exist before getDisplayLine is called.
	 */
	public Map<String, Map<String, Map<String, DisplayLine>>> displayLineMap;

	public List<DisplayLine> displayLineList;

	public Map<String, Sport> sportMap;

	public Map<String, Boxscore> boxscoreMap;

	public List<League> leagueList;

	public List<Sport> sportList;

	/**
	 * Mixed list of Grouping and Event objects. Every predicate casts any non-Grouping item to
	 * Event, so any other type here throws ClassCastException during filtering.
	 */
	public List<Object> scheduleList;

	public List<Injury> injuryList;

	public List<Column> fixedColumns;

	public LoginRespond loginRespond;

	public String username;

	public String password;

	/**
	 * Keyed by league id, then proposition id, then item key; the only item key stored is "name".
	 * Built by initPropositionTemplateMap and read by getPropositionItemValue.
	 */
	public Map<String, Map<String, Map<String, String>>> propositionTemplateMap;

	public Map<String, List<Object>> propositionMap;

	public int screenWidth;
	public int screenHeight;

	/**
	 * Maps a row background color to the text color that stays readable on it: dark text on light
	 * backgrounds, white on red and black.
	 */
	public SparseIntArray colorMap;

	private ModelLocator()
	{
		{
			// The field is still null while the static initializer runs this constructor for the
			// single instance, so the message prints only if the constructor runs a second time.
			if (_instance != null)
			{
				System.out.println("ModelLocator should not be instanced by the constructor, use getInstance() instead.");
			}
		}
	}

	public static ModelLocator getInstance()
	{
		return _instance;
	}

	/**
	 * The three init steps do not depend on each other or on the externally set maps, so their
	 * order is free; initialize must run before any proposition grouping is built, because
	 * getPropositionItemValue reads propositionTemplateMap without a null check.
	 */
	public void initialize()
	{
		initFixedColumns();

		initColorMap();

		initPropositionTemplateMap();
	}

	public void initFixedColumns()
	{
		// Replaced on every call, so calling this again resets width and visibility of the fixed
		// columns.
		fixedColumns = new ArrayList<Column>();

		List<Sportsbook> fixedBooks = getFixedSportsbooks();

		for (int i = 0; i < fixedBooks.size(); i++)
		{
			final Sportsbook sb = fixedBooks.get(i);

			Column col = new Column();

			col.sportsbook = sb;

			col.visibleEnabled = true;

			// Widths go by position in getFixedSportsbooks: Score 90, Time 55, Rot# 55, Team 130.
			// A fifth entry would keep Column's default width. Reordering the fixed books moves
			// the widths with the positions, not with the books.
			if (i == 0) col.width = 90;
			else if (i == 1) col.width = 55;
			else if (i == 2) col.width = 55;
			else if (i == 3) col.width = 130;

			fixedColumns.add(col);
		}
	}

	public void initColorMap()
	{
		// Keys are ARGB color ints, which SparseIntArray accepts as plain int keys; a lookup of
		// any color not put here gets the SparseIntArray default instead.
		colorMap = new SparseIntArray();

		colorMap.put(Color.WHITE, Color.BLACK);
		colorMap.put(GlobalConst.COLOR_ALTERNATE_LINE_GRAY, Color.BLACK);
		colorMap.put(GlobalConst.COLOR_HIGHLIGHT_YELLOW, Color.BLACK);
		colorMap.put(GlobalConst.COLOR_GAME_START_RED, Color.WHITE);

		colorMap.put(Color.GREEN, Color.BLACK);
		colorMap.put(Color.RED, Color.WHITE);

		colorMap.put(Color.BLACK, Color.WHITE);
	}

	public void initPropositionTemplateMap()
	{
		// Proposition ids are the last two digits of a proposition's rotation (see
		// getPropositionIdByPropositionRotation) and only odd ids are filled. The same id can name
		// a different proposition in different leagues: in league "3", id "23" is the
		// first-quarter winner, while in league "4" it is the odd/even game total.
		propositionTemplateMap = new HashMap<String, Map<String, Map<String, String>>>();

		// Football
		Map<String, Map<String, String>> leagueMap1 = new HashMap<String, Map<String, String>>();
		// League "1" and league "2" get separate but identical inner maps, so editing one does not
		// change the other.
		propositionTemplateMap.put("1", leagueMap1);
		{
			Map<String, String> propsMap101 = new HashMap<String, String>();
			propsMap101.put("name", "Team to Score First Points of Game");
			leagueMap1.put("1", propsMap101);

			Map<String, String> propsMap103 = new HashMap<String, String>();
			propsMap103.put("name", "Will 1st down in game happen on a pass or run play");
			leagueMap1.put("3", propsMap103);

			Map<String, String> propsMap105 = new HashMap<String, String>();
			propsMap105.put("name", "Will there be a score in the 1st 7.5 minutes of the 1st quarter");
			leagueMap1.put("5", propsMap105);

			Map<String, String> propsMap107 = new HashMap<String, String>();
			propsMap107.put("name", "First score of the game will be");
			leagueMap1.put("7", propsMap107);

			Map<String, String> propsMap109 = new HashMap<String, String>();
			propsMap109.put("name", "Will there be any score in the final 2 minutes of the 1st half?");
			leagueMap1.put("9", propsMap109);

			Map<String, String> propsMap111 = new HashMap<String, String>();
			propsMap111.put("name", "Team to score first 2nd Half");
			leagueMap1.put("11", propsMap111);

			Map<String, String> propsMap113 = new HashMap<String, String>();
			propsMap113.put("name", "Will there be more points scored in the first or second half");
			leagueMap1.put("13", propsMap113);

			Map<String, String> propsMap115 = new HashMap<String, String>();
			propsMap115.put("name", "Total Field Goals made in the game");
			leagueMap1.put("15", propsMap115);

			Map<String, String> propsMap117 = new HashMap<String, String>();
			propsMap117.put("name", "Longest Field Goal made by either team");
			leagueMap1.put("17", propsMap117);

			Map<String, String> propsMap119 = new HashMap<String, String>();
			propsMap119.put("name", "Total QB sacks in the game");
			leagueMap1.put("19", propsMap119);

			Map<String, String> propsMap121 = new HashMap<String, String>();
			propsMap121.put("name", "Total punts by both teams");
			leagueMap1.put("21", propsMap121);

			Map<String, String> propsMap123 = new HashMap<String, String>();
			propsMap123.put("name", "Will either team score 3 unanswered times in game");
			leagueMap1.put("23", propsMap123);

			Map<String, String> propsMap125 = new HashMap<String, String>();
			propsMap125.put("name", "Will there be a Defensive or Special Teams TD");
			leagueMap1.put("25", propsMap125);

			Map<String, String> propsMap127 = new HashMap<String, String>();
			propsMap127.put("name", "Will game go into overtime");
			leagueMap1.put("27", propsMap127);

			Map<String, String> propsMap129 = new HashMap<String, String>();
			propsMap129.put("name", "Team to score first wins game");
			leagueMap1.put("29", propsMap129);
		}

		// Football
		Map<String, Map<String, String>> leagueMap2 = new HashMap<String, Map<String, String>>();
		propositionTemplateMap.put("2", leagueMap2);
		{
			Map<String, String> propsMap201 = new HashMap<String, String>();
			propsMap201.put("name", "Team to Score First Points of Game");
			leagueMap2.put("1", propsMap201);

			Map<String, String> propsMap203 = new HashMap<String, String>();
			propsMap203.put("name", "Will 1st down in game happen on a pass or run play");
			leagueMap2.put("3", propsMap203);

			Map<String, String> propsMap205 = new HashMap<String, String>();
			propsMap205.put("name", "Will there be a score in the 1st 7.5 minutes of the 1st quarter");
			leagueMap2.put("5", propsMap205);

			Map<String, String> propsMap207 = new HashMap<String, String>();
			propsMap207.put("name", "First score of the game will be");
			leagueMap2.put("7", propsMap207);

			Map<String, String> propsMap209 = new HashMap<String, String>();
			propsMap209.put("name", "Will there be any score in the final 2 minutes of the 1st half?");
			leagueMap2.put("9", propsMap209);

			Map<String, String> propsMap211 = new HashMap<String, String>();
			propsMap211.put("name", "Team to score first 2nd Half");
			leagueMap2.put("11", propsMap211);

			Map<String, String> propsMap213 = new HashMap<String, String>();
			propsMap213.put("name", "Will there be more points scored in the first or second half");
			leagueMap2.put("13", propsMap213);

			Map<String, String> propsMap215 = new HashMap<String, String>();
			propsMap215.put("name", "Total Field Goals made in the game");
			leagueMap2.put("15", propsMap215);

			Map<String, String> propsMap217 = new HashMap<String, String>();
			propsMap217.put("name", "Longest Field Goal made by either team");
			leagueMap2.put("17", propsMap217);

			Map<String, String> propsMap219 = new HashMap<String, String>();
			propsMap219.put("name", "Total QB sacks in the game");
			leagueMap2.put("19", propsMap219);

			Map<String, String> propsMap221 = new HashMap<String, String>();
			propsMap221.put("name", "Total punts by both teams");
			leagueMap2.put("21", propsMap221);

			Map<String, String> propsMap223 = new HashMap<String, String>();
			propsMap223.put("name", "Will either team score 3 unanswered times in game");
			leagueMap2.put("23", propsMap223);

			Map<String, String> propsMap225 = new HashMap<String, String>();
			propsMap225.put("name", "Will there be a Defensive or Special Teams TD");
			leagueMap2.put("25", propsMap225);

			Map<String, String> propsMap227 = new HashMap<String, String>();
			propsMap227.put("name", "Will game go into overtime");
			leagueMap2.put("27", propsMap227);

			Map<String, String> propsMap229 = new HashMap<String, String>();
			propsMap229.put("name", "Team to score first wins game");
			leagueMap2.put("29", propsMap229);
		}

		// Basketball
		Map<String, Map<String, String>> leagueMap3 = new HashMap<String, Map<String, String>>();
		propositionTemplateMap.put("3", leagueMap3);
		{
			Map<String, String> propsMap301 = new HashMap<String, String>();
			propsMap301.put("name", "Team to Score First Points of Game");
			leagueMap3.put("1", propsMap301);

			Map<String, String> propsMap303 = new HashMap<String, String>();
			propsMap303.put("name", "Team to score first 2nd Half");
			leagueMap3.put("3", propsMap303);

			Map<String, String> propsMap305 = new HashMap<String, String>();
			propsMap305.put("name", "Team to score last");
			leagueMap3.put("5", propsMap305);

			Map<String, String> propsMap307 = new HashMap<String, String>();
			propsMap307.put("name", "Team leading at Halftime wins game");
			leagueMap3.put("7", propsMap307);

			Map<String, String> propsMap309 = new HashMap<String, String>();
			propsMap309.put("name", "Team to score 10 points first");
			leagueMap3.put("9", propsMap309);

			Map<String, String> propsMap311 = new HashMap<String, String>();
			propsMap311.put("name", "Team to score 15 points first");
			leagueMap3.put("11", propsMap311);

			Map<String, String> propsMap313 = new HashMap<String, String>();
			propsMap313.put("name", "Team to score 25 points first");
			leagueMap3.put("13", propsMap313);

			Map<String, String> propsMap315 = new HashMap<String, String>();
			propsMap315.put("name", "Team to make first free throw");
			leagueMap3.put("15", propsMap315);

			Map<String, String> propsMap317 = new HashMap<String, String>();
			propsMap317.put("name", "Team to make first 3 point field goal");
			leagueMap3.put("17", propsMap317);

			Map<String, String> propsMap319 = new HashMap<String, String>();
			propsMap319.put("name", "Total 3 point field goals made by both teams");
			leagueMap3.put("19", propsMap319);

			Map<String, String> propsMap321 = new HashMap<String, String>();
			propsMap321.put("name", "Team to have the highest scoring player");
			leagueMap3.put("21", propsMap321);

			Map<String, String> propsMap323 = new HashMap<String, String>();
			propsMap323.put("name", "Winner of 1st Quarter wins the game");
			leagueMap3.put("23", propsMap323);

			Map<String, String> propsMap325 = new HashMap<String, String>();
			propsMap325.put("name", "Will the game total be odd or even");
			leagueMap3.put("25", propsMap325);

			Map<String, String> propsMap327 = new HashMap<String, String>();
			propsMap327.put("name", "Will game go into overtime");
			leagueMap3.put("27", propsMap327);

			Map<String, String> propsMap329 = new HashMap<String, String>();
			propsMap329.put("name", "Total points for Team A will be odd or even");
			leagueMap3.put("29", propsMap329);

			Map<String, String> propsMap331 = new HashMap<String, String>();
			propsMap331.put("name", "Total points for Team B will be odd or even");
			leagueMap3.put("31", propsMap331);
		}

		// Basketball
		Map<String, Map<String, String>> leagueMap4 = new HashMap<String, Map<String, String>>();
		propositionTemplateMap.put("4", leagueMap4);
		{
			Map<String, String> propsMap401 = new HashMap<String, String>();
			propsMap401.put("name", "Team to Score First Points of Game");
			leagueMap4.put("1", propsMap401);

			Map<String, String> propsMap403 = new HashMap<String, String>();
			propsMap403.put("name", "Team to score first 2nd Half");
			leagueMap4.put("3", propsMap403);

			Map<String, String> propsMap405 = new HashMap<String, String>();
			propsMap405.put("name", "Team to score last");
			leagueMap4.put("5", propsMap405);

			Map<String, String> propsMap407 = new HashMap<String, String>();
			propsMap407.put("name", "Team leading at Halftime wins game");
			leagueMap4.put("7", propsMap407);

			Map<String, String> propsMap409 = new HashMap<String, String>();
			propsMap409.put("name", "Team to score 10 points first");
			leagueMap4.put("9", propsMap409);

			Map<String, String> propsMap411 = new HashMap<String, String>();
			propsMap411.put("name", "Team to score 15 points first");
			leagueMap4.put("11", propsMap411);

			Map<String, String> propsMap413 = new HashMap<String, String>();
			propsMap413.put("name", "Team to score 25 points first");
			leagueMap4.put("13", propsMap413);

			Map<String, String> propsMap415 = new HashMap<String, String>();
			propsMap415.put("name", "Team to make first free throw");
			leagueMap4.put("15", propsMap415);

			Map<String, String> propsMap417 = new HashMap<String, String>();
			propsMap417.put("name", "Team to make first 3 point field goal");
			leagueMap4.put("17", propsMap417);

			Map<String, String> propsMap419 = new HashMap<String, String>();
			propsMap419.put("name", "Total 3 point field goals made by both teams");
			leagueMap4.put("19", propsMap419);

			Map<String, String> propsMap421 = new HashMap<String, String>();
			propsMap421.put("name", "Team to have the highest scoring player");
			leagueMap4.put("21", propsMap421);

			// From here league "4" runs two ids behind league "3", because it has no
			// first-quarter-winner entry.
			Map<String, String> propsMap423 = new HashMap<String, String>();
			propsMap423.put("name", "Will the game total be odd or even");
			leagueMap4.put("23", propsMap423);

			Map<String, String> propsMap425 = new HashMap<String, String>();
			propsMap425.put("name", "Will game go into overtime");
			leagueMap4.put("25", propsMap425);

			Map<String, String> propsMap427 = new HashMap<String, String>();
			propsMap427.put("name", "Total points for Team A will be odd or even");
			leagueMap4.put("27", propsMap427);

			Map<String, String> propsMap429 = new HashMap<String, String>();
			propsMap429.put("name", "Total points for Team B will be odd or even");
			leagueMap4.put("29", propsMap429);
		}

		// Baseball
		Map<String, Map<String, String>> leagueMap5 = new HashMap<String, Map<String, String>>();
		// League keys jump from "5" to "7"; a proposition in league "6" or any other unlisted
		// league gets an empty title from getPropositionItemValue.
		propositionTemplateMap.put("5", leagueMap5);
		{
			Map<String, String> propsMap501 = new HashMap<String, String>();
			propsMap501.put("name", "Team to Score First");
			leagueMap5.put("1", propsMap501);

			Map<String, String> propsMap503 = new HashMap<String, String>();
			propsMap503.put("name", "Team to lead after 1st inning will be");
			leagueMap5.put("3", propsMap503);

			Map<String, String> propsMap505 = new HashMap<String, String>();
			propsMap505.put("name", "Total hits+runs+errors in game");
			leagueMap5.put("5", propsMap505);

			Map<String, String> propsMap507 = new HashMap<String, String>();
			propsMap507.put("name", "Total hits+runs+errors in 1st inning");
			leagueMap5.put("7", propsMap507);

			Map<String, String> propsMap509 = new HashMap<String, String>();
			propsMap509.put("name", "Will there be a run scored in the 1st inning");
			leagueMap5.put("9", propsMap509);

			Map<String, String> propsMap511 = new HashMap<String, String>();
			propsMap511.put("name", "Will game go into extra innings");
			leagueMap5.put("11", propsMap511);

			Map<String, String> propsMap513 = new HashMap<String, String>();
			propsMap513.put("name", "Team to score first wins game");
			leagueMap5.put("13", propsMap513);
		}

		// Hockey
		Map<String, Map<String, String>> leagueMap7 = new HashMap<String, Map<String, String>>();
		propositionTemplateMap.put("7", leagueMap7);
		{
			Map<String, String> propsMap701 = new HashMap<String, String>();
			propsMap701.put("name", "Will either team score in first 10 minutes of play");
			leagueMap7.put("1", propsMap701);

			Map<String, String> propsMap703 = new HashMap<String, String>();
			propsMap703.put("name", "Team to score first");
			leagueMap7.put("3", propsMap703);

			Map<String, String> propsMap705 = new HashMap<String, String>();
			propsMap705.put("name", "Will the game go into extended time/shootout");
			leagueMap7.put("5", propsMap705);

			Map<String, String> propsMap707 = new HashMap<String, String>();
			propsMap707.put("name", "Will the team that scores first win the game");
			leagueMap7.put("7", propsMap707);

			Map<String, String> propsMap709 = new HashMap<String, String>();
			propsMap709.put("name", "Team to record the most penalty minutes");
			leagueMap7.put("9", propsMap709);

			Map<String, String> propsMap711 = new HashMap<String, String>();
			propsMap711.put("name", "Team to win the most face-offs");
			leagueMap7.put("11", propsMap711);
		}

	}

	/**
	 * Builds four placeholder sportsbooks that stand for the grid's fixed leading columns; a new
	 * list and new objects come back on every call. Their ids are not looked up in sportsbookMap
	 * here.
	 */
	private List<Sportsbook> getFixedSportsbooks()
	{
		List<Sportsbook> result = new ArrayList<Sportsbook>();

		Sportsbook scoreBook = new Sportsbook();
		scoreBook.sportsbookId = "10001";
		scoreBook.abbreviation = "Score";
		scoreBook.name = "Score";
		result.add(scoreBook);

		Sportsbook timeBook = new Sportsbook();
		timeBook.sportsbookId = "10002";
		timeBook.abbreviation = "Time";
		timeBook.name = "Time";
		result.add(timeBook);

		Sportsbook rotBook = new Sportsbook();
		rotBook.sportsbookId = "10003";
		rotBook.abbreviation = "Rot#";
		rotBook.name = "Game#";
		result.add(rotBook);

		Sportsbook teamBook = new Sportsbook();
		teamBook.sportsbookId = "10004";
		teamBook.abbreviation = "Team";
		teamBook.name = "Team";
		result.add(teamBook);

		return result;
	}

	public String getTitleForSport(String sport)
	{
		// Unknown keys fall back to "Velrinix". sport must not be null.
		return sport.equals(GlobalConst.TODAY) ? "Today" : sport.equals(GlobalConst.FOOTBALL) ? "Football"
				: sport.equals(GlobalConst.BASKETBALL) ? "Basketball" : sport.equals(GlobalConst.BASEBALL) ? "Baseball"
						: sport.equals(GlobalConst.HOCKEY) ? "Hockey" : sport.equals(GlobalConst.SOCCER) ? "Soccer" : sport.equals(GlobalConst.FIGHTING) ? "Fighting"
								: sport.equals(GlobalConst.GOLF) ? "Golf" : sport.equals(GlobalConst.TENNIS) ? "Tennis"
										: sport.equals(GlobalConst.AUTO) ? "Auto" : sport.equals(GlobalConst.FUTURES) ? "Futures"
												: sport.equals(GlobalConst.ALL_SPORTS) ? "All Sports" : sport.equals(GlobalConst.FAVORITE) ? "Favorite" : "Velrinix";
	}

	/**
	 * Looks up a line through the three map levels, stopping at the first missing level. With
	 * createNewIfNotExist false a miss returns null and leaves the map untouched; with it true,
	 * only the missing levels are added, so an existing event map or sportsbook map is reused.
	 * Example: event "E1" exists with book "B1" but no period "P2"; only a new DisplayLine under
	 * "P2" is added.
	 */
	public DisplayLine getDisplayLine(String eventId, String sportsbookId, String periodTypeId, boolean createNewIfNotExist)
	{
		DisplayLine result = null;

		Map<String, Map<String, DisplayLine>> sportsbookMap = null;
		Map<String, DisplayLine> periodTypeMap = null;

		sportsbookMap = displayLineMap.get(eventId);
		if (sportsbookMap != null)
		{
			periodTypeMap = sportsbookMap.get(sportsbookId);
			if (periodTypeMap != null)
			{
				result = periodTypeMap.get(periodTypeId);
			}
		}

		// A found line is returned as is even when createNewIfNotExist is true; nothing is
		// replaced.
		if (result == null && createNewIfNotExist)
		{
			if (sportsbookMap == null)
			{
				sportsbookMap = new HashMap<String, Map<String, DisplayLine>>();
				displayLineMap.put(eventId, sportsbookMap);
			}

			if (periodTypeMap == null)
			{
				periodTypeMap = new HashMap<String, DisplayLine>();
				sportsbookMap.put(sportsbookId, periodTypeMap);
			}

			// The new line is stored in the map before it is returned, so a second call with the
			// same three keys returns this same object.
			result = new DisplayLine(eventId, sportsbookId, periodTypeId);
			periodTypeMap.put(periodTypeId, result);
		}

		return result;
	}

	/**
	 * A proposition needs an away rotation from 100000 to 200000 inclusive and a parent game
	 * already in rotationMap. Example: 110103 gives parent 101; if rotation 101 is missing, the
	 * event counts as an ordinary game and passes every withProps filter.
	 */
	public boolean isProposition(Event event)
	{
		boolean result = false;

		if (event.awayRotationId >= 100000 && event.awayRotationId <= 200000)
		{
			int parentRot = getParentRotationByPropositionRotation(event.awayRotationId);
			Event parent = rotationMap.get(parentRot);
			if (parent != null)
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Inverts the encoding rotation = (parent + 1000) * 100 + propositionId. Example: 110103 has
	 * proposition id 3, then (110103 - 3) / 100 = 1101, and 1101 - 1000 = 101.
	 */
	public int getParentRotationByPropositionRotation(int pRot)
	{
		int propersitionId = getPropositionIdByPropositionRotation(pRot);
		// Subtracting the proposition id first makes the division exact, so integer division loses
		// nothing.
		return (pRot - propersitionId) / 100 - 1000;
	}

	/**
	 * The last two decimal digits are the proposition id, so ids run from 0 to 99; 110103 gives 3.
	 */
	public int getPropositionIdByPropositionRotation(int pRot)
	{
		return pRot % 100;
	}

	/**
	 * Builds the blue header that heads all propositions of one game. Returns null when the
	 * event's league is not in leagueMap, so callers must check for null.
	 */
	public Grouping createGeneralGroupingForPropositions(Event aEvent)
	{
		Grouping result = null;

		League league = leagueMap.get(aEvent.leagueId);

		if (league != null)
		{
			// The away rotation of the parent game; the home rotation is taken as the next number,
			// so parent 101 is shown as "101 ... vs 102 ...".
			int awayRot = getParentRotationByPropositionRotation(aEvent.awayRotationId);
			int homeRot = awayRot + 1;

			result = new Grouping();
			// The id is one below the proposition's own rotation, so it differs from the id of the
			// per-proposition grouping that createGroupingFromPropositionEvent gives the same
			// event. Example: rotation 110103 gives "110102" here and "110103" there.
			result.groupingId = Integer.toString(aEvent.awayRotationId - 1);
			result.leagueId = league.leagueId;
			// Example title: league abbreviation "ABC", parent 101, teams "Away" and "Home" give
			// "ABC - 101 Away vs 102 Home".
			result.line1 = league.abbreviation + " - " + awayRot + " " + aEvent.awayTeamName + " vs " + homeRot + " " + aEvent.homeTeamName;
			result.line2 = "";
			result.foregroundColor = GlobalConst.COLOR_YELLOW;
			// Opaque blue, shared by general proposition headers, date headers and title headers;
			// per-proposition groupings use gray instead.
			result.backgroundColor = Color.argb(255, 0, 0, 205);
			result.groupingDate = aEvent.openTime;
			result.isProposition = true;
		}

		return result;
	}

	/**
	 * Builds a gray sub-header for one proposition, titled from the template for the event's
	 * league and proposition id. Unlike the general grouping it never returns null; an unknown
	 * league or id gives an empty title.
	 */
	public Grouping createGroupingFromPropositionEvent(Event aEvent)
	{
		String propositionId = Integer.toString(getPropositionIdByPropositionRotation(aEvent.awayRotationId));

		Grouping result = new Grouping();

		result.groupingId = Integer.toString(aEvent.awayRotationId);
		result.leagueId = aEvent.leagueId;
		// Relies on initPropositionTemplateMap having run; otherwise the lookup throws
		// NullPointerException.
		result.line1 = getPropositionItemValue(result.leagueId, propositionId, "name");
		result.line2 = "";
		result.foregroundColor = GlobalConst.COLOR_YELLOW;
		result.backgroundColor = Color.argb(255, 105, 105, 105);
		result.groupingDate = aEvent.openTime;
		result.isProposition = true;

		return result;
	}

	/**
	 * The grouping id is the formatted date, so two calls for different times on the same day
	 * produce groupings with equal ids and titles.
	 */
	public Grouping createGroupingForSorting(Date aDate)
	{
		Grouping result = new Grouping();

		result.groupingId = sortGroupingDateFormatter.format(aDate);
		// "-1" is the league id for headers that belong to no league; scheduleBySport drops them
		// because no league in leagueList is expected to match it.
		result.leagueId = "-1";
		result.line1 = result.groupingId;
		result.line2 = "";
		result.foregroundColor = GlobalConst.COLOR_YELLOW;
		result.backgroundColor = Color.argb(255, 0, 0, 205);
		result.groupingDate = aDate;
		result.isProposition = false;

		return result;
	}

	/**
	 * The title doubles as the grouping id, so two groupings with the same title have the same id.
	 */
	public Grouping createGroupingWithTitle(String title)
	{
		Grouping result = new Grouping();

		result.groupingId = title;
		result.leagueId = "-1";
		result.line1 = title;
		result.line2 = "";
		result.foregroundColor = GlobalConst.COLOR_YELLOW;
		result.backgroundColor = Color.argb(255, 0, 0, 205);
		// Dated to the moment of creation, so todaySchedule keeps this header only on the day it
		// was built.
		result.groupingDate = new Date();
		result.isProposition = false;

		return result;
	}

	// ---------------------------------------------------------------------------------------
	// Schedule List
	// ---------------------------------------------------------------------------------------
	private String getPropositionItemValue(String leagueId, String propositionId, String key)
	{
		// Walks league id, then proposition id, then item key. A missing league or proposition
		// gives "", while a present proposition without the key gives null.
		Map<String, Map<String, String>> leagueMap = propositionTemplateMap.get(leagueId);

		if (leagueMap != null)
		{
			Map<String, String> propMap = leagueMap.get(propositionId);
			if (propMap != null)
			{
				return propMap.get(key);
			}
		}

		return "";
	}

	/**
	 * Keeps today's headers and games, with propositions and in-game lines only when asked.
	 * Headers pass only when the league-header preference is on; events are judged without that
	 * preference.
	 */
	public List<?> todaySchedule(final boolean withProps, final boolean withIngames)
	{
		Predicate<Object> todayPredicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				boolean result = false;

				if (item instanceof Grouping)
				{
					if (userPreferenceManager.getShowLeagueHeaders())
					{
						Grouping grouping = (Grouping) item;
						// A header passes only when dated today, its title has no "FUTURES", and
						// it is neither an "IN-GAME" header without withIngames nor a proposition
						// header without withProps.
						result = DateUtils.isToday(grouping.groupingDate) && !grouping.line1.contains("FUTURES") && (withIngames || !grouping.line1.contains("IN-GAME")) && (withProps || !grouping.isProposition);
					}
				}
				else
				{
					// Any item that is not a Grouping is taken to be an Event.
					Event event = (Event) item;
					// Away rotations 10001..14999 are futures and never appear in today's list.
					// Rotations 9001..9999 are in-game lines and are kept only when withIngames is
					// set. scheduleBySport uses the same bands, futureSchedule keeps only the futures
					// band and allSchedule applies only the in-game band.
					result = (DateUtils.isToday(event.openTime) && (event.awayRotationId <= 10000 || event.awayRotationId >= 15000))
							&& (withIngames || event.awayRotationId <= 9000 || event.awayRotationId >= 10000)
							&& (withProps || !isProposition(event));
				}

				return result;
			}
		};

		// The predicate reads userPreferenceManager on every header, so a preference change takes
		// effect on the next call.
		return HattrickUtils.filter(scheduleList, todayPredicate);
	}

	/**
	 * Keeps headers and events whose league belongs to the given sport, after the same futures,
	 * in-game and proposition exclusions as todaySchedule but with no date test.
	 */
	public List<?> scheduleBySport(final String sport, final boolean withProps, final boolean withIngames)
	{
		// Built once per call from leagueList; sport is compared with equals, so a null sport
		// throws here.
		final List<String> leagueIdList = new ArrayList<String>();
		for (League league : leagueList)
		{
			if (sport.equals(league.sportId))
			{
				leagueIdList.add(league.leagueId);
			}
		}

		Predicate<Object> sportPredicate = new Predicate<Object>()
		{
			// Set in each apply call before the membership loop reads it, so no value carries over
			// between items.
			private String leagueId;

			public boolean apply(Object item)
			{
				boolean result = false;

				if (item instanceof Grouping)
				{
					// Headers with no matching league, such as date and title headers with league
					// id "-1", fall through to the loop and are dropped.
					if (userPreferenceManager.getShowLeagueHeaders())
					{
						Grouping grouping = (Grouping) item;
						leagueId = grouping.leagueId;
						if (grouping.line1.contains("FUTURES") || (!withIngames && grouping.line1.contains("IN-GAME")) || (!withProps && grouping.isProposition))
						{
							return false;
						}
					}
					else
					{
						// With league headers turned off, every Grouping is dropped and only
						// events remain.
						return result;
					}
				}
				else
				{
					Event event = (Event) item;
					leagueId = event.leagueId;
					if ((event.awayRotationId > 10000 && event.awayRotationId < 15000)
							|| (!withIngames && event.awayRotationId > 9000 && event.awayRotationId < 10000)
							|| (!withProps && isProposition(event)))
					{
						return false;
					}
				}

				// A linear search per item; with few leagues per sport this stays cheap.
				for (String id : leagueIdList)
				{
					if (id.equals(leagueId))
					{
						return true;
					}
				}

				return result;
			}
		};

		return HattrickUtils.filter(scheduleList, sportPredicate);
	}

	/**
	 * Keeps only futures: headers whose title contains "FUTURES" while league headers are on, and
	 * events in the futures rotation band. No date, proposition or in-game filter applies.
	 */
	public List<?> futureSchedule()
	{
		Predicate<Object> futurePredicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				boolean result = false;
				if (item instanceof Grouping)
				{
					if (userPreferenceManager.getShowLeagueHeaders())
					{
						Grouping grouping = (Grouping) item;
						result = grouping.line1.contains("FUTURES");
					}
				}
				else
				{
					Event event = (Event) item;
					// Exclusive bounds, so 10000 and 15000 themselves are not futures here.
					result = (event.awayRotationId > 10000 && event.awayRotationId < 15000);
				}

				return result;
			}
		};

		return HattrickUtils.filter(scheduleList, futurePredicate);
	}

	/**
	 * Keeps every header and event except in-game lines without withIngames and propositions
	 * without withProps; there is no date or sport filter. Headers are all dropped when league
	 * headers are off.
	 */
	public List<?> allSchedule(final boolean withProps, final boolean withIngames)
	{
		Predicate<Object> allPredicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				boolean result = false;
				if (item instanceof Grouping)
				{
					if (userPreferenceManager.getShowLeagueHeaders())
					{
						Grouping grouping = (Grouping) item;
						if ((!withIngames && grouping.line1.contains("IN-GAME")) || (!withProps && grouping.isProposition)) return result;
					}
					else
					{
						return result;
					}
				}
				else
				{
					Event event = (Event) item;
					// The in-game band here is 9001 to 9999; futures in 10001 to 14999 stay in.
					if ((!withIngames && event.awayRotationId > 9000 && event.awayRotationId < 10000) || (!withProps && isProposition(event))) return result;
				}

				// Reached only when no exclusion above returned early.
				result = true;

				return result;
			}
		};

		return HattrickUtils.filter(scheduleList, allPredicate);
	}

	/**
	 * Returns favorite events in scheduleList order; when league headers are on, each event's
	 * Grouping from groupingMap is placed just before the first favorite event that refers to it.
	 * An event whose grouping is not in groupingMap is still kept, without a header.
	 */
	public List<?> favoriteSchedule(final boolean withProps, final boolean withIngames)
	{
		Predicate<Object> predicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				if (item instanceof Event)
				{
					Event event = (Event) item;

					if (event.isFavorite)
					{
						return true;
					}
				}
				return false;
			}
		};

		// Only Events pass this predicate, which makes the Event cast in the loop below hold.
		List<Object> favoriteEvents = HattrickUtils.filter(scheduleList, predicate);

		if (userPreferenceManager.getShowLeagueHeaders())
		{
			List<Object> favoriteSchedule = new ArrayList<Object>();

			for (int i = 0; i < favoriteEvents.size(); ++i)
			{
				Event event = (Event) favoriteEvents.get(i);
				Grouping grouping = groupingMap.get(event.groupingId);
				// contains compares by equals and scans the list, so each header is added at most
				// once.
				if (grouping != null && !favoriteSchedule.contains(grouping))
				{
					favoriteSchedule.add(grouping);
				}
				favoriteSchedule.add(event);
			}

			favoriteEvents = favoriteSchedule;
		}

		return favoriteEvents;
	}

	/**
	 * Treats a missing open time or schedule time as a change. Otherwise true only when the two
	 * dates fall on different days, as judged by DateUtils.isSameDay.
	 */
	public boolean isGameDateChanged(Event aEvent)
	{
		return (aEvent.openTime == null || aEvent.scheduleOpenTime == null || !DateUtils.isSameDay(aEvent.openTime, aEvent.scheduleOpenTime));
	}

	/**
	 * Compares only hour and minute through the Date getters, which read the default time zone;
	 * seconds and the date are ignored. Example: 19:30:00 against 19:30:45 gives false, and 19:30
	 * on two different days also gives false.
	 */
	public boolean isGameTimeChanged(Event aEvent)
	{
		return (aEvent.openTime == null || aEvent.scheduleOpenTime == null || aEvent.openTime.getHours() != aEvent.scheduleOpenTime.getHours() || aEvent.openTime.getMinutes() != aEvent.scheduleOpenTime.getMinutes());
	}

	/**
	 * Filters the passed list, not the field, keeping only non-proposition headers.
	 */
	public List<Object> gameGroupingsOfSchedule(List<Object> scheduleList)
	{
		Predicate<Object> groupingPredicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				if (item instanceof Grouping)
				{
					Grouping grouping = (Grouping) item;
					if (!grouping.isProposition)
					{
						return true;
					}
				}
				return false;
			}
		};

		return HattrickUtils.filter(scheduleList, groupingPredicate);
	}

	/**
	 * Derives the headers for the events in the passed list through groupingMap, in the order
	 * their first event appears. Events with no known grouping add nothing, and each grouping
	 * appears once.
	 */
	public List<Object> groupingsOfGames(List<Object> scheduleList)
	{
		List<Object> groupingList = new ArrayList<Object>();

		for (Object item : scheduleList)
		{
			if (item instanceof Event)
			{
				Event event = (Event) item;

				Grouping grouping = groupingMap.get(event.groupingId);
				if (grouping != null && !groupingList.contains(grouping))
				{
					groupingList.add(grouping);
				}
			}
		}

		return groupingList;
	}

	/**
	 * Searches the field scheduleList, not a passed list. Each event's groupingId must be non-null
	 * because equals is called on it.
	 */
	public List<Object> gamesOfGrouping(final Grouping aGrouping)
	{
		Predicate<Object> gamesPredicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				if (item instanceof Event)
				{
					Event event = (Event) item;

					if (event.groupingId.equals(aGrouping.groupingId))
					{
						return true;
					}
				}

				return false;
			}
		};

		// Only events with the same groupingId pass, so header objects themselves are never in the
		// result.
		return HattrickUtils.filter(scheduleList, gamesPredicate);
	}

	/**
	 * Sorts the passed list in place and returns that same list. Every item must be an Event with
	 * a non-null openTime.
	 */
	public List<Object> sortedGamesByOpenTime(List<Object> eventList)
	{
		Collections.sort(eventList, new Comparator<Object>()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				Event event1 = (Event) lhs;
				Event event2 = (Event) rhs;

				long ot1 = event1.openTime.getTime();
				long ot2 = event2.openTime.getTime();

				// Earlier openTime comes first; at equal times the lower away rotation comes
				// first. Example: two games at the same time with rotations 101 and 103 sort as
				// 101, 103.
				return (ot1 < ot2 || (ot1 == ot2 && event1.awayRotationId < event2.awayRotationId)) ? -1 : 1;
			}
		});

		return eventList;
	}

	/**
	 * Keeps proposition headers and proposition events of the passed list; ordinary games and
	 * other headers are dropped. Event status is judged through isProposition, so it depends on
	 * rotationMap holding the parent games.
	 */
	public List<Object> propositionsOfScheduleWithGrouping(List<Object> scheduleList)
	{
		Predicate<Object> propositionPredicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				if (item instanceof Grouping)
				{
					Grouping grouping = (Grouping) item;

					if (grouping.isProposition)
					{
						return true;
					}
				}
				else if (item instanceof Event)
				{
					Event event = (Event) item;

					if (isProposition(event))
					{
						return true;
					}
				}
				return false;
			}
		};

		return HattrickUtils.filter(scheduleList, propositionPredicate);
	}

	/**
	 * Drops every Grouping from the passed list and keeps everything else.
	 */
	public List<Object> gamesAndPropositionsOfScheduleWithoutGrouping(List<Object> scheduleList)
	{
		Predicate<Object> gameAndPropositionPredicate = new Predicate<Object>()
		{
			public boolean apply(Object item)
			{
				if (item instanceof Grouping)
				{
					return false;
				}

				return true;
			}
		};

		return HattrickUtils.filter(scheduleList, gameAndPropositionPredicate);
	}

	// ---------------------------------------------------------------------------------------
	// Sportsbook List
	// ---------------------------------------------------------------------------------------
	public List<Sportsbook> getVisibleAndOrderedSportsbookList()
	{
		// The ordered list has just set visibleEnabled from the stored invisible ids, so filtering
		// on it here yields the visible books in the user's order.
		List<Sportsbook> orderedSportsbooks = getOrderedSportsbookList();

		List<Sportsbook> result = new ArrayList<Sportsbook>();

		for (Sportsbook sb : orderedSportsbooks)
		{
			if (sb.visibleEnabled)
			{
				result.add(sb);
			}
		}

		return result;
	}

	/**
	 * Returns a new list sorted by name, ignoring case through toLowerCase in the default locale;
	 * the Sportsbook objects themselves are shared with sportsbookList, so the visibility flags
	 * set below show up there too.
	 */
	public List<Sportsbook> getAlphabeticallyOrderedSportsbookList()
	{
		List<Sportsbook> orderdSportsbooks = new ArrayList<Sportsbook>(sportsbookList);

		Collections.sort(orderdSportsbooks, new Comparator<Sportsbook>()
		{
			@Override
			public int compare(Sportsbook lhs, Sportsbook rhs)
			{
				// Null entries compare equal to anything; a non-null entry with a null name
				// throws.
				return (lhs == null || rhs == null) ? 0 : lhs.name.toLowerCase().compareTo(rhs.name.toLowerCase());
			}
		});

		// Visibility is rebuilt from the stored preference each call, so any visibleEnabled change
		// not yet saved through saveInvisibleSportsbooks is overwritten.
		Map<String, Sportsbook> invisibleSporsbookMap = getInvisibleSportsbookMap();

		for (Sportsbook sb : orderdSportsbooks)
		{
			Sportsbook invisibleSportsbook = invisibleSporsbookMap.get(sb.sportsbookId);
			if (invisibleSportsbook != null)
			{
				sb.visibleEnabled = false;
			}
			else
			{
				sb.visibleEnabled = true;
			}
		}

		return orderdSportsbooks;
	}

	/**
	 * With no saved order, returns sportsbookList's order. With one, lists the saved ids first in
	 * their saved order, skipping ids not in sportsbookMap, then appends every other book in
	 * sportsbookList order. Example: saved "7-3-" with books [3, 5, 7] gives [7, 3, 5].
	 */
	public List<Sportsbook> getOrderedSportsbookList()
	{
		List<Sportsbook> orderdSportsbooks = null;

		String sportsbookIds = userPreferenceManager.getSportsbookOrder();
		if (sportsbookIds == null)
		{
			orderdSportsbooks = new ArrayList<Sportsbook>(sportsbookList);
		}
		else
		{
			orderdSportsbooks = new ArrayList<Sportsbook>();

			// The trailing dash written by saveSportsbookListOrder leaves a trailing empty string,
			// which String.split drops.
			String[] ids = sportsbookIds.split("-");

			for (int i = 0; i < ids.length; ++i)
			{
				String id = ids[i];
				if (id != null)
				{
					Sportsbook sb = sportsbookMap.get(id);
					if (sb != null)
					{
						orderdSportsbooks.add(sb);
					}
				}
			}

			// Books added after the order was saved still appear, at the end, so no book is lost
			// from the list.
			for (Sportsbook sb : sportsbookList)
			{
				if (!orderdSportsbooks.contains(sb))
				{
					orderdSportsbooks.add(sb);
				}
			}
		}

		// Sets visibleEnabled on the shared Sportsbook objects, overwriting any flag changed since
		// the last save.
		Map<String, Sportsbook> invisibleSportsbooks = getInvisibleSportsbookMap();

		for (Sportsbook sb : orderdSportsbooks)
		{
			Sportsbook invisibleSportsbook = invisibleSportsbooks.get(sb.sportsbookId);
			if (invisibleSportsbook == null)
			{
				sb.visibleEnabled = true;
			}
			else
			{
				sb.visibleEnabled = false;
			}
		}

		return orderdSportsbooks;
	}

	/**
	 * Repeats the ordering of getOrderedSportsbookList but returns only the visible books, while
	 * still setting the flag on the hidden ones.
	 */
	public List<Sportsbook> getOrderedVisibleSportsbookList()
	{
		List<Sportsbook> orderdSportsbooks = null;

		String sportsbookIds = userPreferenceManager.getSportsbookOrder();
		if (sportsbookIds == null)
		{
			orderdSportsbooks = new ArrayList<Sportsbook>(sportsbookList);
		}
		else
		{
			orderdSportsbooks = new ArrayList<Sportsbook>();

			String[] ids = sportsbookIds.split("-");

			for (int i = 0; i < ids.length; ++i)
			{
				String id = ids[i];
				if (id != null)
				{
					Sportsbook sb = sportsbookMap.get(id);
					if (sb != null)
					{
						orderdSportsbooks.add(sb);
					}
				}
			}

			for (Sportsbook sb : sportsbookList)
			{
				if (!orderdSportsbooks.contains(sb))
				{
					orderdSportsbooks.add(sb);
				}
			}
		}

		// Holds just the visible books in order; the hidden ones only get their flag cleared.
		List<Sportsbook> result = new ArrayList<Sportsbook>();

		Map<String, Sportsbook> invisibleSportsbooks = getInvisibleSportsbookMap();

		for (Sportsbook sb : orderdSportsbooks)
		{
			Sportsbook invisibleSportsbook = invisibleSportsbooks.get(sb.sportsbookId);
			if (invisibleSportsbook == null)
			{
				sb.visibleEnabled = true;
				result.add(sb);
			}
			else
			{
				sb.visibleEnabled = false;
			}
		}

		return result;
	}

	/**
	 * Stores the ids joined as "id-id-" with a trailing dash, which getOrderedSportsbookList
	 * splits back apart. An id that itself contains "-" would be split into pieces on reading.
	 */
	public void saveSportsbookListOrder(List<Sportsbook> orderedSportsbooks)
	{
		StringBuilder sb = new StringBuilder();
		for (Sportsbook sportsbook : orderedSportsbooks)
		{
			sb.append(sportsbook.sportsbookId).append("-");
		}

		userPreferenceManager.setSportsbookOrder(sb.toString());
	}

	/**
	 * Parses the stored dash-separated ids into a map keyed by sportsbook id. Only ids still in
	 * sportsbookMap are kept, so a book that no longer exists drops out. No stored value gives an
	 * empty map, meaning all books are visible.
	 */
	public Map<String, Sportsbook> getInvisibleSportsbookMap()
	{
		Map<String, Sportsbook> invisibleSportsbooks = new HashMap<String, Sportsbook>();

		String sportsbookIds = userPreferenceManager.getInvisibleSportsbooks();
		if (sportsbookIds != null)
		{
			String[] ids = sportsbookIds.split("-");

			for (int i = 0; i < ids.length; ++i)
			{
				String id = ids[i];
				if (id != null)
				{
					Sportsbook sb = sportsbookMap.get(id);
					if (sb != null)
					{
						// Keyed by the book's own id, so a repeated id in the stored string gives
						// one entry.
						invisibleSportsbooks.put(sb.sportsbookId, sb);
					}
				}
			}
		}

		return invisibleSportsbooks;
	}

	/**
	 * Writes only the books whose visibleEnabled is false, so an empty list or one with all books
	 * visible stores an empty string.
	 */
	public void saveInvisibleSportsbooks(List<Sportsbook> sportsbooks)
	{
		StringBuilder sb = new StringBuilder();
		for (Sportsbook sportsbook : sportsbooks)
		{
			if (!sportsbook.visibleEnabled)
			{
				sb.append(sportsbook.sportsbookId).append("-");
			}
		}

		userPreferenceManager.setInvisibleSportsbooks(sb.toString());
	}

	/**
	 * Collects the ids of all favorite events in eventMap; the set drops duplicate ids, and events
	 * missing from eventMap are not saved.
	 */
	public void saveFavoriteGames()
	{
		Set<String> favoriteEventIds = new HashSet<String>();

		for (Event event : eventMap.values())
		{
			if (event.isFavorite)
			{
				favoriteEventIds.add(event.eventId);
			}
		}

		// Replaces the stored favorites with this set.
		userPreferenceManager.setFavoriteEventIds(favoriteEventIds);
	}
}
