// Stand-in for the odds feed server: it speaks ConnectionManager's protocol over loopback and answers from the data files in stubs/data.
package com.velrinix.feedstub;

import com.velrinix.model.ConnectionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.group.ChannelGroup;
import org.jboss.netty.channel.group.DefaultChannelGroup;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the client's requests from stubs/data (accounts.txt, feed.json) and broadcasts each
 * feed record it is handed to every signed-in client. In the data files and in records, a number
 * under a time key is minutes from now; it goes out as epoch milliseconds.
 */
public class FeedServer {
	private static final List<String> TIME_KEYS = Arrays.asList("openTime", "scheduleOpenTime", "groupingDate", "halfTimeStartTime");

	private final File dataFolder;
	private final String minimumVersion;
	private final Map<String, String> serviceTypes = new ConcurrentHashMap<String, String>();
	private final Map<Channel, String> sessions = new ConcurrentHashMap<Channel, String>();
	private final Map<Channel, String> leagues = new ConcurrentHashMap<Channel, String>();
	private final ChannelGroup channels = new DefaultChannelGroup();
	private ServerBootstrap bootstrap;

	public FeedServer(File dataFolder, String minimumVersion) {
		this.dataFolder = dataFolder;
		this.minimumVersion = minimumVersion;
	}

	/** Listens on loopback; port 0 takes a free one. Returns the port. */
	public int start(int port) {
		bootstrap = new ServerBootstrap(new NioServerSocketChannelFactory(Executors.newCachedThreadPool(), Executors.newCachedThreadPool()));
		bootstrap.setPipelineFactory(new ChannelPipelineFactory() {
			public ChannelPipeline getPipeline() {
				return Channels.pipeline(new ConnectionManager.Framer(), new SessionHandler());
			}
		});
		bootstrap.setOption("reuseAddress", true);
		Channel server = bootstrap.bind(new InetSocketAddress("127.0.0.1", port));
		channels.add(server);
		return ((InetSocketAddress) server.getLocalAddress()).getPort();
	}

	public void stop() {
		channels.close().awaitUninterruptibly();
		bootstrap.releaseExternalResources();
	}

	/** The service type the account's next sign-in reports, instead of "mobile silver". */
	public void setServiceType(String username, String serviceType) {
		serviceTypes.put(username, serviceType);
	}

	/** Sends one feed record (a JSON object with its broadcast "type") to every signed-in client. */
	public int broadcast(String record) throws JSONException {
		JSONObject json = (JSONObject) timed(new JSONObject(record));
		for (Channel channel : sessions.keySet())
			channel.write(ConnectionManager.encode(json.toString()));
		return sessions.size();
	}

	private String read(String name) throws IOException {
		StringBuilder text = new StringBuilder();
		for (String line : Files.readAllLines(new File(dataFolder, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().startsWith("#"))
				text.append(line).append('\n');
		}
		return text.toString();
	}

	private Object timed(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			for (String key : keys(o)) {
				Object v = o.get(key);
				o.put(key, TIME_KEYS.contains(key) && v instanceof Number
						? System.currentTimeMillis() + Math.round(((Number) v).doubleValue() * 60000) : timed(v));
			}
		} else if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			for (int i = 0; i < a.length(); i++)
				a.put(i, timed(a.get(i)));
		}
		return value;
	}

	private static List<String> keys(JSONObject o) {
		List<String> keys = new java.util.ArrayList<String>();
		for (java.util.Iterator<String> i = o.keys(); i.hasNext();)
			keys.add(i.next());
		return keys;
	}

	private static boolean olderThan(String version, String minimum) {
		String[] a = version.split("\\."), b = minimum.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y)
				return x < y;
		}
		return false;
	}

	/** Only the items whose key (e.g. leagueId) is in the allowed set. */
	private static JSONArray only(JSONArray items, String key, List<String> allowed) throws JSONException {
		JSONArray result = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			if (allowed.contains(items.getJSONObject(i).optString(key)))
				result.put(items.getJSONObject(i));
		}
		return result;
	}

	private JSONObject reply(Channel channel, JSONObject request) throws Exception {
		String type = request.getString("type");
		JSONObject reply = new JSONObject().put("type", type);
		if (type.equals("CHECK_VERSION")) {
			String version = request.optString("version", "0");
			if (olderThan(version, minimumVersion))
				return reply.put("resultCode", "0").put("resultDescription", "Version " + version + " is no longer supported. Please upgrade to version " + minimumVersion + " or later.");
			return reply.put("resultCode", "1");
		} else if (type.equals("LOGIN")) {
			String username = request.optString("username");
			for (String line : read("accounts.txt").split("\n")) {
				String[] account = line.trim().split("\\s+", 3);
				if (account.length == 3 && account[0].equals(username) && account[1].equals(request.optString("password"))) {
					for (Map.Entry<Channel, String> session : sessions.entrySet()) {
						if (session.getValue().equals(username)) {
							sessions.remove(session.getKey());
							session.getKey().write(ConnectionManager.encode(new JSONObject().put("type", "LOGIN_BROADCAST").toString()));
						}
					}
					sessions.put(channel, username);
					String address = ((InetSocketAddress) channel.getRemoteAddress()).getAddress().getHostAddress();
					String serviceType = serviceTypes.containsKey(username) ? serviceTypes.get(username) : "mobile silver";
					return reply.put("resultCode", "1").put("userName", account[2]).put("serviceType", serviceType).put("ipAddress", address);
				}
			}
			return reply.put("resultCode", "0").put("description", "Invalid username or password.");
		}
		JSONObject feed = (JSONObject) timed(new JSONObject(read("feed.json")));
		if (type.equals("DICTIONARY")) {
			return reply.put("sportsbooks", feed.get("sportsbooks")).put("sports", feed.get("sports")).put("leagues", feed.get("leagues"));
		} else if (type.equals("SCHEDULE")) {
			leagues.put(channel, request.optString("leagues"));
			List<String> asked = Arrays.asList(request.optString("leagues").split("-"));
			return reply.put("groupings", only(feed.getJSONArray("groupings"), "leagueId", asked)).put("events", only(feed.getJSONArray("events"), "leagueId", asked));
		} else if (type.equals("ODDS")) {
			JSONArray events = only(feed.getJSONArray("events"), "leagueId", Arrays.asList(String.valueOf(leagues.get(channel)).split("-")));
			List<String> eventIds = new java.util.ArrayList<String>();
			for (int i = 0; i < events.length(); i++)
				eventIds.add(events.getJSONObject(i).getString("eventId"));
			return reply.put("displayLines", only(feed.getJSONArray("displayLines"), "eventId", eventIds))
					.put("injuries", only(feed.getJSONArray("injuries"), "eventId", eventIds))
					.put("boxscores", only(feed.getJSONArray("boxscores"), "eventId", eventIds));
		}
		return reply.put("resultCode", "2").put("description", "Unknown request " + type);
	}

	private class SessionHandler extends SimpleChannelUpstreamHandler {
		@Override
		public void channelOpen(ChannelHandlerContext ctx, ChannelStateEvent e) {
			channels.add(e.getChannel());
		}

		@Override
		public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {
			sessions.remove(e.getChannel());
			leagues.remove(e.getChannel());
		}

		@Override
		public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
			e.getChannel().write(ConnectionManager.encode(reply(e.getChannel(), new JSONObject((String) e.getMessage())).toString()));
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
			System.err.println("Feed stand-in: " + e.getCause());
			e.getChannel().close();
		}
	}

	/** Arguments: port, minimum client version, data folder. Each line on standard input is a feed record to broadcast. */
	public static void main(String[] args) throws Exception {
		FeedServer server = new FeedServer(new File(args.length > 2 ? args[2] : "stubs/data"), args.length > 1 ? args[1] : "1.0");
		int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 18520);
		System.out.println("Feed stand-in listening on 127.0.0.1:" + port);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty())
				continue;
			try {
				System.out.println("Sent to " + server.broadcast(line) + " client(s)");
			} catch (JSONException e) {
				System.out.println("Not a JSON record: " + e.getMessage());
			}
		}
		Thread.currentThread().join();
	}
}
