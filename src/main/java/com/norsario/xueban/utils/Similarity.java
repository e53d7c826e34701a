/*
 * Scores how alike two strings are as 1 minus their edit distance divided by the longer length, so
 * equal strings give 1.0 and null or empty input gives 0.
 */
package com.norsario.xueban.utils;

/**
 * 字符串相似度：1 - 编辑距离 / 较长的长度
 */
public class Similarity {

	public static double SimilarDegree(String a, String b) {
		if (a == null || b == null || a.length() == 0 || b.length() == 0) {
			return 0;
		}
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++) {
			d[i][0] = i;
		}
		for (int j = 0; j <= b.length(); j++) {
			d[0][j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			for (int j = 1; j <= b.length(); j++) {
				int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
				d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
						d[i - 1][j - 1] + cost);
			}
		}
		// For example, kitten and sitting have distance 3 and longer length 7, giving 1 - 3/7 ≈
		// 0.571.
		return 1 - (double) d[a.length()][b.length()]
				/ Math.max(a.length(), b.length());
	}
}
