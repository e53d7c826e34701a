package com.norsario.xueban.ui;

import android.os.Bundle;

/**
 * 右脑识字
 */
public class YouNaoSZActivity extends DetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a voice launch brings no type: this screen's items are type 14
		if (getIntent().getIntExtra(Main.TYPE_SERVER, -1) == -1)
			getIntent().putExtra(Main.TYPE_SERVER, Main.TYPE_YOUNAOSHIZI);
		super.onCreate(savedInstanceState);
	}
}
