package com.velrinix.model;

import java.util.Date;

// SKELETON - replaced by the feed connection work
public class ConnectionManager {
	public static boolean isConnected;
	public static Date connectedTime = new Date();
	public static Integer countOfUrgentMessages = 0, countOfLineMessages = 0, countOfScoreMessages = 0,
			countOfMajorLineMoveMessages = 0, countOfPitchingChangeMessages = 0, countOfSteamPlayMessages = 0;
	private static ConnectionManager instance = new ConnectionManager();
	public static ConnectionManager getInstance() { return instance; }
	public void reconnect(boolean background, String accountType) {}
	public void disconnect() {}
	public void checkVersion() {}
	public void loginWithUsernameAndPassword(String username, String password) {}
	public void resetCounters() {}
	public void loadDictionary() {}
	public void loadSchedule() {}
	public void loadOdds() {}
	public static class ClientHandler { public static String errorMessage; }
}
