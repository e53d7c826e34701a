package com.talmetra.arena.tools;

import android.content.Context;

/**
 * The arena user's id, kept in SharedPreferences (-1 when nobody is registered).
 */
public class SharedUtils {

	private static final String NAME = "arena";
	private static final String USER_ID = "user_id";

	public static int getUserID(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(USER_ID, -1);
	}

	public static void setUserID(Context context, int userID) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(USER_ID, userID).commit();
	}
}
