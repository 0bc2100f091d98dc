package com.jalrorel.game.montezuma2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Online score and account client. Every call is one blocking GET to the server named by the
 * GLOB_SCR_URL entry, carrying game_id, the player's uid (seed), name and an act parameter. The
 * answer's first line is the result code (0 = done); a table answer then has one
 * "rank|name|score|own" line per row. With no URL configured, no answer or an unreadable one the
 * calls return NO_ANSWER and the table is left empty.
 */
public final class Account2 {
	public static final int NO_ANSWER = 1;

	/** Player id sent with every request; GameSession keeps it in the save slot. */
	public static int seed;

	public static int entryCount = 0;
	public static String[] names = new String[10];
	public static int[] ranks = new int[10];
	public static int[] scores = new int[10];
	public static boolean[] ownEntry = new boolean[10];

	/**
	 * Reads the check value stored under key in the table; a missing or non-numeric entry gives -1.
	 */
	public static int computeCheck(Hashtable table, String key, int seed) {
		try {
			return Integer.parseInt((String) table.get(key));
		} catch (Exception e) {
			return -1;
		}
	}

	public static int submitScore(int mode, int score) {
		return request("score&mode=" + mode + "&score=" + score, false);
	}

	/**
	 * Sends the unlocked achievements as a string of 0 and 1 flags.
	 */
	public static int submit() {
		String flags = "";
		for (int i = 0; GameSession.achievements != null && i < GameSession.achievements.length; i++) {
			flags += GameSession.achievements[i] ? "1" : "0";
		}
		return request("achievements&flags=" + flags, false);
	}

	/**
	 * Fetches the server table for table index into names, ranks, scores and ownEntry.
	 */
	public static int submitTable(int table) {
		return request("table&table=" + table, true);
	}

	/**
	 * Logs in; once done, the player's save is linked to the account (SaveRecord.unlocked), which the
	 * account's screens read.
	 */
	public static int login() {
		int result = login(false);
		if (result == 0) {
			GameSession.activeSave.unlocked = true;
		}
		return result;
	}

	/**
	 * Links the player to the account; with restore the account's saved state is asked for.
	 */
	public static int login(boolean restore) {
		return request(restore ? "restore" : "login", false);
	}

	public static String getLink() {
		return buildUrl("page");
	}

	public static String getTableLink(int table) {
		return buildUrl("page&table=" + table);
	}

	/**
	 * Returns null when no GLOB_SCR_URL is configured.
	 */
	private static String buildUrl(String act) {
		String base = LocalizedStrings.getOrDefault("GLOB_SCR_URL", "");
		if (base.length() == 0) {
			return null;
		}
		String name = "";
		try {
			name = URLEncoder.encode(GameSession.activeSave.name, "UTF-8");
		} catch (Exception e) {
		}
		return base + (base.indexOf('?') < 0 ? "?" : "&") + "game_id=" + LocalizedStrings.get("GAME_ID")
				+ "&uid=" + seed + "&name=" + name + "&act=" + act;
	}

	private static int request(String act, boolean table) {
		if (table) {
			entryCount = 0;
		}
		String url = buildUrl(act);
		if (url == null) {
			return NO_ANSWER;
		}
		HttpRequest connection = null;
		try {
			connection = Bootstrap.loadObject(url);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() != 200) {
				return NO_ANSWER;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.openStream(), "UTF-8"));
			int result = Integer.parseInt(reader.readLine().trim());
			String line;
			// Rows past the ten the table shows are ignored.
			while (table && result == 0 && entryCount < names.length && (line = reader.readLine()) != null) {
				String[] row = LocalizedStrings.split(line, '|');
				ranks[entryCount] = Integer.parseInt(row[0].trim());
				names[entryCount] = row[1];
				scores[entryCount] = Integer.parseInt(row[2].trim());
				ownEntry[entryCount] = row.length > 3 && row[3].trim().equals("1");
				entryCount++;
			}
			reader.close();
			return result;
		} catch (Exception e) {
			entryCount = 0;
			return NO_ANSWER;
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}
}
