/*
 * Voice input screen: shows the "tips" extra, starts recognition right away, and returns
 * recognized text to the caller as the "key" extra with RESULT_OK, then finishes.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.norsario.xueban.R;
import com.norsario.xueban.view.IfeyVoiceWidget;

/**
 * 语音输入：识别的文字以 "key" 返回
 */
public class ActVoice extends Activity {
	private IfeyVoiceWidget ifeyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_voice);
		((TextView) findViewById(R.id.tips)).setText(getIntent().getStringExtra("tips"));
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		// A recognized message ends the activity at once; recording state changes are ignored.
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String msg) {
				Intent data = new Intent();
				data.putExtra("key", msg);
				setResult(RESULT_OK, data);
				finish();
			}

			@Override
			public void onStateChanged(boolean isRecording) {
			}
		}, null);
		ifeyBtn.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The widget is destroyed on every exit, including the back key, which leaves the result
		// as RESULT_CANCELED.
		ifeyBtn.destroy();
	}
}
