package com.norsario.xueban.ui;

import android.os.Bundle;

/**
 * 右脑识字
 */
public class YouNaoSZActivity extends DetailActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// a voice launch brings no type: this screen's items are type 14
		if (getIntent().getIntExtra("type_server", -1) == -1)
			getIntent().putExtra("type_server", 14);
		super.onCreate(savedInstanceState);
	}
}
