/*
 * Shows the given text as a short Toast in the given context.
 */
package com.talmetra.game.sudoku.utils;

import android.content.Context;
import android.widget.Toast;

public class SuperToastUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

}
