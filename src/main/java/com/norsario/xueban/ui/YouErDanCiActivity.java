package com.norsario.xueban.ui;

import android.os.Bundle;

/**
 * 幼儿单词
 */
public class YouErDanCiActivity extends DetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a voice launch brings no type: this screen's items are type 15
		if (getIntent().getIntExtra("type_server", -1) == -1)
			getIntent().putExtra("type_server", 15);
		super.onCreate(savedInstanceState);
	}
}
