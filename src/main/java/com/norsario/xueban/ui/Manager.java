/*
 * Runs a voice loop: the widget listens, recognized text is answered with a streamed audio clip,
 * and the player's finish callback starts listening again. On launch, item 15 plays first when the
 * intent asks for a voice command; otherwise listening starts at once.
 */
package com.norsario.xueban.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsario.xueban.R;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.Random;

public class Manager extends Activity {

	private IfeyVoiceWidget ifeyBtn;
	private XuebanPlayer mPlayer;
	private boolean voiceCmd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_manager);
		mPlayer = new XuebanPlayer(this);
		findViewById(R.id.xueban_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

			@Override
			public void onFinish(int index, boolean right) {
				ifeyBtn.start();
				
			}
		});
		ifeyBtn=(IfeyVoiceWidget) findViewById(R.id.voice);
		initIfey();
		ifeyBtn.registerKeyEventReceiver();
		
		Intent intent=getIntent();
		voiceCmd=intent.getBooleanExtra(Main.VOICECMD, false);
		if(voiceCmd){
			mPlayer.playItem(15, voiceCmd);
		}else{
			ifeyBtn.start();
		}
		
	}
	private void initIfey(){
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			
			@Override
			public void onStateChanged(boolean isRecording) {
				// Stopping playback when recording begins keeps a clip from playing over the
				// child's speech.
				if(isRecording){
					mPlayer.stop();
				}
			}
			
			@Override
			public void onReceiverMessage(String msg) {
				// KeyWordUtils gets the first chance at the text; the local phrase checks run only
				// when it returns false.
				boolean state=KeyWordUtils.handlerKeyWord(Manager.this, msg);
				if(!state){
					handlerMessage(msg);
				}
				
			}
		}, null);
	}
	
	/**
	 * Branches are tried in order and the first match wins. Unmatched text restarts listening, so
	 * the loop never stalls.
	 */
	private void handlerMessage(String key){
		if (key.contains("起床") || key.contains("叫醒")) {
			playCMD(getRandom("jiaoqichuang"));
		} else if (key.contains("吃饭") || key.contains("挑食")) {
			playCMD(getRandom("jiaochifan"));
		} else if (key.contains("洗澡") || key.contains("冲凉")) {
			playCMD(getRandom("jiaoxizhao"));
		}  else if (key.contains("吃药")) {
			playCMD(getRandom("jiaochiyao"));
		}  else if (key.contains("打针") || key.contains("吊针") || key.contains("打疫苗")
				|| key.contains("注射")) {
			playCMD(getRandom("jiaodazhen"));
		} else if (key.contains("电视")) {
			playCMD(getRandom("jiaobukandianshi"));
		} else if (key.contains("游戏") || key.contains("打怪兽")) {
			playCMD(getRandom("jiaobuwanyouxi"));
		} else if (key.contains("睡觉") || key.contains("午睡") || key.contains("休息")) {
			playCMD(getRandom("jiaoshuijiao"));
		} else {
			ifeyBtn.start();
		}
	}
	
	private String getRandom(String cmd){
		// nextInt(2)+1 yields 1 or 2, so "jiaochifan" becomes "jiaochifan1" or "jiaochifan2".
		int index=new Random().nextInt(2)+1;
		return cmd + index;
	}
	
	private void playCMD(String path){
		// Listening stops before the clip plays; the finish listener resumes it afterwards.
		ifeyBtn.stop();
		mPlayer.playOnline(1, "http://d.media-host.example/iphone/res/XB/questions/"+path+".mp3", false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlayer.stop();
		ifeyBtn.destroy();
	}
}
