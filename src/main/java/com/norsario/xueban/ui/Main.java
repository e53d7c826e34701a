/*
 * Runs the home screen of a talking study companion: four grids of learning categories, a
 * bookshelf row, an hour-based greeting and continuous speech listening. Recognised text arrives
 * from the voice widget, or from ActVoice through onActivityResult, and goes to handlerMessage.
 * handlerMessage tests keywords in a fixed order and answers with bundled clips, online MP3s,
 * spoken date or time, arithmetic results, jokes or a chat fallback. The player's finish callback
 * then picks the next step from an index code, most often resuming listening. On start the screen
 * also requires a stored registration code, asks the server whether it has expired, and polls an
 * update descriptor on a worker thread that posts to a main-thread handler to show the upgrade
 * dialog.
 */
package com.norsario.xueban.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.iflytek.cloud.SpeechUtility;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.act.MipcaActivityCapture;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActChengYuMenu;
import com.norsario.xueban.act.ActTeacher;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.act.ActWhy;
import com.norsario.xueban.lib.db.DBUtils;
import com.norsario.xueban.lib.model.Book;
import com.norsario.xueban.lib.model.RegisterInfo;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.lib.view.SImageView;
import com.norsario.xueban.service.BearHelper;
import com.norsario.xueban.service.LocationService;
import com.norsario.xueban.update.DownloadService;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.TTSHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class Main extends FragmentActivity implements View.OnClickListener {
	// 分辨率
	public static final int MDPI = 1;
	/**
	 * Density buckets written to LEVEL by getDPI. HDPI, XHDPI and XXHDPI also set scale to 1.2,
	 * 1.5 and 1.8, while MDPI keeps the default scale of 1.
	 */
	public static final int HDPI = 2;
	public static final int XHDPI = 3;
	public static final int XXHDPI = 4;
	/**
	 * Intent extra key that carries one of the TYPE_* content codes below to the screen opened by
	 * startActivityByIndex.
	 */
	public static final String TYPE_SERVER = "type_server";
	/***************** 注册部分 ****************************/
	public static final String REGISTER_INFO = "register_info";
	public static final String BASE_URL = "http://api.study-bear.example:8080/app-service/XuebanServlet";
	/**
	 * Extra key for the global grid position passed to the opened screen; TYPE_TITLE carries the
	 * matching grid caption when one applies.
	 */
	public static final String INDEX = "index";
	public static final String TYPE_TITLE = "type_title";
	/**
	 * Base folder for online answer clips; playCMD appends a clip name and the .mp3 extension.
	 */
	public static final String QUESTIONS = "http://d.study-bear.example/iphone/res/XB/questions/";
	public static final int TYPE_STORY = 1;
	public static final int TYPE_SONG = 2;
	public static final int TYPE_POETRY = 3;
	public static final int TYPE_GXQIMENG = 4;
	public static final int TYPE_KNOW = 5;
	public static final int TYPE_HABIT = 6;
	public static final int TYPE_GUSHIXINSHANG = 7;
	public static final int TYPE_GXJT = 8;
	public static final int TYPE_MZGS = 9;
	public static final int TYPE_IDOMSTORY = 10;
	public static final int TYPE_CHINESE_SONG = 11;
	public static final int TYPE_ENGLISH_SONG = 12;
	/**
	 * No code 13 is defined; 14 and 15 are sent for grid positions 14 and 16.
	 */
	public static final int TYPE_YOUNAOSHIZI = 14;
	public static final int TYPE_YOUERDANCI = 15;
	/**
	 * Update descriptor fetched by checkForUpdates. parseJson reads updateMessage, url and
	 * versionCode from it and compares the package URL's host with this URL's host.
	 */
	private static final String UPDATE = "http://api.study-bear.example:8080/app-service/update/update-bear.json";
	private static final String APP_UPDATE_SERVER_URL = "app_update_server_url";
	private static final String TAG = "UpdateChecker";
	// apk下载地址
	private String apkUrl;
	/**
	 * Written together with apkUrl by parseJson on the update thread, and read by handler on the
	 * main thread when it builds the dialog.
	 */
	private String updateMessage;
	private static final String NOTICE_TYPE_KEY = "type";
	private static final int NOTICE_DIALOG = 1;
	private static final int NOTICE_NOTIFICATION = 2;
	private int mTypeOfNotice = NOTICE_DIALOG;
	/**
	 * Action of the broadcast that makes receiver rebuild the bookshelf; a long-press deletion
	 * sends it.
	 */
	public static String BOOK_BROADCAST = "book_broadcast";
	// 算术
	private static final String ADD = "+";
	/**
	 * Operator symbols searched for in recognised text. handlerMessage tests them in the order +,
	 * -, ×, ÷, and arithmetic applies only the one chosen.
	 */
	private static final String SUBTRACT = "-";
	private static final String DIVIDE = "÷";
	private static final String MULTIPLY = "×";
	ImageView AnimMageView;
	/**
	 * Set to true in onDestroy; no code in this class resets it.
	 */
	public static boolean destroy = false;
	/**
	 * 屏幕密度和分辨率
	 */
	private int width;
	private int height;
	/**
	 * Icon size multiplier set by getDPI. GridAdapter draws each icon 100 × scale pixels square,
	 * for example 150 pixels on an XHDPI screen.
	 */
	private float scale = 1;
	private SharedPreferences mSharedPreferences;
	/**
	 * Registration code loaded by checkRegister and sent to the server by checkOverdue.
	 */
	private String mNumber;
	/********************** UI *************************/
	private GridView mGrid;// 早教
	private GridView mGrid1;// 少年
	private GridView mGrid2;// 百科
	private GridView mGrid3;// 管理
	/**
	 * Captions for the four grids. Each array must line up index for index with img, img1, img2
	 * and img3, and startActivityByIndex reads the first three of them by global position.
	 */
	private String[] mTitle = { "看图学习", "故事", "童谣", "唐诗", "国学", "好习惯" };
	private String[] mTitle1 = { "古诗", "诸子百家", "名著", "成语", "歌曲", "脑筋急转弯" };
	private String[] mTitle2 = { "成语接龙", "十万个为什么", "右脑识字", "百问百答", "幼儿单词" };
	private String[] mTitle3 = { "小熊管家", "小熊老师","小熊翻译"};
	private int[] img = { R.drawable.xueban_grid_item4_selector,
			R.drawable.xueban_grid_item_selector,
			R.drawable.xueban_grid_item1_selector,
			R.drawable.xueban_grid_item2_selector,
			R.drawable.xueban_grid_item3_selector,
			R.drawable.xueban_grid_item5_selector };
	private int[] img1 = { R.drawable.xueban_grid_item6_selector,
			R.drawable.xueban_grid_item7_selector,
			R.drawable.xueban_grid_item8_selector,
			R.drawable.xueban_grid_item9_selector,
			R.drawable.xueban_grid_item10_selector,
			R.drawable.njjzw };
	private int[] img2 = { R.drawable.cyly_ico, R.drawable.why,
			R.drawable.shizi, R.drawable.bwbd_ico,
			R.drawable.word_ico };
	private int[] img3 = { R.drawable.manager_icon, R.drawable.ico_teacher,R.drawable.icon_english };
	private LinearLayout book_container;
	private DBUtils db;
	/*************************** Feature **********************************/
	private XuebanPlayer mPlayer;// 播放器
	/**
	 * Index of the last joke played, which laught(true) reuses to replay it; it starts at 0.
	 */
	private int lastIndex;// 记录笑话的上次index
	private TTSHelper mTts;// 合成器
	/**
	 * Holds the background thread that checks for updates.
	 */
	private Thread mThread;

	private BearHelper mBearHelper;
	/** 飞音按钮 **/
	private IfeyVoiceWidget ifeyBtn;

	public LocationService locationService;

	private static String mCity;

	/**
	 * Creates the speech synthesiser and the helper that speaks weather, date and time;
	 * handlerMessage needs both. When the weather report ends, an error plays item 1 and success
	 * resumes listening.
	 */
	private void initLBS() {
		mTts = new TTSHelper(this);
		mBearHelper = new BearHelper(this, mTts);
		mBearHelper.setOnWeatherFinish(new BearHelper.OnWeatherFinish() {
			@Override
			public void onFinish(boolean error) {
				if (error) {
					mPlayer.playItem(1);
				} else {
					ifeyBtn.start();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_xueban_main);
		SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
		// Preferences named after the package hold the registration code that checkRegister reads.
		mSharedPreferences = getSharedPreferences(getPackageName(), 0);
		// The player is created before the registration check because the finish listener below is
		// attached on both paths.
		mPlayer = new XuebanPlayer(this);
		// With no stored code the screen hands over to registration and finishes. mTts, db and the
		// grids then stay unset, which is why onDestroy checks mTts for null.
		if (!checkRegister()) {
			startActivity(new Intent(this, RegisterActivity.class));
			finish();
		} else {
			// initLBS runs first because welcome and the voice handling rely on mTts and the
			// helper. getDPI runs before initWidget so the adapters size their icons with the
			// final scale, and db must exist before initWidget fills the shelf.
			initLBS();
			db = new DBUtils(this);
			getDPI();
			initWidget();
			welcome();
			// 检查更新
			checkForUpdates(UPDATE);
			// 检查注册
			checkOverdue();
		}
		// The finish index picks the follow-up: below zero restarts the laugh loop, 12 opens the
		// idiom-chain menu, 99 opens the bookshelf, and 1000 or 1 resume listening. These match
		// the codes passed elsewhere in this class: 1000 after the greeting and the chat prompt,
		// 99 after the textbook reply, 1 after most spoken answers and 12 for the idiom-chain
		// item.
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
			@Override
			public void onFinish(int index, boolean right) {
				if (index < 0) {
					mPlayer.setAlive(true);
					XuebanPlayer.playLaugh = true;
					mPlayer.start();
				} else {
					if (index == 12) {
						Intent intent = new Intent();
						// 百科成语接龙
						intent.setClass(Main.this, ActChengYuMenu.class);
						startActivity(intent);
					} else if (index == 99) {
						startBookMenu();
					} else if (index == 1000) {
						ifeyBtn.start();
					} else if (index == 1
							|| index == -1) {
						ifeyBtn.start();
					}
				}
			}
		});
		// Registered on both paths, which matches the unconditional unregister in onDestroy.
		registerReceiver(receiver, new IntentFilter(BOOK_BROADCAST));
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		initIfey();
		ifeyBtn.registerKeyEventReceiver();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A relaunch carrying VOICECMD=true plays the prompt clip with finish code 1000, so
		// listening resumes when the clip ends.
		boolean chat = intent.getBooleanExtra(VOICECMD, false);
		if (chat) {
			mPlayer.playById(R.raw.fhzjmts, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ActVoice, started from the record button, returns the recognised text under "key"; a
		// result without data does nothing.
		if (data != null) {
			handlerMessage(data.getStringExtra("key"));
		}
	}

	public static String VOICECMD = "voicecmd";

	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String actResult) {
				System.out.println("==Main:onReceiverMessage==" + actResult);
				if (!Tools.isEmpty(actResult)) {
					// 识别成同音词时按“成语”处理
					if ("陈宇".equals(actResult) || "程宇".equals(actResult)
							|| "陈玉".equals(actResult) || "程玉".equals(actResult)
							|| "陈雨".equals(actResult)) {
						actResult = "成语";
					}
					// One-character results are ignored unless they contain 再. A bare 再 therefore
					// gets through, matches no 再…一个 rule, and falls through to keyword lookup or
					// chat.
					if (actResult.length() >= 2||actResult.contains("再")) {
						handlerMessage(actResult);
					}
				}
			}
			@Override
			public void onStateChanged(boolean recording) {
				// Starting a recording silences both the player and the synthesiser so playback
				// does not overlap what is being recorded.
				if (recording) {
					mPlayer.stop();
					mTts.stop();
				}
			}
		}, null);
	}

	/**
	 * 检查更新
	 * 
	 * @param url
	 *            接口地址
	 */
	private void checkForUpdates(final String url) {
		// The request runs off the main thread; parseJson hands any result back through handler.
		mThread = new Thread() {
			@Override
			public void run() {
				String json = sendPost(url);
				if (json != null) {
					parseJson(json);
				} else {
					Log.e(TAG, "can't get app update json");
				}
			};
		};
		mThread.start();
	}

	@Override
	protected void onRestart() {
		// Listening restarts whenever the activity returns from being stopped, for example after a
		// category screen closes.
		ifeyBtn.start();
		super.onRestart();
	}

	/**
	 * 向url地址发起post请求，获取返回的json内容
	 * 
	 * @param urlStr
	 * @return
	 */
	protected String sendPost(String urlStr) {
		// Sends a POST with no body and returns the whole response text with its line breaks
		// removed, or null if any step throws; checkForUpdates treats null as no update.
		HttpURLConnection uRLConnection = null;
		InputStream is = null;
		BufferedReader buffer = null;
		String result = null;
		try {
			URL url = new URL(urlStr);
			uRLConnection = (HttpURLConnection) url.openConnection();
			uRLConnection.setDoInput(true);
			uRLConnection.setDoOutput(true);
			uRLConnection.setRequestMethod("POST");
			uRLConnection.setUseCaches(false);
			// Connecting and reading each give up after 10 seconds, which ends in the catch and a
			// null result.
			uRLConnection.setConnectTimeout(10 * 1000);
			uRLConnection.setReadTimeout(10 * 1000);
			uRLConnection.setInstanceFollowRedirects(false);
			uRLConnection.setRequestProperty("Connection", "Keep-Alive");
			uRLConnection.setRequestProperty("Charset", "UTF-8");
			uRLConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
			uRLConnection.setRequestProperty("Content-Type", "application/json");
			uRLConnection.connect();
			is = uRLConnection.getInputStream();
			// Gzip bodies are unwrapped; any other encoding, deflate included, is read as is.
			String content_encode = uRLConnection.getContentEncoding();
			if (content_encode != null && !"".equals(content_encode)) {
				if (content_encode.equals("gzip")) {
					is = new GZIPInputStream(is);
				}
			}
			// InputStreamReader without a charset decodes with the platform default.
			buffer = new BufferedReader(new InputStreamReader(is));
			StringBuilder strBuilder = new StringBuilder();
			String line;
			// readLine strips line terminators, so a multi-line JSON body is joined into one line,
			// which JSONObject still parses.
			while ((line = buffer.readLine()) != null) {
				strBuilder.append(line);
			}
			result = strBuilder.toString();
		} catch (Exception e) {
			Log.e(TAG, "http post error", e);
		} finally {
			// The reader, the stream and the connection are released in that order, each only if
			// it was opened.
			if (buffer != null) {
				try {
					buffer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (uRLConnection != null) {
				uRLConnection.disconnect();
			}
		}
		return result;
	}

	/**
	 * 对比版本号
	 * 
	 * @param json
	 *            更新接口返回的json
	 */
	private void parseJson(String json) {
		// Runs on the update thread. A missing updateMessage, url or versionCode throws
		// JSONException and shows nothing. A package URL with no host fails the host comparison
		// and also stops here.
		try {
			JSONObject obj = new JSONObject(json);
			updateMessage = obj.getString("updateMessage");
			apkUrl = obj.getString("url");
			// The package is fetched only from the update server's own host.
			if (!Uri.parse(UPDATE).getHost().equals(Uri.parse(apkUrl).getHost()))
				return;
			// Only a strictly higher versionCode shows the dialog: server 12 against installed 11
			// posts message 0, while 11 against 11 does nothing.
			int apkCode = obj.getInt("versionCode");
			int versionCode = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			if (apkCode > versionCode) {
				handler.sendEmptyMessage(0);
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (JSONException e) {
			Log.e(TAG, "parse json error", e);
		}
	}

	/**
	 * Created on the main thread together with the activity, so the message posted from the update
	 * thread is handled there, where the dialog can be shown; the message content is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			showD(updateMessage, apkUrl);
		};
	};

	/**
	 * 显示升级通知 (Notification)
	 * 
	 * @param content
	 *            通知内容
	 * @param apkUrl
	 *            apk下载地址
	 */
	public void showNotification(String content, String apkUrl) {
		// Builds a tappable notice whose PendingIntent starts DownloadService with the package
		// URL. FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request
		// code 0, and notify id 0 replaces any earlier notice.
		Intent myIntent = new Intent(this, DownloadService.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myIntent.putExtra("url", apkUrl);
		// 定义一个PendingIntent，点击Notification后启动下载服务
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		int smallIcon = getApplicationInfo().icon;
		// 使用NotificationCompat.Builder来创建Notification
		Notification noti = new NotificationCompat.Builder(this)
				.setTicker(getString(R.string.newUpdateAvailable))
				.setContentTitle(getString(R.string.newUpdateAvailable))
				.setContentText(content).setSmallIcon(smallIcon)
				.setContentIntent(pendingIntent).build();
		// Assigning the field replaces any flags the builder set, leaving auto-cancel so a tap
		// dismisses the notice.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 将Notification传递给NotificationManager
		notificationManager.notify(0, noti);
	}

	/**
	 * 显示升级dialog
	 */
	private void showD(String msg, final String url) {
		// Shown on the main thread through handler. The positive button starts the download before
		// dismissing; the negative button only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.newUpdateAvailable);
		builder.setMessage(msg)
				.setPositiveButton(R.string.dialogPositiveButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								goToDownload(url);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialogNegativeButton,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * 下载
	 */
	private void goToDownload(String url) {
		// DownloadService reads the package URL from the "url" extra, the same key that
		// showNotification uses.
		Intent intent = new Intent(this, DownloadService.class);
		intent.putExtra("url", url);
		startService(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void welcome() {
		// Picks a greeting by hour on a background thread and plays it with finish code 1000, so
		// listening starts when it ends. For example, 13:00 falls in 11–13 and plays the noon
		// clip, while 23:00 or 03:00 take the late-night clip. The five ranges cover all 24 hours,
		// so kaiji only serves as the initial value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int resId = R.raw.kaiji;
				Calendar c = Calendar.getInstance();
				int time = c.get(Calendar.HOUR_OF_DAY);
				if (time >= 5 && time < 11) {
					// 5—10 早上好
					resId = R.raw.zaoshanghao;
				} else if (time >= 11 && time < 14) {
					// 11—14 中午好
					resId = R.raw.zhongwuhao;
				} else if (time >= 14 && time < 18) {
					// 14—18 下午好
					resId = R.raw.xiawuhao;
				} else if (time >= 18 && time < 22) {
					// 18—22 晚上好
					resId = R.raw.wanshanghao;
				} else if (time >= 22 || time < 5) {
					// 22—5 深夜好
					resId = R.raw.shenye;
				}
				mPlayer.playById(resId, 1000);
			}
		}).start();

	}

	/**
	 * 注册码
	 */
	private boolean checkRegister() {
		// Only the presence of a code is checked here; checkOverdue asks the server about expiry.
		mNumber = mSharedPreferences.getString(REGISTER_INFO, null);
		if (TextUtils.isEmpty(mNumber)) {
			return false;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroy = true;
		ifeyBtn.destroy();
		mPlayer.stop();
		// Pairs with the registerReceiver in onCreate, which runs whether or not registration
		// passed.
		unregisterReceiver(receiver);
		// mTts is null when onCreate took the registration path.
		if (mTts != null) {
			mTts.destroy();
		}
	}

	/**
	 * 播放在线资源
	 * 
	 */
	private void playCMD(String path) {
		// Plays a named clip from the QUESTIONS folder as item 1; playCMD("kaixin") fetches
		// QUESTIONS + kaixin.mp3.
		mPlayer.playOnline(1, QUESTIONS + path + ".mp3",
				false);
	}

	private void handlerMessage(String key) {
		// Listening, speech and playback are all stopped before answering. The rules are tested
		// top to bottom and the first substring match wins, so order matters: 不高兴 hits the mood
		// rule before the 高兴 rule, and 再见 is taken by the farewell rule before the 再…一个 joke rule.
		ifeyBtn.stop();
		mTts.stop();
		mPlayer.stop();
		//成语接龙
		String s = key.replace("成语接龙", "接龙");

		if (s.contains("接龙")) {
			// Item 12 is the code that the finish listener turns into the idiom-chain menu.
			mPlayer.playItem(12, true);
		} else if (s.contains("名字") || s.contains("叫什么")) {
			// 名字
			mPlayer.playById(R.raw.wenmingzi,1);
		} else if (s.contains("多少岁") || s.contains("几岁") || s.contains("年龄")
				|| s.contains("年纪") || s.contains("多大")) {
			// 问年龄
			mPlayer.playById(R.raw.wennianling,1);
		} else if (s.contains("做什么")) {
			// Bundled answers pass finish code 1, which the finish listener turns back into
			// listening.
			mPlayer.playById(R.raw.wenhuizuoshenme,1);
		} else if (s.contains("优点") || s.contains("长处") || s.contains("特长")) {
			mPlayer.playById(R.raw.wenyoudian,1);
		} else if (s.contains("缺点")) {
			mPlayer.playById(R.raw.wenhuidawenti,1);
		} else if (s.contains("洗澡")) {
			mPlayer.playById(R.raw.wenxizao,1);
		} else if (s.contains("卫生") || s.contains("干净")) {
			mPlayer.playById(R.raw.wenjiangwensheng,1);
		} else if (s.contains("爱心") || s.contains("关心")) {
			mPlayer.playById(R.raw.wenaixin,1);
		} else if (s.contains("吃饭")) {
			mPlayer.playById(R.raw.wenchifan,1);
		} else if (s.contains("刷牙")) {
			mPlayer.playById(R.raw.wenshuaya,1);
		} else if (s.contains("睡觉")) {
			mPlayer.playById(R.raw.wenshuijiao,1);
		} else if (s.contains("玩具")) {
			mPlayer.playById(R.raw.wenwanju,1);
		} else if (s.contains("幼儿园")) {
			mPlayer.playById(R.raw.wenshangyoueryuan,1);
		} else if (s.contains("摇头")) {
			mPlayer.playById(R.raw.wenbuyaotou,1);
		} else if (s.contains("你好")) {
			mPlayer.playById(R.raw.wenshishui06,1);
		} else if (s.contains("我叫") || s.contains("我是") || s.contains("我名字")) {
			mPlayer.playById(R.raw.wenzuoshiqing07,1);
		} else if (s.contains("早上好")) {
			mPlayer.playById(R.raw.wenyaobuyaoshangxue08,1);
		} else if (s.contains("要呀") || s.contains("上学")) {
			mPlayer.playById(R.raw.tixingshangxue09,1);
		} else if (s.contains("谢谢")) {
			mPlayer.playById(R.raw.buyongxie10,1);
		} else if (s.contains("不要") || s.contains("不用")) {
			mPlayer.playById(R.raw.lelexiongpeiban11,1);
		} else if (s.contains("中午好")) {
			mPlayer.playById(R.raw.tixingwushui12,1);
		} else if (s.contains("下午好")) {
			mPlayer.playById(R.raw.xiawuzuoshi13,1);
		} else if (s.contains("晚上好")) {
			mPlayer.playById(R.raw.wanshangfuxigongke14,1);
		} else if (s.contains("再见")) {
			mPlayer.playById(R.raw.shuozaijian15,1);
		} else if (s.contains("男的") || s.contains("女的")) {
			// From here on, most answers are fetched online through playCMD instead of being
			// bundled.
			playCMD("wennannv");
		} else if (s.contains("打你") || s.contains("打架") || s.contains("捶你")
				|| s.contains("捶扁")) {
			playCMD("buyaodajia");
		} else if (s.contains("爸爸")) {
			playCMD("babashishui");
		} else if (s.contains("妈妈")) {
			playCMD("mamashishui");
		} else if (s.contains("年级")) {
			playCMD("shangxue");
		} else if (s.contains("心情") || s.contains("情绪") || s.contains("不开心")
				|| s.contains("不高兴") || s.contains("生气") || s.contains("气愤")
				|| s.contains("愤怒") || s.contains("悲伤") || s.contains("伤心")
				|| s.contains("失落")) {
			playCMD("xinqinbuhao");
		} else if (s.contains("高兴") || s.contains("开心") || s.contains("愉快")) {
			playCMD("kaixin");
		} else if (s.contains("人生") || s.contains("生活") || s.contains("意义")
				|| s.contains("目标")) {
			playCMD("renshengyiyi");
		} else if (s.contains("生日")) {
			playCMD("shengrikuaile");
		} else if (s.contains("新年") || s.contains("元旦") || s.contains("春节")
				|| s.contains("目标")) {
			playCMD("xinnianhao");
		} else if (s.contains("中秋") || s.contains("中秋节")) {
			playCMD("zhongqiujiekuaile");
		} else if (s.contains("国庆") || s.contains("国庆节")) {
			playCMD("guoqingjiekuaile");
		} else if (s.contains("圣诞") || s.contains("圣诞节") || s.contains("平安夜")) {
			playCMD("shengdankuaile");
		} else if (s.contains("六一") || s.contains("儿童节")) {
			playCMD("luiyijiekuaile");
		} else if (s.contains("端午")) {
			playCMD("duanwujie");
		} else if (s.contains("教师节")) {
			playCMD("jiaoshijie");
		} else if (s.contains("帅") || s.contains("英俊")) {
			playCMD("chengzansuan");
		} else if (s.contains("长得美") || s.contains("美丽") || s.contains("迷人")
				|| s.contains("好看")) {
			playCMD("chengzanmeili");
		} else if (s.contains("老板") || s.contains("经理") || s.contains("董事长")
				|| s.contains("厂长") || s.contains("总裁")) {
			playCMD("laobanhao");
		} else if (s.contains("小姐") || s.contains("女士") || s.contains("姐姐")
				|| s.contains("大姐") || s.contains("女孩")) {
			playCMD("jiejiehao");
		} else if (s.contains("校长") || s.contains("园长") || s.contains("主任")
				|| s.contains("教授")) {
			playCMD("laoshihao");
		} else if (s.contains("先生") || s.contains("哥哥") || s.contains("大哥")
				|| s.contains("男孩")) {
			playCMD("gegehao");
		} else if (s.contains("妹妹") || s.contains("小妹")) {
			playCMD("meimeihao");
		} else if (s.contains("弟弟") || s.contains("小弟")) {
			playCMD("didihao");
		} else if (s.contains("爷爷") || s.contains("外公") || s.contains("大爷")) {
			playCMD("yeyehao");
		} else if (s.contains("奶奶") || s.contains("外婆")) {
			playCMD("nainaihao");
		} else if (s.contains("阿姨") || s.contains("姨妈")) {
			playCMD("ayihao");
		} else if (s.contains("我操") || s.contains("傻逼") || s.contains("神经病")
				|| s.contains("笨蛋") || s.contains("你妹的") || s.contains("他妈的")) {
			playCMD("bujiangzhanghua");
		} else if (s.contains("日期") || s.contains("多少号")) {
			// 小熊说日期
			mBearHelper.sayDate();
		} else if (s.contains("元宵")) {
			playCMD("yuanxiaojie");
		} else if (s.contains("清明")) {
			playCMD("qingmingjie");
		} else if (s.contains("情人节")) {
			playCMD("qingrenjie");
		} else if (s.contains("父亲节")) {
			playCMD("fuqinjie");
		} else if (s.contains("母亲节")) {
			playCMD("muqinjie");
		} else if (s.contains("冬至")) {
			playCMD("dongzhijie");
		} else if (s.contains("重阳节")) {
			playCMD("chongyangjie");
		} else if (s.contains("毕业")) {
			playCMD("biye");
		} else if (s.contains("三八") || s.contains("妇女节")) {
			playCMD("sanbajie");
		} else if (s.contains("五一") || s.contains("劳动节")) {
			playCMD("wuyijie");
		} else if (s.contains("五一") || s.contains("劳动节")) {
			playCMD("wuyijie");
		} else if (s.contains("喝水") || s.contains("喝茶") || s.contains("一杯水")
				|| s.contains("饮料")) {
			// The rules from here to the 不会动 rule each play one numbered pgjy clip for their
			// topic.
			playCMD("pgjy01");
		} else if (s.contains("作业") || s.contains("复习") || s.contains("功课")) {
			playCMD("pgjy02");
		} else if (s.contains("成绩不好") || s.contains("不及格")
				|| s.contains("不理想") || s.contains("糟糕")) {
			playCMD("pgjy03");
		} else if (s.contains("不想上学") || s.contains("不想读书")
				|| s.contains("不想读书") || s.contains("不想学习")
				|| s.contains("讨厌上学") || s.contains("讨厌读书")
				|| s.contains("讨厌上课")) {
			playCMD("pgjy04");
		} else if (s.contains("好乖")) {
			playCMD("pgjy05");
		} else if (s.contains("聪明")) {
			playCMD("pgjy06");
		} else if (s.contains("黑")) {
			playCMD("pgjy07");
		} else if (s.contains("高分") || s.contains("好成绩")) {
			playCMD("pgjy08");
		} else if (s.contains("打瞌睡")) {
			playCMD("pgjy09");
		} else if (s.contains("痛苦")) {
			playCMD("pgjy10");
		} else if (s.contains("不喜欢")) {
			playCMD("pgjy11");
		} else if (s.contains("自卑")) {
			playCMD("pgjy12");
		} else if (s.contains("梦想") || s.contains("做梦")) {
			playCMD("pgjy13");
		} else if (s.contains("成功")) {
			playCMD("pgjy14");
		} else if (s.contains("批评")) {
			playCMD("pgjy15");
		} else if (s.contains("颜色")) {
			playCMD("pgjy16");
		} else if (s.contains("运动")) {
			playCMD("pgjy17");
		} else if (s.contains("星座")) {
			playCMD("pgjy18");
		} else if (s.contains("零食")) {
			playCMD("pgjy19");
		} else if (s.contains("血型")) {
			playCMD("pgjy20");
		} else if (s.contains("名星")) {
			playCMD("pgjy21");
		} else if (s.contains("科目")) {
			playCMD("pgjy22");
		} else if (s.contains("怎么说")) {
			playCMD("pgjy23");
		} else if (s.contains("没钱")) {
			playCMD("pgjy24");
		} else if (s.contains("连接") || s.contains("蓝牙")) {
			playCMD("pgjy25");
		} else if (s.contains("充电")) {
			playCMD("pgjy26");
		} else if (s.contains("开不了机") || s.contains("不能开机")) {
			playCMD("pgjy27");
		} else if (s.contains("用多久")) {
			playCMD("pgjy28");
		} else if (s.contains("不会动")) {
			playCMD("pgjy29");
		} else if (s.contains("几点")) {
			// 小熊说时间
			mBearHelper.sayTime();
		} else if (s.contains("笑话")) {
			// 笑话
			laught(false);
			// Overrides the alive flag that laught just set through playWithLaugh, then starts the
			// player's laugh sequence.
			mPlayer.setAlive(false);
			mPlayer.startLaugh();
		} else if ((s.contains("再") || s.contains("重新")) && s.contains("一个")) {
			// 下一个笑话
			laught(false);
			mPlayer.setAlive(false);
			mPlayer.nextLaugh();
		} else if (s.contains("一遍") || s.contains("一次")) {
			// Replays lastIndex without picking a new joke.
			laught(true);// 重播笑话
		} else if (s.contains("课本") || s.contains("书城") || s.contains("教材")) {
			// Finish code 99 makes the listener open the bookshelf once the textbook prompt ends.
			mPlayer.playById(R.raw.zhaotongbujiaocai01,99);
		} else if (s.contains("+")) {
			// 数学运算（加减乘除）
			arithmetic(s, ADD);
		} else if (s.contains("-")) {
			// Because + is tested first, a phrase containing both + and - is handled as addition
			// only.
			arithmetic(s, SUBTRACT);
		} else if (s.contains("×")) {
			arithmetic(s, MULTIPLY);
		} else if (s.contains("÷")) {
			arithmetic(s, DIVIDE);
		} else {
			// Unmatched text goes to KeyWordUtils, and only when that reports no match does it go
			// to the chat robot.
			boolean state = KeyWordUtils.handlerKeyWord(this, s);
			if (!state) {
				// 未匹配关键词时交给机器人聊天
				mBearHelper.chatToRobot(s);
			}
		}
	}

	private int getRandom() {
		Random random = new Random();
		return random.nextInt(2) + 1;
	}

	/**
	 * Speaks a computed result by fetching its clip from the arithmetic folder, so 15 plays 15.mp3
	 * and a result of -2 requests -2.mp3.
	 */
	private void playSuanshu(int res) {
		playOnlineQuestion("http://d.study-bear.example/iphone/res/XB/shuanshu/"
				+ res + ".mp3");
	}

	private void arithmetic(String key, String flag) {
		// For example, "12+3等于几" gives ["12","3"] and res = 15, so clip 15 plays. Operands fold
		// left to right, so 20-5-3 gives 12, and division truncates toward zero.
		String[] arr = grep(key, flag);
		int res = 0;
		try {
			for (int i = 0; i < arr.length; i++) {
				String str = arr[i];
				// Non-digits are dropped, so a part with no digits becomes empty and parseInt
				// throws. That, a zero divisor or an operand beyond int range lands in the catch,
				// which plays item 1 instead.
				str = str.replaceAll("[^0-9]", "");
				int num = Integer.parseInt(str);
				if (i == 0) {
					res = num;
				} else {
					if (flag.equals(ADD)) {
						res = res + num;
					} else if (flag.equals(SUBTRACT)) {
						res = res - num;
					} else if (flag.equals(MULTIPLY)) {
						res = res * num;
					} else if (flag.equals(DIVIDE)) {
						res = res / num;
					}
				}
			}
		} catch (Exception e) {
			mPlayer.playItem(1, false);
			return;
		}
		playSuanshu(res);
	}

	private String[] grep(String key, String flag) {
		// Removes ideographs in the basic CJK range, turns each operator into @ and splits on it,
		// so "3×4是多少" becomes "3×4", then "3@4", then ["3","4"]. split drops trailing empty parts,
		// but a leading operator leaves an empty first part.
		String reg = "[\u4e00-\u9fa5]";
		Pattern pat = Pattern.compile(reg);
		return pat.matcher(key).replaceAll("").replace(flag, "@")
				.split("@");
	}

	private void laught(boolean again) {
		// A new joke draws 0..410 and maps 0 to 1, giving jokes 1 to 410 with joke 1 drawn twice
		// as often.
		int index;
		if (again) {
			index = lastIndex;
		} else {
			Random random = new Random();
			index = random.nextInt(411);
			if (index == 0) {
				index = 1;
			}
		}
		if (index >= 0) {
			playOnlineQuestion("http://d.study-bear.example/iphone/res/XB/xiaohua/"
					+ index + ".mp3");
		}
		lastIndex = index;
	}

	private void playOnlineQuestion(String videoUrl) {
		playWithLaugh(videoUrl, true);
	}

	private void playWithLaugh(String videoUrl, boolean laugh) {
		// Online clips play with the player kept alive and the static playLaugh flag cleared
		// first; playOnlineQuestion passes laugh=true.
		mPlayer.setAlive(true);
		XuebanPlayer.playLaugh = false;
		mPlayer.playOnline(videoUrl, laugh);
	}

	/**
	 * 查询书籍
	 */
	private void updateBook() {
		// Rebuilds the shelf from scratch: it clears the row, adds one view per book from db item
		// 1 with its Book in the tag, then appends the add tile last. It runs at startup and from
		// receiver after each deletion.
		book_container.removeAllViews();
		ArrayList<Book> books = db.queryByItem(1);
		for (int i = 0; i < books.size(); i++) {
			Book book = books.get(i);
			View view = LayoutInflater.from(this).inflate(
					R.layout.general_book_item, null);
			SImageView image = (SImageView) view.findViewById(R.id.item_cover);
			image.setImage(book.getCover());
			TextView text = (TextView) view.findViewById(R.id.item_name);
			text.setText(book.getName());
			view.setTag(book);
			book_container.addView(view);
			// 打开
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(Main.this,
							R.anim.image);
					v.startAnimation(anim);
					// The book comes from the tag set when the view was built, so each click opens
					// the book of the tapped view.
					Book book = (Book) v.getTag();
					Intent intent = new Intent("action.book.menu");
					intent.putExtra("subject", book.getSubject());
					intent.putExtra("name", book.getName());
					intent.putExtra("id", book.getId());
					startActivity(intent);
					mPlayer.stop();
					ifeyBtn.stop();
					mTts.stop();
				}
			});
			// 删除
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Animation anim = AnimationUtils.loadAnimation(Main.this,
							R.anim.image);
					v.startAnimation(anim);
					Book book = (Book) v.getTag();
					// The view is not removed here; the broadcast makes receiver call updateBook,
					// which rebuilds the whole row.
					db.delete(book.get_id());
					sendBroadcast(new Intent(BOOK_BROADCAST));
					return true;
				}
			});
		}
		// 添加更多
		View view_add = LayoutInflater.from(this).inflate(
				R.layout.general_book_item_add, null);
		// The add tile is always the last child, after all the books.
		book_container.addView(view_add);
		view_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startBookMenu();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every branch, unknown ids included, continues to the three stop calls after the switch.
		switch (v.getId()) {
		case R.id.btn_record:
			Intent it = new Intent(Main.this, ActVoice.class);
			it.putExtra(
					"tips",
					"小朋友，快来跟乐乐熊说点什么吧！\n例如:讲故事");
			// Request code 0; the recognised text comes back through onActivityResult.
			startActivityForResult(it, 0);
			break;
		case R.id.general_more:
			startBookMenu();
			break;
		case R.id.erweima_scanner:
			Intent intent1 = new Intent();
			intent1.setClass(Main.this, MipcaActivityCapture.class);
			// Both scan buttons open the same capture screen with CLEAR_TOP, which brings back an
			// existing instance in the task instead of stacking a new one.
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			break;
		// 条形码
		case R.id.tiaoxma_scanner:
			Intent intent = new Intent();
			intent.setClass(Main.this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
		mPlayer.stop();
		ifeyBtn.stop();
		mTts.stop();
	}

	/**
	 * 书架
	 */
	private void startBookMenu() {
		// Reached from the more button, the shelf's add tile and finish code 99; all audio is
		// silenced before the implicit bookshelf action starts.
		mPlayer.stop();
		ifeyBtn.stop();
		mTts.stop();
		Intent intent = new Intent();
		intent.setAction("xueban.action.menu");
		startActivity(intent);
	}

	/**
	 * Static density bucket; it is MDPI until getDPI sets it.
	 */
	public static int LEVEL = 0;

	/**
	 * 计算得到dpi
	 * 
	 */
	private void getDPI() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density;
		width = metric.widthPixels;
		height = metric.heightPixels;
		LEVEL = MDPI;
		// For example, density 2.0 lies in (1.75, 2.25], giving XHDPI and scale 1.5. A density of
		// 0.75 or less matches no range and keeps MDPI with scale 1.
		if (density > 0.75 && density <= 1.25) {
			LEVEL = MDPI;
		} else if (density > 1.25 && density <= 1.75) {
			LEVEL = HDPI;
			System.out.println("HDPI");
		} else if (density > 1.75 && density <= 2.25) {
			LEVEL = XHDPI;
			System.out.println("XHDPI");
		} else if (density > 2.25) {
			LEVEL = XXHDPI;
		}
		if (LEVEL == XHDPI) {
			scale = 1.5f;
		} else if (LEVEL == XXHDPI) {
			scale = 1.8f;
		} else if (LEVEL == HDPI) {
			scale = 1.2f;
		}
	}

	private void startActivityByIndex(int position, boolean fromListen) {
		// position is the grid offset plus the item index: early 0–5, youth 6–11, encyclopedia
		// 12–16, manager 18–20. The class defaults to MenuActivity, or to DetailActivity with
		// VOICECMD for voice launches. The range checks replace it for 18–20, and the switch
		// replaces it again for 10–13 and 15.
		mPlayer.stop();
		mTts.stop();
		ifeyBtn.stop();
		Intent intent = new Intent();
		intent.putExtra(INDEX, position);
		if (fromListen) {
			intent.setClass(Main.this, DetailActivity.class);
			intent.putExtra(VOICECMD, true);
		} else {
			intent.setClass(Main.this, MenuActivity.class);
		}
		// Of the encyclopedia items, only 14–16 get a caption, read from mTitle2[position − 12];
		// 14 maps to mTitle2[2], 右脑识字. Positions 12 and 13 fit none of the ranges and carry no
		// TYPE_TITLE.
		if (position >= 14 && position < 18) {
			int index = position - 12;
			intent.putExtra(TYPE_TITLE, mTitle2[index]);
		} else if (position > 5 && position < 12) {
			int index = position - 6;
			intent.putExtra(TYPE_TITLE, mTitle1[index]);
		} else if (position <= 5) {
			intent.putExtra(TYPE_TITLE, mTitle[position]);
		} else if (position ==18) {
			intent.setClass(Main.this, Manager.class);
		} else if (position == 19) {
			intent.setClass(Main.this, ActTeacher.class);
		}else if (position == 20) {
			intent.setClass(Main.this, Translate.class);
		}
		// Content codes go to screens that load by type; entries that open their own activity send
		// none.
		switch (position) {
		case 0:
			// 看图学习
			intent.putExtra(TYPE_SERVER, TYPE_KNOW);
			break;
		case 1:
			// 故事
			intent.putExtra(TYPE_SERVER, TYPE_STORY);
			break;
		case 2:
			// 童谣
			intent.putExtra(TYPE_SERVER, TYPE_SONG);
			break;
		case 3:
			// 唐诗
			intent.putExtra(TYPE_SERVER, TYPE_POETRY);
			break;
		case 4:
			// 国学
			intent.putExtra(TYPE_SERVER, TYPE_GXQIMENG);

			break;
		case 5:
			// 好习惯
			intent.putExtra(TYPE_SERVER, TYPE_HABIT);
			break;
		case 6:
			// 古诗
			intent.putExtra(TYPE_SERVER, TYPE_GUSHIXINSHANG);
			break;
		case 7:
			// 诸子百家
			intent.putExtra(TYPE_SERVER, TYPE_GXJT);
			break;
		case 8:
			// 名著
			intent.putExtra(TYPE_SERVER, TYPE_MZGS);
			break;
		case 9:
			// 成语
			intent.putExtra(TYPE_SERVER, TYPE_IDOMSTORY);
			break;
		case 10:
			// 歌曲
			intent.setClass(Main.this, MenuActivity.class);
			intent.putExtra(TYPE_SERVER, TYPE_CHINESE_SONG);
			break;
		case 11:
			// 脑筋急转弯
			intent.setClass(Main.this, NaoJing.class);
			break;
		case 12:
			// 成语接龙
			intent.setClass(Main.this, ActChengYuMenu.class);
			break;
		case 13:
			// 十万个为什么
			intent.setClass(Main.this, WhyActivity.class);
			break;
		case 14:
			// 右脑识字
			intent.putExtra(TYPE_SERVER, TYPE_YOUNAOSHIZI);
			break;
		case 15:
			// 百问百答
			intent.setClass(Main.this, ActWhy.class);
			break;
		case 16:
			// 幼儿单词
			intent.putExtra(TYPE_SERVER, TYPE_YOUERDANCI);
			break;
		default:
			break;
		}
		System.out.println("intent.setClass position=" + position);
		System.out.println(intent);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void initWidget() {
		mGrid = (GridView) findViewById(R.id.grid_zaojiao);
		mGrid1 = (GridView) findViewById(R.id.grid_shaonian);
		mGrid2 = (GridView) findViewById(R.id.grid_baike);
		mGrid3 = (GridView) findViewById(R.id.grid_manager);
		mGrid.setAdapter(new GridAdapter(mTitle, img));
		mGrid1.setAdapter(new GridAdapter(mTitle1, img1));
		mGrid2.setAdapter(new GridAdapter(mTitle2, img2));
		mGrid3.setAdapter(new GridAdapter(mTitle3, img3));
		findViewById(R.id.general_more).setOnClickListener(this);
		findViewById(R.id.btn_record).setOnClickListener(this);
		findViewById(R.id.erweima_scanner).setOnClickListener(this);
		findViewById(R.id.tiaoxma_scanner).setOnClickListener(this);
		// 我的书架
		book_container = (LinearLayout) findViewById(R.id.general_book_container);
		// Offsets 0, 6, 12 and 18 turn each grid's item index into a global position for
		// startActivityByIndex, so they must stay consistent with the lengths of the title arrays.
		mGrid.setOnItemClickListener(new ItemClick(0));
		mGrid1.setOnItemClickListener(new ItemClick(6));
		mGrid2.setOnItemClickListener(new ItemClick(12));
		mGrid3.setOnItemClickListener(new ItemClick(18));
		// The shelf is filled here, so db must already exist.
		updateBook();
	}

	/**
	 * Adds its grid's offset to the tapped item index; launches from here always pass fromListen
	 * as false.
	 */
	class ItemClick implements AdapterView.OnItemClickListener {
		private int pos;

		public ItemClick(int pos) {
			this.pos = pos;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			startActivityByIndex(pos + position, false);
		}
	}

	/**
	 * Caches the caption view in a recycled cell's tag.
	 */
	class ViewHolder {
		private TextView tv;
	}

	/**
	 * The count comes from arr, so img must be at least as long. Each getView call sets the
	 * caption and icon again because a recycled cell may have shown another item.
	 */
	class GridAdapter extends BaseAdapter {
		String[] arr;
		int[] img;

		public GridAdapter(String[] arr, int[] img) {
			this.arr = arr;
			this.img = img;
		}

		@Override
		public int getCount() {
			return arr.length;
		}

		@Override
		public Object getItem(int position) {
			return arr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.grid_item_xueban, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.main_grid_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(arr[position]);
			Drawable drawable = getResources().getDrawable(img[position]);
			// setCompoundDrawables draws only with bounds set; scale 1.2 gives a 120×120 pixel
			// icon.
			drawable.setBounds(0, 0, (int) (100 * scale), (int) (100 * scale));
			holder.tv.setCompoundDrawables(null, drawable, null, null);
			return convertView;
		}
	}

	/**
	 * Registered in onCreate for BOOK_BROADCAST only; the action check guards the refresh all the
	 * same.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BOOK_BROADCAST)) {
				updateBook();
			}
		}
	};

	// ##############################################################################
	// ######################检测注册码是否过期#######################
	// ##############################################################################
	AsyncHttpResponseHandler checkHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// Only a 200 with a non-empty body is parsed. Error code 3 means the code has expired
			// and sends the user back to registration; any other code leaves the screen as it is.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				System.out.println("checkHandler= " + content);
				Gson gson = new Gson();
				RegisterInfo info = gson.fromJson(content, RegisterInfo.class);
				int state = info.getErrorCode();
				switch (state) {
				// 过期
				case 3:
					Tools.showToastShort(Main.this, "注册码已过期！");
					startActivity(new Intent(Main.this, RegisterActivity.class));
					finish();
					break;
				default:
					break;
				}
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
		}
	};

	/**
	 * 检测注册码是否已过期
	 * 
	 */
	private void checkOverdue() {
		// Sends the stored code and the telephony device id as query parameters with check=true,
		// and the response goes to checkHandler; reading the device id needs the phone-state
		// permission.
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String DEVICE_ID = tm.getDeviceId();
		BaseHttp.client().get(
				"http://api.study-bear.example:8080/app-service/BearServlet?number=" + mNumber + "&device=" + DEVICE_ID
						+ "&check=true", checkHandler);
	}
}
