package com.norsario.xueban.act;

import android.os.Bundle;

import com.norsario.xueban.ui.Main;
import com.norsario.xueban.ui.WhyActivity;

/**
 * 百问百答
 */
public class ActWhy extends WhyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a voice launch with no prompt to wait for plays its question as a launch from the grid does
		if (getIntent().getIntExtra(Main.INDEX, -1) < 0)
			getIntent().removeExtra(Main.VOICECMD);
		super.onCreate(savedInstanceState);
	}
}
