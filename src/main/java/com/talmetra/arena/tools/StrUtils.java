package com.talmetra.arena.tools;

/**
 * Text helpers of the arena.
 */
public class StrUtils {

	/**
	 * Full-width (SBC) characters to half-width (DBC): the ideographic space becomes a space and
	 * U+FF01..U+FF5E become their ASCII counterparts.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * A duration in milliseconds as minutes and two-digit seconds, e.g. 1分05秒.
	 */
	public static String formatDuring(long mss) {
		return mss / 60000 + "分" + String.format("%02d", mss / 1000 % 60) + "秒";
	}
}
