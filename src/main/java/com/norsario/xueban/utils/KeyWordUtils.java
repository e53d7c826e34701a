/*
 * Turns recognised text into app navigation through one keyword table, where each row holds its
 * keywords, then an index, a server type and a target Activity. handlerKeyWord starts the first
 * row that has any keyword contained in the text. equalsKeyWord needs an exact whole-text match.
 * Both put the same extras on the Intent and return whether an Activity was started.
 */
package com.norsario.xueban.utils;

import android.content.Context;
import android.content.Intent;

import com.norsario.xueban.act.ActChengYuMenu;
import com.norsario.xueban.act.ActTeacher;
import com.norsario.xueban.act.ActWhy;
import com.norsario.xueban.ui.DetailActivity;
import com.norsario.xueban.ui.Main;
import com.norsario.xueban.ui.Manager;
import com.norsario.xueban.ui.MenuActivity;
import com.norsario.xueban.ui.NaoJing;
import com.norsario.xueban.ui.Translate;
import com.norsario.xueban.ui.WhyActivity;
import com.norsario.xueban.ui.YouErDanCiActivity;
import com.norsario.xueban.ui.YouNaoSZActivity;

public class KeyWordUtils {
	// 每行：若干关键字，然后依次是 index、type_server 和目标 Activity
	private static final Object[][] keywords = new Object[][] {
			{ "聊天", -1, -1, Main.class }, { "看图学习", 0, 5, DetailActivity.class }, { "故事", 1, 1, DetailActivity.class }, { "童谣", 2, 2, DetailActivity.class }, { "唐诗", 3, 3, DetailActivity.class }, { "国学", 4, 4, DetailActivity.class }, { "习惯", 5, 6, DetailActivity.class }, { "古诗", 6, 7, DetailActivity.class }, { "诸子百家", 7, 8, DetailActivity.class }, { "名著", 8, 9, DetailActivity.class }, { "成语", 9, 10, DetailActivity.class }, { "唱歌", "歌曲", "听歌", "儿歌", "唱首歌", "唱一首歌", 10, 11, MenuActivity.class }, { "脑筋急转弯", 11, 5, NaoJing.class }, { "接龙", 12, -1, ActChengYuMenu.class }, { "十万个为什么", 13, -1, WhyActivity.class }, { "右脑", "识字", 14, -1, YouNaoSZActivity.class }, { "幼儿单词", "单词", 16, -1, YouErDanCiActivity.class }, { "管家", 18, -1, Manager.class }, { "小熊老师", 19, -1, ActTeacher.class }, { "翻译", 20, -1, Translate.class }, { "百问百答", -1, -1, ActWhy.class } };

	public static String[] getKeywordArr() {
		String[] arr = new String[keywords.length];
		for (int i = 0; i < arr.length; i++) {
			// Only each row's first keyword is taken, so alternates such as "歌曲" are left out.
			arr[i] = (String) keywords[i][0];
		}
		return arr;
	}

	/**
	 * 处理关键字
	 */
	public static boolean handlerKeyWord(Context cx, String data) {
		// Rows are scanned top to bottom and the first hit wins, so "成语接龙" matches "成语" (index 9,
		// DetailActivity) before the "接龙" row.
		for (int i = 0; i < keywords.length; i++) {
			Object[] obj = keywords[i];
			// The last three slots are data, so the song row's nine slots give keywords j = 0..5.
			for (int j = 0; j < obj.length - 3; j++) {
				if (data.contains((String) obj[j])) {
					Intent intent = new Intent();
					intent.putExtra(Main.INDEX, (int) obj[obj.length - 3]);
					// The title is always the row's first keyword, so matching "听歌" still sends
					// "唱歌".
					intent.putExtra(Main.TYPE_TITLE, (String) obj[0]);
					intent.putExtra(Main.VOICECMD, true);
					intent.putExtra(Main.TYPE_SERVER, (int) obj[obj.length - 2]);
					intent.setClass(cx, (Class<?>) obj[obj.length - 1]);
					cx.startActivity(intent);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 必须是关键字匹配
	 */
	public static boolean equalsKeyWord(Context cx, String data) {
		for (int i = 0; i < keywords.length; i++) {
			Object[] obj = keywords[i];
			for (int j = 0; j < obj.length - 3; j++) {
				// Compares the whole text, so "讲个故事" does not match "故事" here.
				if (data.equals(obj[j])) {
					Intent intent = new Intent();
					intent.putExtra(Main.INDEX, (int) obj[obj.length - 3]);
					intent.putExtra(Main.TYPE_TITLE, (String) obj[0]);
					intent.putExtra(Main.VOICECMD, true);
					intent.putExtra(Main.TYPE_SERVER, (int) obj[obj.length - 2]);
					intent.setClass(cx, (Class<?>) obj[obj.length - 1]);
					cx.startActivity(intent);
					return true;
				}
			}
		}
		return false;
	}
}
