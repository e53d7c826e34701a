package com.norsario.xueban.ui;

import android.os.Bundle;

/**
 * 幼儿单词
 */
public class YouErDanCiActivity extends DetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a voice launch brings no type: this screen's items are type 15
		if (getIntent().getIntExtra(Main.TYPE_SERVER, -1) == -1)
			getIntent().putExtra(Main.TYPE_SERVER, Main.TYPE_YOUERDANCI);
		super.onCreate(savedInstanceState);
	}
}
