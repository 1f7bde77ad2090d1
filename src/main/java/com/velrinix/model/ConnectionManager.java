/*
 * Keeps one Netty client channel to the feed server and turns its traffic into model updates and
 * EventBus notifications. reconnect builds the bootstrap once. Its pipeline runs Framer, which
 * cuts the byte stream into texts, then ClientHandler, which hops each text onto the main thread
 * where dispatch applies it. Requests go out through send, and their replies replace
 * ModelLocator's lists and maps. Main-thread callbacks compare their channel with the current one,
 * so reports and messages from a channel that reconnect replaced are ignored. The public static
 * counters tally feed records by kind until resetCounters zeroes them.
 */
package com.velrinix.model;

import android.os.Handler;
import android.os.Looper;

import com.velrinix.GlobalConst;
import com.velrinix.VelrinixApplication;
import com.velrinix.domain.Boxscore;
import com.velrinix.domain.CheckVersionRespond;
import com.velrinix.domain.DisplayLine;
import com.velrinix.domain.Event;
import com.velrinix.domain.Grouping;
import com.velrinix.domain.Injury;
import com.velrinix.domain.League;
import com.velrinix.domain.LoginRespond;
import com.velrinix.domain.Sport;
import com.velrinix.domain.Sportsbook;
import com.velrinix.domain.message.CombinedLine;
import com.velrinix.domain.message.EventInformation;
import com.velrinix.domain.message.InternalMessage;
import com.velrinix.domain.message.MatchupScore;
import com.velrinix.domain.message.MoneyLine;
import com.velrinix.domain.message.PointSpread;
import com.velrinix.domain.message.TeamChange;
import com.velrinix.domain.message.TimeChange;
import com.velrinix.domain.message.TotalLine;
import com.velrinix.event.NotificationEvent;
import com.velrinix.utils.HattrickUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The connection to the odds feed server. Each message is a JSON object with a "type": requests
 * and their replies carry CHECK_VERSION, LOGIN, DICTIONARY, SCHEDULE or ODDS, feed records one of
 * GlobalConst's broadcast types. A message travels gzip'd and AES-encrypted (HattrickUtils),
 * followed on the stream by DELIMITER. Replies and records are applied to the model on the main
 * thread, feed records only between a successful sign-in and the next disconnect.
 */
public class ConnectionManager {
	private static final Logger logger = LoggerFactory.getLogger(ConnectionManager.class);

	/**
	 * Shared by encode and Framer, so the writer and the reader of a stream agree on where a
	 * message ends.
	 */
	public static final byte[] DELIMITER = "\r\n<<VLX-END>>\r\n".getBytes();

	public static boolean isConnected;
	/**
	 * Set to the time the current channel connected.
	 */
	public static Date connectedTime = new Date();
	/**
	 * Boxed Integers, so each ++ swaps the object; applyRecord increments them, and it runs on the
	 * main thread.
	 */
	public static Integer countOfUrgentMessages = 0, countOfLineMessages = 0, countOfScoreMessages = 0,
			countOfMajorLineMoveMessages = 0, countOfPitchingChangeMessages = 0, countOfSteamPlayMessages = 0;

	private static ConnectionManager instance = new ConnectionManager();

	/**
	 * Created on the first reconnect and reused after that; its pipeline factory gives each new
	 * channel a fresh Framer and ClientHandler, so their per-channel state is never shared.
	 */
	private ClientBootstrap bootstrap;
	/**
	 * Replaced by a main-looper Handler on every reconnect; onMainThread uses it, so nothing may
	 * post before the first reconnect.
	 */
	private Handler mainHandler;
	/**
	 * Set to null on close or a failed connect; send drops requests while it is null or not yet
	 * connected.
	 */
	private Channel channel;
	/**
	 * Gates feed records in dispatch: true only after a LOGIN reply whose resultCode is "1", and
	 * false again after reconnect, disconnect or close.
	 */
	private boolean signedIn;

	public static ConnectionManager getInstance() {
		return instance;
	}

	/**
	 * Opens a new connection to the host and port of the system properties velrinix.feed.host and
	 * velrinix.feed.port, read on each call. An open connection is closed first without notice.
	 */
	public void reconnect(boolean background, String accountType) {
		VelrinixApplication.showProgressDialog("Connecting ...");
		// The old channel is detached before it is closed, so its later close callback fails the
		// from == channel test and posts no Disconnected notification.
		if (channel != null) {
			Channel old = channel;
			channel = null;
			old.close();
			VelrinixApplication.stopTimers();
		}
		signedIn = false;
		isConnected = false;
		mainHandler = new Handler(Looper.getMainLooper());
		if (bootstrap == null) {
			bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
			bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
				public ChannelPipeline getPipeline() {
					return Channels.pipeline(new Framer(), new ClientHandler());
				}
			});
			bootstrap.setOption("tcpNoDelay", true);
			// A connect attempt gives up after ten seconds and ends in the failure branch below.
			bootstrap.setOption("connectTimeoutMillis", 10000);
		}
		// The properties are read on every call, so a change takes effect at the next reconnect;
		// when they are unset, the loopback host and port 18520 are used.
		String host = System.getProperty("velrinix.feed.host", "127.0.0.1");
		int port = Integer.getInteger("velrinix.feed.port", 18520);
		logger.info("Connecting to {}:{}", host, port);
		ChannelFuture future = bootstrap.connect(new InetSocketAddress(host, port));
		// channel is assigned before the connect completes, so channelConnected and the messages
		// of this attempt already match it.
		channel = future.getChannel();
		future.addListener(new ChannelFutureListener() {
			public void operationComplete(final ChannelFuture f) {
				// Only failures are handled here; ClientHandler.channelConnected reports success.
				if (!f.isSuccess()) {
					onMainThread(new Runnable() {
						public void run() {
							// A failure of an attempt that a newer reconnect has replaced is not
							// reported.
							if (f.getChannel() == channel) {
								channel = null;
								post(NotificationEvent.BNRConnectFailedNotification, null);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Closes the connection. Its close is reported when it completes, unless
	 * ClientHandler.errorMessage is "Manual Disconnect" by then.
	 */
	public void disconnect() {
		// Cleared at once, so feed records that arrive before the close completes are no longer
		// applied.
		signedIn = false;
		// channel stays set here; ClientHandler.channelClosed clears it on the main thread.
		if (channel != null)
			channel.close();
	}

	public void checkVersion() {
		send("CHECK_VERSION", "version", VelrinixApplication.getShortVersion());
	}

	public void loginWithUsernameAndPassword(String username, String password) {
		send("LOGIN", "username", username, "password", password);
	}

	public void resetCounters() {
		countOfUrgentMessages = 0;
		countOfLineMessages = 0;
		countOfScoreMessages = 0;
		countOfMajorLineMoveMessages = 0;
		countOfPitchingChangeMessages = 0;
		countOfSteamPlayMessages = 0;
	}

	public void loadDictionary() {
		send("DICTIONARY");
	}

	public void loadSchedule() {
		send("SCHEDULE", "leagues", UserPreferenceManager.getInstance(null).getLoadLeagues());
	}

	public void loadOdds() {
		send("ODDS");
	}

	/**
	 * Sends a request of type with the given name and value pairs.
	 */
	private void send(String type, String... pairs) {
		Map<String, String> message = new HashMap<String, String>();
		message.put("type", type);
		// Pairs are read two at a time, and an odd trailing name is dropped: ("a","1","b") sends
		// only a=1. A pair named "type" would overwrite the type.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			message.put(pairs[i], pairs[i + 1]);
		// Requests made while disconnected are logged and lost, not queued.
		if (channel != null && channel.isConnected())
			channel.write(encode(new JSONObject(message).toString()));
		else
			logger.warn("Not connected, {} dropped", type);
	}

	private void post(String type, Object data) {
		NotificationEvent event = new NotificationEvent(type);
		// Posts made here carry this manager as sender; BOX_SCORE records post on their own with
		// the Boxscore as sender.
		event.data = data;
		event.sender = this;
		EventBus.getDefault().post(event);
	}

	private void onMainThread(Runnable runnable) {
		// Queues the runnable on the main looper; the Netty I/O threads hand their work over this
		// way.
		mainHandler.post(runnable);
	}

	/**
	 * Applies one decoded message that came on channel. Runs on the main thread.
	 */
	private void dispatch(Channel from, String text) {
		// A message from a channel that is no longer current, such as one queued before a
		// reconnect, is dropped.
		if (from != channel)
			return;
		JSONObject json;
		String type;
		try {
			json = new JSONObject(text);
			type = json.getString("type");
		} catch (JSONException e) {
			logger.error("Unreadable message: {}", text);
			json = new JSONObject();
			// Text that is not JSON, including an empty text from a message Framer could not
			// decrypt or unzip, becomes an empty object. Before sign-in it is handled as a version
			// reply with no fields, so the check below gives it resultCode "2". After sign-in it
			// goes to applyRecord with an empty type.
			type = signedIn ? "" : "CHECK_VERSION";
		}
		// Any failure while applying, such as a required field that is missing, is logged and the
		// message is skipped; later messages are still handled.
		try {
			if (type.equals("CHECK_VERSION")) {
				CheckVersionRespond respond = fill(new CheckVersionRespond(), json);
				if (respond.resultCode == null)
					respond.resultCode = "2";
				post(NotificationEvent.BNRVersionCheckNotification, respond);
			} else if (type.equals("LOGIN")) {
				LoginRespond respond = fill(new LoginRespond(), json);
				ModelLocator.getInstance().loginRespond = respond;
				// Any resultCode other than "1" keeps feed records blocked; the reply is still
				// stored on the model and posted.
				signedIn = "1".equals(respond.resultCode);
				post(NotificationEvent.BNRLoginNotification, respond);
			} else if (type.equals("DICTIONARY")) {
				applyDictionary(json);
				post(NotificationEvent.BNRDictionaryNotification, null);
			} else if (type.equals("SCHEDULE")) {
				applySchedule(json);
				post(NotificationEvent.BNRScheduleNotification, null);
			} else if (type.equals("ODDS")) {
				applyOdds(json);
				post(NotificationEvent.BNRModelBuiltNotification, null);
			} else if (signedIn) {
				applyRecord(type, json);
			}
		} catch (Exception e) {
			logger.error("Message " + type + " not applied", e);
		}
	}

	/**
	 * Builds all six collections locally and assigns them to the model only at the end, so a JSON
	 * error partway leaves the previous dictionary in place. A duplicate id keeps both list
	 * entries, but the map holds the last one.
	 */
	private void applyDictionary(JSONObject json) throws Exception {
		ModelLocator model = ModelLocator.getInstance();
		List<Sportsbook> sportsbookList = new ArrayList<Sportsbook>();
		Map<String, Sportsbook> sportsbookMap = new HashMap<String, Sportsbook>();
		for (JSONObject o : objects(json, "sportsbooks")) {
			Sportsbook sb = fill(new Sportsbook(), o);
			sportsbookList.add(sb);
			sportsbookMap.put(sb.sportsbookId, sb);
		}
		List<Sport> sportList = new ArrayList<Sport>();
		Map<String, Sport> sportMap = new HashMap<String, Sport>();
		for (JSONObject o : objects(json, "sports")) {
			Sport sport = fill(new Sport(), o);
			sportList.add(sport);
			sportMap.put(sport.sportId, sport);
		}
		List<League> leagueList = new ArrayList<League>();
		Map<String, League> leagueMap = new HashMap<String, League>();
		for (JSONObject o : objects(json, "leagues")) {
			League league = fill(new League(), o);
			leagueList.add(league);
			leagueMap.put(league.leagueId, league);
		}
		model.sportsbookList = sportsbookList;
		model.sportsbookMap = sportsbookMap;
		model.sportList = sportList;
		model.sportMap = sportMap;
		model.leagueList = leagueList;
		model.leagueMap = leagueMap;
	}

	/**
	 * Headers come before their games, in the server's order. A proposition of a listed game gets
	 * the two proposition headers and is listed after the games; propositionMap holds each game's
	 * propositions by the game's eventId.
	 */
	private void applySchedule(JSONObject json) throws Exception {
		ModelLocator model = ModelLocator.getInstance();
		List<Grouping> groupings = new ArrayList<Grouping>();
		Map<String, Grouping> groupingMap = new HashMap<String, Grouping>();
		for (JSONObject o : objects(json, "groupings")) {
			Grouping grouping = fill(new Grouping(), o);
			groupings.add(grouping);
			groupingMap.put(grouping.groupingId, grouping);
		}
		List<Event> events = new ArrayList<Event>();
		Map<String, Event> eventMap = new HashMap<String, Event>();
		Map<Integer, Event> rotationMap = new HashMap<Integer, Event>();
		Map<Integer, Event> ingameMap = new HashMap<Integer, Event>();
		for (JSONObject o : objects(json, "events")) {
			Event event = fill(new Event(), o);
			event.setAwayDescription(o.optString("awayDescription", null));
			event.setHomeDescription(o.optString("homeDescription", null));
			if (event.scheduleOpenTime == null)
				event.scheduleOpenTime = event.openTime;
			events.add(event);
			eventMap.put(event.eventId, event);
			// rotationMap leaves out away rotations from 100000 to 200000 inclusive: 150000 is
			// skipped, while 95000 and 250000 are kept.
			if (event.awayRotationId < 100000 || event.awayRotationId > 200000)
				rotationMap.put(event.awayRotationId, event);
			// ingameMap gets rotations 9001 through 9999, which also go into rotationMap.
			if (event.awayRotationId > 9000 && event.awayRotationId < 10000)
				ingameMap.put(event.awayRotationId, event);
		}
		model.groupingMap = groupingMap;
		model.eventMap = eventMap;
		model.rotationMap = rotationMap;
		model.ingameMap = ingameMap;

		List<Object> scheduleList = new ArrayList<Object>();
		// The nested loop puts each grouping's games, in server order, right after its header; the
		// cost is groupings times events.
		for (Grouping grouping : groupings) {
			scheduleList.add(grouping);
			for (Event event : events) {
				if (grouping.groupingId.equals(event.groupingId) && !model.isProposition(event))
					scheduleList.add(event);
			}
		}
		Map<String, List<Object>> propositionMap = new HashMap<String, List<Object>>();
		for (Event event : events) {
			if (model.isProposition(event)) {
				// The parent game is found through rotationMap, using a rotation id derived from
				// the proposition's own.
				Event parent = rotationMap.get(model.getParentRotationByPropositionRotation(event.awayRotationId));
				Grouping general = model.createGeneralGroupingForPropositions(event);
				// The general header goes into the list at most once per groupingId; later
				// propositions that share it add only their own header.
				if (general != null && !groupingMap.containsKey(general.groupingId)) {
					groupingMap.put(general.groupingId, general);
					scheduleList.add(general);
				}
				// Each proposition gets its own header and is moved under it by overwriting its
				// groupingId.
				Grouping header = model.createGroupingFromPropositionEvent(event);
				groupingMap.put(header.groupingId, header);
				scheduleList.add(header);
				event.groupingId = header.groupingId;
				scheduleList.add(event);
				// Lists are created on first use, and each holds one game's propositions in server
				// order; GameDetailActivity reads them by the game's eventId.
				if (!propositionMap.containsKey(parent.eventId))
					propositionMap.put(parent.eventId, new ArrayList<Object>());
				propositionMap.get(parent.eventId).add(event);
			}
		}
		model.propositionMap = propositionMap;
		model.scheduleList = scheduleList;

		// This per-event setup covers every event, propositions included, and runs after the model
		// holds the new schedule.
		for (Event event : events) {
			event.checkFavorite();
			if (Event.FIRST_HALF.equals(event.eventState))
				event.startHalftimeCountdown();
		}
	}

	private void applyOdds(JSONObject json) throws Exception {
		ModelLocator model = ModelLocator.getInstance();
		// displayLineMap starts empty for each ODDS reply, and each line is then obtained through
		// getDisplayLine with its three ids and filled from its JSON.
		model.displayLineMap = new HashMap<String, Map<String, Map<String, DisplayLine>>>();
		List<DisplayLine> displayLineList = new ArrayList<DisplayLine>();
		for (JSONObject o : objects(json, "displayLines")) {
			DisplayLine line = model.getDisplayLine(o.getString("eventId"), o.getString("sportsbookId"), o.getString("periodTypeId"), true);
			displayLineList.add(fill(line, o));
		}
		model.displayLineList = displayLineList;
		List<Injury> injuryList = new ArrayList<Injury>();
		for (JSONObject o : objects(json, "injuries"))
			injuryList.add(fill(new Injury(), o));
		model.injuryList = injuryList;
		Map<String, Boxscore> boxscoreMap = new HashMap<String, Boxscore>();
		for (JSONObject o : objects(json, "boxscores")) {
			Boxscore boxscore = fill(new Boxscore(), o);
			// A later box score with the same eventId replaces an earlier one.
			boxscoreMap.put(boxscore.eventId, boxscore);
		}
		model.boxscoreMap = boxscoreMap;
	}

	/**
	 * One feed record, by its broadcast type.
	 */
	private void applyRecord(String type, JSONObject json) throws Exception {
		ModelLocator model = ModelLocator.getInstance();
		// event is null when the record has no eventId or an unknown one. The per-event branches
		// below then do nothing, while line records still fetch their line by id.
		Event event = json.has("eventId") ? model.eventMap.get(json.getString("eventId")) : null;
		if (type.equals(GlobalConst.MATCHUP_MONEY_LINE) || type.equals(GlobalConst.MATCHUP_POINT_SPREAD)
				|| type.equals(GlobalConst.MATCHUP_TOTAL_LINE) || type.equals(GlobalConst.MATCHUP_FORMATTED_LINE)) {
			countOfLineMessages++;
			DisplayLine line = model.getDisplayLine(json.getString("eventId"), json.getString("sportsbookId"), json.getString("periodTypeId"), true);
			// takeDown is checked first, so a take-down record of any of the four line types skips
			// the price update.
			if (json.optBoolean("takeDown"))
				line.updateFromTakeDown(false);
			else if (type.equals(GlobalConst.MATCHUP_MONEY_LINE))
				line.updateFromMoneyLine(fill(new MoneyLine(), json));
			else if (type.equals(GlobalConst.MATCHUP_POINT_SPREAD))
				line.updateFromPointSpread(fill(new PointSpread(), json));
			else if (type.equals(GlobalConst.MATCHUP_TOTAL_LINE))
				line.updateFromTotalLine(fill(new TotalLine(), json));
			else
				line.updateFromCombinedLine(fill(new CombinedLine(), json));
		} else if (type.equals(GlobalConst.MATCHUP_SCORE)) {
			countOfScoreMessages++;
			if (event != null)
				event.processMatchupScore(fill(new MatchupScore(), json));
		} else if (type.equals(GlobalConst.BOX_SCORE)) {
			countOfScoreMessages++;
			// A box score replaces the stored one and is announced with the Boxscore as both
			// sender and data; GameDetailActivity matches it by eventId.
			Boxscore boxscore = fill(new Boxscore(), json);
			model.boxscoreMap.put(boxscore.eventId, boxscore);
			NotificationEvent notification = new NotificationEvent(NotificationEvent.BNRBoxscoreNotification);
			notification.sender = notification.data = boxscore;
			EventBus.getDefault().post(notification);
		} else if (type.equals(GlobalConst.EVENT_STATE)) {
			if (event != null)
				event.processEventStateChange(json.getString("eventState"));
		} else if (type.equals(GlobalConst.TEAM_CHANGE)) {
			if (event != null)
				event.processTeamChange(fill(new TeamChange(), json));
		} else if (type.equals(GlobalConst.TIME_CHANGES)) {
			if (event != null)
				event.processTimeChange(fill(new TimeChange(), json));
		} else if (type.equals(GlobalConst.EVENT_INFORMATION)) {
			if (event != null)
				event.processEventInformation(fill(new EventInformation(), json));
		} else if (MESSAGE_TYPES.containsKey(type)) {
			if (type.equals(GlobalConst.URGENT))
				countOfUrgentMessages++;
			else if (type.equals(GlobalConst.MAJOR_LINE_MOVE))
				countOfMajorLineMoveMessages++;
			else if (type.equals(GlobalConst.STEAM_PLAY))
				countOfSteamPlayMessages++;
			else if (type.equals(GlobalConst.PITCHING_CHANGE))
				countOfPitchingChangeMessages++;
			InternalMessage message = fill(new InternalMessage(), json);
			// Before posting, the record's type is replaced by its display label from
			// MESSAGE_TYPES.
			message.messageType = MESSAGE_TYPES.get(type);
			post(NotificationEvent.BNRInternalMessageNotification, message);
		} else if (type.equals(GlobalConst.ORDERED_SPORTSBOOOKS)) {
			// Sportsbooks named in the dash-separated id list come first, in that order, with
			// unknown ids and repeats skipped. Every other sportsbook then follows in its old
			// order: ids "7-3-7" over [3,5,7] give [7,3,5].
			List<Sportsbook> ordered = new ArrayList<Sportsbook>();
			for (String id : json.getString("sportsbookIds").split("-")) {
				Sportsbook sb = model.sportsbookMap.get(id);
				if (sb != null && !ordered.contains(sb))
					ordered.add(sb);
			}
			for (Sportsbook sb : model.sportsbookList) {
				if (!ordered.contains(sb))
					ordered.add(sb);
			}
			model.sportsbookList = ordered;
		} else if (type.equals(GlobalConst.SCHEDULE_RELOAD) || type.equals(GlobalConst.SCHEDULE_CHANGE)) {
			// These records only post a notification; no schedule request is sent from here.
			post(NotificationEvent.BNRScheduleReloadNotification, null);
		} else if (type.equals(GlobalConst.LOGIN_BROADCAST)) {
			post(NotificationEvent.BNRDuplicateLoginNotification, null);
		} else {
			logger.warn("Unknown record type {}", type);
		}
	}

	/**
	 * Feed types that are forwarded as internal messages, each mapped to the label stored in
	 * messageType.
	 */
	private static final Map<String, String> MESSAGE_TYPES = new HashMap<String, String>();
	static {
		MESSAGE_TYPES.put(GlobalConst.URGENT, "Urgent Message");
		MESSAGE_TYPES.put(GlobalConst.MAJOR_LINE_MOVE, "Major Line Move");
		MESSAGE_TYPES.put(GlobalConst.STEAM_PLAY, "Steam Play");
		MESSAGE_TYPES.put(GlobalConst.PITCHING_CHANGE, "PITCHING_CHANGE");
		MESSAGE_TYPES.put(GlobalConst.LINEUP, "Lineup");
	}

	/**
	 * A member that is missing or not an array gives an empty list, so an absent section empties
	 * that part of the model.
	 */
	private static List<JSONObject> objects(JSONObject json, String name) throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		JSONArray array = json.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++)
			result.add(array.getJSONObject(i));
		return result;
	}

	/**
	 * Copies each member of json into the public field of the same name; dates are epoch
	 * milliseconds, lists are lists of numbers.
	 */
	private static <T> T fill(T target, JSONObject json) throws Exception {
		// getFields returns only public fields, inherited ones included; static ones are skipped
		// below.
		for (Field field : target.getClass().getFields()) {
			if (!json.has(field.getName()) || java.lang.reflect.Modifier.isStatic(field.getModifiers()))
				continue;
			String name = field.getName();
			Class<?> type = field.getType();
			// A JSON null gives null, and so does a field type not listed here, such as long or
			// Map. A value of the wrong JSON type throws, which aborts the whole message in
			// dispatch.
			Object value = json.isNull(name) ? null
					: type == String.class ? json.getString(name)
					: type == Integer.class || type == int.class ? Integer.valueOf(json.getInt(name))
					: type == Double.class || type == double.class ? Double.valueOf(json.getDouble(name))
					: type == Boolean.class || type == boolean.class ? Boolean.valueOf(json.getBoolean(name))
					: type == Date.class ? new Date(json.getLong(name))
					: type == List.class ? integers(json.getJSONArray(name))
					: null;
			// Primitive fields keep their value when the result is null, because null cannot be
			// stored in them: {"count":null} leaves an int count unchanged, while an Integer field
			// is set to null.
			if (value != null || !type.isPrimitive())
				field.set(target, value);
		}
		return target;
	}

	private static List<Integer> integers(JSONArray array) throws JSONException {
		List<Integer> result = new ArrayList<Integer>();
		// Every element must be a number, or getInt throws and the message fails.
		for (int i = 0; i < array.length(); i++)
			result.add(array.getInt(i));
		return result;
	}

	/**
	 * One message as it goes on the stream: gzip'd, encrypted, then DELIMITER.
	 */
	public static ChannelBuffer encode(String json) {
		// The encrypted bytes and the delimiter are wrapped, not copied, into one buffer for
		// channel.write.
		return ChannelBuffers.wrappedBuffer(HattrickUtils.gzipAesConvertToChannelBuffer(json), ChannelBuffers.wrappedBuffer(DELIMITER));
	}

	/**
	 * Splits the incoming stream at DELIMITER and passes each message on as its JSON text. Both
	 * ends of the feed use it.
	 */
	public static class Framer extends SimpleChannelUpstreamHandler {
		/**
		 * Bytes received after the last delimiter, held until the rest of the message arrives;
		 * each channel has its own Framer, so this is per channel.
		 */
		private byte[] pending = new byte[0];

		/**
		 * Adds a received chunk and returns the messages it completes.
		 */
		public List<String> feed(byte[] chunk) {
			List<String> result = new ArrayList<String>();
			// A chunk may hold part of a message, one message or several: "A<DELIM>B" followed by
			// "C<DELIM>" yields A, then BC.
			pending = HattrickUtils.combineBytes(pending, chunk);
			int index;
			while ((index = HattrickUtils.indexOf(pending, DELIMITER)) >= 0) {
				byte[] plain = HattrickUtils.decrypt(Arrays.copyOfRange(pending, 0, index), HattrickUtils.myKey);
				// A failure to decrypt or unzip still yields one entry, an empty string, so every
				// delimiter gives exactly one message.
				plain = plain == null ? null : HattrickUtils.unzip(plain);
				result.add(plain == null ? "" : new String(plain));
				// The consumed message and its delimiter are cut off, so the loop ends when no
				// complete message is left.
				pending = Arrays.copyOfRange(pending, index + DELIMITER.length, pending.length);
			}
			return result;
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
			ChannelBuffer buffer = (ChannelBuffer) e.getMessage();
			byte[] chunk = new byte[buffer.readableBytes()];
			buffer.readBytes(chunk);
			// Each message goes upstream as a String, which ClientHandler.messageReceived casts.
			for (String message : feed(chunk))
				Channels.fireMessageReceived(ctx, message);
		}
	}

	/**
	 * Reports the channel's connect and close and hands its messages to the main thread.
	 * errorMessage holds the reason for the next close; "Manual Disconnect" keeps it silent.
	 */
	public static class ClientHandler extends SimpleChannelUpstreamHandler {
		/**
		 * Static, so every handler instance shares it; exceptionCaught sets it to the first error
		 * text for the current channel, and channelClosed reads it.
		 */
		public static String errorMessage;
		/**
		 * Whether this handler's channel ever connected; close and exception events of a channel
		 * that never connected are not forwarded, and reconnect's listener reports the failure
		 * instead.
		 */
		private boolean connected;

		@Override
		public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
			final Channel from = e.getChannel();
			// Set on the I/O thread right away, before the main-thread post, so a close that
			// follows is not dropped by the check in channelClosed.
			connected = true;
			instance.onMainThread(new Runnable() {
				public void run() {
					if (from == instance.channel) {
						connectedTime = new Date();
						instance.post(NotificationEvent.BNRConnectedNotification, null);
					}
				}
			});
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, final MessageEvent e) {
			final Channel from = e.getChannel();
			// Each message is posted separately, so messages reach dispatch in the order they
			// arrived.
			instance.onMainThread(new Runnable() {
				public void run() {
					instance.dispatch(from, (String) e.getMessage());
				}
			});
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			final Channel from = e.getChannel();
			if (!connected)
				return;
			instance.onMainThread(new Runnable() {
				public void run() {
					if (from != instance.channel)
						return;
					// Clearing channel makes send drop requests and dispatch ignore anything still
					// queued for this channel.
					instance.channel = null;
					instance.signedIn = false;
					// The reason goes out as the notification's data; it is null when no exception
					// came before the close.
					if (!"Manual Disconnect".equals(errorMessage))
						instance.post(NotificationEvent.BNRDisconnectedNotification, errorMessage);
				}
			});
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			logger.warn("Feed connection error", e.getCause());
			final Channel from = e.getChannel();
			// The text is taken on the I/O thread and can be null for an exception without a
			// message.
			final String message = e.getCause().getMessage();
			if (!connected)
				return;
			instance.onMainThread(new Runnable() {
				public void run() {
					// Only the first error of the current channel is recorded.
					if (from == instance.channel && errorMessage == null)
						errorMessage = message;
				}
			});
			// Closing comes after the runnable above is queued, so on the main thread errorMessage
			// is set before channelClosed's runnable reads it.
			from.close();
		}
	}
}
