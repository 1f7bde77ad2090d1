/*
 * Checks the rules the feed behaviour rests on, below the user-level tests. Framer must rebuild
 * JSON messages from a byte stream cut at any point, and encrypt/decrypt must round-trip. A manual
 * or replaced close must post no disconnect, and the first load must fill ModelLocator's lists and
 * maps as the grid expects. Each record kind must change DisplayLine, Event, box score or
 * sportsbook order and post its notification. The test registers itself on EventBus and records
 * each posted NotificationEvent type in posted.
 */
package com.velrinix;

import static org.junit.Assert.*;

import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.Grouping;
import com.velrinix.domain.Sportsbook;
import com.velrinix.event.NotificationEvent;
import com.velrinix.model.ConnectionManager;
import com.velrinix.model.ModelLocator;
import com.velrinix.utils.HattrickUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jboss.netty.buffer.ChannelBuffers;
import org.junit.Test;

/** The rules the feed jobs rest on: framing, the manual-disconnect rule, the loaded model and each record kind. */
public class FeedRulesTest extends FeedTestSupport {
	private final ModelLocator model = ModelLocator.getInstance();
	/**
	 * Synchronized because onEvent runs on the posting thread, EventBus's default, which can be
	 * the connection's thread, while waitUntil reads the list on the test thread.
	 */
	private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * EventBus finds this handler by its onEvent name once a test registers the instance; tests
	 * register after signIn, so only later posts are recorded.
	 */
	public void onEvent(NotificationEvent event) {
		posted.add(event.type);
	}

	private void send(String record) throws Exception {
		assertEquals(1, server.broadcast(record));
	}

	private static byte[] bytes(String json) {
		// copiedBuffer sizes the new buffer to the readable bytes, so array() is exactly one
		// encoded frame.
		return ChannelBuffers.copiedBuffer(ConnectionManager.encode(json)).array();
	}

	@Test
	public void framingSplitsJoinedMessagesAndJoinsSplitOnes() {
		StringBuilder body = new StringBuilder();
		// About 400 repeats make the second message several kilobytes, far longer than the first.
		for (int i = 0; i < 400; i++)
			body.append("line ").append(i).append(' ');
		List<String> messages = Arrays.asList("{\"type\":\"URGENT\"}", "{\"type\":\"LINEUP\",\"messageBody\":\"" + body + "\"}");
		byte[] first = bytes(messages.get(0)), second = bytes(messages.get(1));
		byte[] stream = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, stream, first.length, second.length);
		// Both frames arriving in one chunk must come out as two messages, in order.
		assertEquals(messages, new ConnectionManager.Framer().feed(stream));
		// Cuts the stream at every byte position, including inside a frame header and inside each
		// body; the part before the cut must be kept by the same Framer until the rest arrives.
		for (int cut = 1; cut < stream.length; cut++) {
			ConnectionManager.Framer framer = new ConnectionManager.Framer();
			List<String> received = new ArrayList<String>(framer.feed(Arrays.copyOfRange(stream, 0, cut)));
			received.addAll(framer.feed(Arrays.copyOfRange(stream, cut, stream.length)));
			assertEquals("cut at " + cut, messages, received);
		}
		byte[] plain = messages.get(0).getBytes();
		// Encrypting and then decrypting with the same key must give back the original bytes.
		assertArrayEquals(plain, HattrickUtils.decrypt(HattrickUtils.encrypt(plain, HattrickUtils.myKey), HattrickUtils.myKey));
	}

	@Test
	public void closesThatAreManualOrReplacedPostNoDisconnect() throws Exception {
		signIn(USER, PASSWORD);
		EventBus.getDefault().register(this);
		final ConnectionManager connection = ConnectionManager.getInstance();
		// Reconnecting replaces the signed-in channel; the listener is already registered, so a
		// disconnect from the replaced channel would be recorded too.
		connection.reconnect(false, "mobile silver");
		waitUntil("connected again", () -> posted.contains(NotificationEvent.BNRConnectedNotification));
		// as the sign-out does: the reason is set just after disconnect()
		connection.disconnect();
		ConnectionManager.ClientHandler.errorMessage = "Manual Disconnect";
		// Waits for the close itself, so a disconnect post arriving late would still be in posted.
		waitUntil("the close completes", () -> getField(connection, "channel") == null);
		assertFalse(posted.contains(NotificationEvent.BNRDisconnectedNotification));
	}

	@Test
	public void loadBuildsTheModelTheGridReadsForTheLeaguesAsked() throws Exception {
		// MLB is hidden and 1001 is a favourite, so the load shows what these preferences change.
		prefs().putBoolean("pref_key_mlb", false).putStringSet("pref_key_favorite_events", Collections.singleton("1001")).commit();
		signIn(USER, PASSWORD);
		List<String> order = new ArrayList<String>();
		for (Object item : model.scheduleList)
			order.add(item instanceof Grouping ? "g" + ((Grouping) item).groupingId : ((Event) item).eventId);
		// Groupings (prefixed "g") come before their games, MLB games are absent, and proposition
		// 6001 sits under its own groupings.
		assertEquals(Arrays.asList("g100", "1001", "1002", "g300", "3001", "g900", "9001", "g110100", "g110101", "6001"), order);
		Event game = model.eventMap.get("1001");
		// assertSame checks that the list and the maps share the same objects, so an update
		// through one map is seen by the grid.
		assertSame(game, model.scheduleList.get(1));
		assertSame(model.groupingMap.get("100"), model.scheduleList.get(0));
		assertSame(game, model.rotationMap.get(101));
		// The proposition is also listed under the game it belongs to.
		assertEquals(Arrays.asList((Object) model.eventMap.get("6001")), model.propositionMap.get("1001"));
		assertTrue(game.isFavorite);
		// 5001 is not loaded, since MLB is off.
		assertNull(model.eventMap.get("5001"));
		assertEquals(2, model.injuryList.size());
		assertEquals(Arrays.asList(24, 24), model.boxscoreMap.get("3001").awayScoreDetailList);
		assertSame(model.sportsbookMap.get("37"), model.sportsbookList.get(0));
		// Opener text is loaded along with the lines.
		assertEquals("HAW -2.5", model.getDisplayLine("1001", "2", "1", false).openerDspAway);
		// Games get a countdown at load time.
		assertNotNull(model.eventMap.get("1002").countDownTime);
	}

	@Test
	public void lineRecordsUpdateTheirDisplayLineAndCount() throws Exception {
		signIn(USER, PASSWORD);
		final DisplayLine line = model.getDisplayLine("1001", "2", "1", false);
		String key = "'eventId':'1001','sportsbookId':'2','periodTypeId':'1',";
		send("{'type':'MATCHUP_MONEY_LINE'," + key + "'awayPrice':-170,'homePrice':150}");
		send("{'type':'MATCHUP_POINT_SPREAD'," + key + "'awayPoint':-3.5,'awayPrice':-105,'homePoint':3.5,'homePrice':-115}");
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'point':45,'overPrice':-105,'underPrice':-115}");
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'rotationId':'101','teamLineFlag':true,'point':24,'overPrice':-110,'underPrice':-110}");
		send("{'type':'MATCHUP_FORMATTED_LINE'," + key + "'description':'OPENER','awayDisplayValue':'HAW -3.5','homeDisplayValue':'O45'}");
		// countOfLineMessages was reset in @Before, so 5 means all five records above were
		// applied.
		waitUntil("the lines are applied", () -> ConnectionManager.countOfLineMessages == 5);
		assertEquals(Integer.valueOf(-170), line.currentMlAwayPrice);
		assertEquals(Double.valueOf(-3.5), line.currentPsAwayPoint);
		assertEquals(Double.valueOf(45), line.currentTlPoint);
		assertEquals(Double.valueOf(24), line.currentAtlPoint);
		assertEquals("HAW -3.5", line.openerDspAway);
		// A takeDown on the money-line record clears the money line, the current display text and
		// the total, as the wait below checks.
		send("{'type':'MATCHUP_MONEY_LINE'," + key + "'takeDown':true}");
		waitUntil("the line is taken down", () -> line.currentMlAwayPrice == null && "".equals(line.currentDspAway) && line.currentTlPoint == null);
		// The take-down itself counts as a line message.
		assertEquals(Integer.valueOf(6), ConnectionManager.countOfLineMessages);
	}

	@Test
	public void priceChangesAtAnUnchangedPointTurnTheirOwnCellRed() throws Exception {
		signIn(USER, PASSWORD);
		final DisplayLine line = model.getDisplayLine("1001", "2", "1", false);
		String key = "'eventId':'1001','sportsbookId':'2','periodTypeId':'1',";
		// A spread with points and no prices, then the same points with prices: the prices must
		// still be taken.
		send("{'type':'MATCHUP_POINT_SPREAD'," + key + "'awayPoint':-3.5,'homePoint':3.5}");
		send("{'type':'MATCHUP_POINT_SPREAD'," + key + "'awayPoint':-3.5,'awayPrice':-105,'homePoint':3.5,'homePrice':-115}");
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'point':45,'overPrice':-105,'underPrice':-115}");
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'rotationId':'101','teamLineFlag':true,'point':24,'overPrice':-110,'underPrice':-110}");
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'rotationId':'102','teamLineFlag':true,'point':21,'overPrice':-110,'underPrice':-110}");
		waitUntil("the lines are applied", () -> ConnectionManager.countOfLineMessages == 5);
		assertEquals(Arrays.asList(-105, -115), Arrays.asList(line.currentPsAwayPrice, line.currentPsHomePrice));
		// as the reset timers leave them
		line.awayTotalLineColor = line.homeTotalLineColor = DisplayLine.BLACK_COLOR;
		line.awayTeamTotalOverColor = line.awayTeamTotalUnderColor = line.homeTeamTotalOverColor = line.homeTeamTotalUnderColor = DisplayLine.BLACK_COLOR;
		// The total point stays at 45 and only the prices change; both total cells must still turn
		// red.
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'point':45,'overPrice':-110,'underPrice':-110}");
		// Away team total (101): only the over price moves. Home team total (102): only the under
		// price moves.
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'rotationId':'101','teamLineFlag':true,'point':24,'overPrice':-120,'underPrice':-110}");
		send("{'type':'MATCHUP_TOTAL_LINE'," + key + "'rotationId':'102','teamLineFlag':true,'point':21,'overPrice':-110,'underPrice':-120}");
		waitUntil("the prices are applied", () -> ConnectionManager.countOfLineMessages == 8);
		assertEquals(Arrays.asList(DisplayLine.RED_COLOR, DisplayLine.RED_COLOR), Arrays.asList(line.awayTotalLineColor, line.homeTotalLineColor));
		// Only the cell whose price moved turns red; the others stay black.
		assertEquals(Arrays.asList(DisplayLine.RED_COLOR, DisplayLine.BLACK_COLOR, DisplayLine.BLACK_COLOR, DisplayLine.RED_COLOR), Arrays.asList(
				line.awayTeamTotalOverColor, line.awayTeamTotalUnderColor, line.homeTeamTotalOverColor, line.homeTeamTotalUnderColor));
	}

	@Test
	public void aFinalOverUnderRowAsksForNoScores() throws Exception {
		signIn(USER, PASSWORD);
		EventBus.getDefault().register(this);
		// An away team named OVER makes this row an over/under row.
		model.eventMap.get("1002").awayTeamName = "OVER";
		send("{'type':'EVENT_STATE','eventId':'1002','eventState':'FINAL'}");
		// This literal type name is used because the check is on the posted string.
		waitUntil("the state changes", () -> posted.contains("BNREventStateChangeNotification"));
		// A FINAL over/under row must not post the internal message.
		assertFalse(posted.contains(NotificationEvent.BNRInternalMessageNotification));
	}

	@Test
	public void otherRecordsReachTheModelAndNotify() throws Exception {
		signIn(USER, PASSWORD);
		EventBus.getDefault().register(this);
		send("{'type':'BOX_SCORE','eventId':'3001','awayScore':'55','homeScore':'51','sequence':3,'awayScoreDetailList':[24,31],'homeScoreDetailList':[30,21]}");
		waitUntil("the box score is kept", () -> posted.contains(NotificationEvent.BNRBoxscoreNotification));
		assertEquals("55", model.boxscoreMap.get("3001").awayScore);
		// The box score counts as one score message, since counters were reset in @Before.
		assertEquals(Integer.valueOf(1), ConnectionManager.countOfScoreMessages);
		send("{'type':'EVENT_INFORMATION','eventId':'1001','eventInformationType':'URGENT','flag':true}");
		waitUntil("the game is flagged", () -> model.eventMap.get("1001").urgentFlag);
		// Dash-separated ids, with a trailing dash, and the type spelled as the app reads it.
		send("{'type':'ORDERED_SPORTSBOOOKS','sportsbookIds':'489-2-37-'}");
		waitUntil("the books are reordered", () -> model.sportsbookList.get(0) == model.sportsbookMap.get("489"));
		List<String> ids = new ArrayList<String>();
		for (Sportsbook sb : model.sportsbookList)
			ids.add(sb.sportsbookId);
		// Listed books move to the front in the given order; unlisted ones follow in their earlier
		// order.
		assertEquals(Arrays.asList("489", "2", "37", "11002", "11489"), ids);
		send("{'type':'SCHEDULE_CHANGE'}");
		// A schedule change only asks for a reload through a notification.
		waitUntil("a reload is asked for", () -> posted.contains(NotificationEvent.BNRScheduleReloadNotification));
	}
}
