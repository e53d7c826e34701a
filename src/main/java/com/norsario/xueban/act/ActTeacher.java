/*
 * Shows a fixed layout whose only behaviour is a back button that finishes the activity, wired
 * here in code.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.norsario.xueban.R;

/**
 * 小熊老师
 */
public class ActTeacher extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teacher);
		findViewById(R.id.xueban_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
}
