/*
 * Shows one content item of the kind chosen by the type extra, such as a story, an idiom story, a
 * knowledge card or a text piece, with its audio, images and text, and lets the user move between
 * items by buttons or by speech. onCreate reads the extras, builds the views in init, then always
 * requests the full item list (LOADMENU) and, unless started by a voice command, the chosen item
 * (LOADCONTENT). HttpHandler.onSuccess parses both replies: the list fills beans or idoms,
 * mVoiceMap and mCurrentIndex, and an item fills image paths, text and playback. mCurrentIndex
 * points into idoms for TYPE_IDOMSTORY and into beans otherwise, and onPrevious, onNext,
 * loadRandom and handlerMessage all move it. Spoken text from the widget or from ActVoice first
 * goes through KeyWordUtils; only text it does not handle reaches handlerMessage.
 */
package com.norsario.xueban.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.norsario.scanner.utils.BitmapCache;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.entity.ContentItem;
import com.norsario.xueban.lib.model.IdomStory;
import com.norsario.xueban.lib.model.XuebanBean;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.model.XuebanMenu;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.lib.view.PlayView;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class DetailActivity<T> extends Activity implements View.OnClickListener,
		PlayView.OnPlayListener, PlayView.OnEnventListener {
	/**
	 * Prefix joined to the relative voice, image and text paths the server returns, so a voice
	 * path "a/b.mp3" is requested as RES_BASE_URL + "a/b.mp3".
	 */
	public final static String RES_BASE_URL = "http://res.example/iphone/res/XB/";
	/**
	 * Index passed to playById for the not-found prompts; the player's finish listener sees it and
	 * loads a random item instead of starting the PlayView.
	 */
	public static int NOTFOUND = 1001;
	/**
	 * Request kinds that HttpHandler.onSuccess switches on: the whole list, one item, and a plain
	 * text body.
	 */
	private static final int LOADMENU = 10;
	private static final int LOADCONTENT = 11;
	private static final int LOADSTRING = 12;
	/**
	 * Values for knowType, set in init from knowName or in loadRandom; they choose the title shown
	 * and which spoken questions are answered.
	 */
	private static int type_state = 1;
	private static int type_flag = 2;
	private static int type_word = 3;
	/**
	 * Id of the managed loading dialog, shown before each request and removed in onSuccess,
	 * onFailure or the player's finish callback.
	 */
	private static final int DIALOG_LONDING = 1;
	PlayView pv;
	private TextView mContentName, mTextView;
	private ListView mListView;
	private Adapter mAdapter;
	private List<String> imagePaths;
	private int mContentId = 1;
	/**
	 * Position of the loaded item in idoms or beans; it starts at 0 and is only changed where a
	 * lookup or move succeeds.
	 */
	private int mCurrentIndex;
	private int type, knowType, width;
	private List<XuebanBean> beans;
	private String knowName;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	/**
	 * mVoicePath is the current item's relative voice path, whose folder also holds a story's
	 * numbered images; mCurrentURL is the full voice URL replayed for "这是" or "再说".
	 */
	private String mVoicePath, mCurrentURL;
	private List<IdomStory> idoms;
	private XuebanPlayer mPlayer;
	private List<ContentItem> mContentItems;
	/**
	 * Item name to id, filled from the list reply; spoken text must equal a name exactly to match,
	 * and a repeated name keeps the last id.
	 */
	private Map<String, Integer> mVoiceMap;
	/**
	 * voiceCmd marks a voice start; remove keeps the loading dialog open through onSuccess until
	 * the player's finish callback closes it; voiceFinish is handed to the PlayView before each
	 * playback.
	 */
	private boolean voiceCmd = false;
	private boolean voiceFinish = false;
	private boolean remove = false;
	private IfeyVoiceWidget ifeyBtn;
	private List<String> mVoices;
	/**
	 * Country answer URLs split from one item's voice field; handlerMessage reads indexes 0 to 4,
	 * so all five questions need five entries.
	 */
	private List<String> mStateVoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_story_detail);
		// One Volley queue for this screen, stopped in onDestroy; decoded images are kept in
		// BitmapCache.
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		Intent intent = getIntent();
		type = intent.getIntExtra(Main.TYPE_SERVER, -1);
		knowName = intent.getStringExtra(MenuActivity.KNOW_NAME);
		imagePaths = new ArrayList<String>();
		mVoiceMap = new HashMap<String, Integer>();
		mContentItems = new ArrayList<ContentItem>();
		mStateVoice = new ArrayList<String>();
		// Screen width in pixels sizes story images in Adapter, e.g. 720 gives 720 by 540.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		// init runs before the voice extras are read, so pv already exists when setVoiceCmdFinish
		// is called below.
		init();
		voiceCmd = intent.getBooleanExtra(Main.VOICECMD, false);
		remove = voiceCmd;
		voiceFinish = !voiceCmd;
		pv.setVoiceCmdFinish(voiceFinish);
		mContentId = intent.getIntExtra(MenuActivity.RES_ID, 1);
		int pos = intent.getIntExtra(Main.INDEX, -1);
		// The list is always requested; the item only on a normal start, because on a voice start
		// the list reply calls loadRandom, which loads one.
		loadMenu();
		if (!voiceCmd)
			loadData(mContentId);

		mPlayer = new XuebanPlayer(this);
		// A not-found prompt leads to a random item; any other finished clip marks the voice part
		// done and starts the PlayView. Either way the dialog held open by a voice start is
		// removed once and remove is cleared.
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

			@Override
			public void onFinish(int index, boolean right) {
				if (index == NOTFOUND)
					loadRandom();
				else {
					voiceFinish = true;
					pv.setVoiceCmdFinish(voiceFinish);
					pv.play();
				}
				if (remove) {
					removeDialog(DIALOG_LONDING);
				}
				remove = false;
			}
		});
		// INDEX gives the player item to play first on a voice start; -1 skips it.
		if (voiceCmd && pos >= 0)
			mPlayer.playItem(pos, voiceCmd);
	}

	/**
	 * 初始化
	 */
	private void init() {
		pv = (PlayView) findViewById(R.id.playview);
		pv.setOnPlayListener(this);
		pv.setmOnEnventListener(this);
		// Only idiom stories use single mode; knowledge cards also turn off looping and use state
		// mode.
		if (type == Main.TYPE_IDOMSTORY) {
			pv.setSigle(true);
		} else
			pv.setSigle(false);
		if (type == Main.TYPE_KNOW) {
			pv.setLoop(false);
			pv.setState(true);
		}
		findViewById(R.id.xueban_btn_back).setOnClickListener(this);
		findViewById(R.id.btn_record).setOnClickListener(this);
		mTextView = (TextView) findViewById(R.id.xueban_text);
		mTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		mContentName = (TextView) findViewById(R.id.xueban_story_detail_name);
		// Exact titles select the country and sign cards, and any title containing "识字" selects
		// characters; any other title leaves knowType at 0, so no knowType branch later matches.
		if (!TextUtils.isEmpty(knowName)) {
			if (knowName.equals("认国旗识国家"))
				knowType = type_state;
			else if (knowName.equals("认标志"))
				knowType = type_flag;
			else if (knowName.contains("识字"))
				knowType = type_word;
			mContentName.setText(knowName);
		}
		mListView = (ListView) findViewById(R.id.xueban_story_listview);
		mAdapter = new Adapter(imagePaths);
		mListView.setAdapter(mAdapter);
		// Text-only types hide the image list, and story types hide the text view.
		if (type == Main.TYPE_GUSHIXINSHANG || type == Main.TYPE_GXJT)
			mListView.setVisibility(View.GONE);
		if (type == Main.TYPE_STORY || type == Main.TYPE_MZGS || type == Main.TYPE_IDOMSTORY) {
			mTextView.setVisibility(View.GONE);
		}
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		initIfey();
		ifeyBtn.registerKeyEventReceiver();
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

	private void initIfey() {
		IfeyVoiceWidget.MessageListener listener = new IfeyVoiceWidget.MessageListener() {
			@Override
			public void onReceiverMessage(String msg) {
				System.out.println("==DetailActivity:onReceiverMessage==" + msg);
				// If KeyWordUtils handles the text, playback, player and widget stop and the
				// screen closes. Otherwise only text of two or more characters, or text containing
				// "再", reaches handlerMessage; single other characters are ignored.
				if (!Tools.isEmpty(msg)) {
					boolean state = KeyWordUtils
							.handlerKeyWord(DetailActivity.this, msg);
					if (!state) {
						if (msg.length() >= 2 || msg.contains("再")) {
							ifeyBtn.stop();
							handlerMessage(msg);
						}
					} else {
						pv.stopPlay();
						mPlayer.stop();
						ifeyBtn.destroy();
						finish();
					}
				}
			}

			@Override
			public void onStateChanged(boolean isRecording) {
				// Playback pauses when recording starts; nothing here resumes it.
				if (isRecording) {
					pv.pause();
				}
			}
		};
		ifeyBtn.initIfey(listener, KeyWordUtils.getKeywordArr());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stops playback and opens ActVoice with a hint chosen by type and knowType; the spoken
		// text comes back through onActivityResult.
		case R.id.btn_record:
			pv.stopPlay();
			Intent intent = new Intent(this, ActVoice.class);
			if (type == Main.TYPE_KNOW) {
				if (knowType == type_state)
					intent.putExtra("tips",
							"问一下乐乐熊\"这是什么国家?\"或者\"哪个洲、首都、人口、面积\"");
				else
					intent.putExtra("tips", "问一下乐乐熊\"这是什么?\"或者\"再说一下\"");
			} else if (type == Main.TYPE_YOUNAOSHIZI) {
				intent.putExtra("tips", "小朋友，这是什么字?");
			} else {
				intent.putExtra("tips", "小朋友，是不是要再来一首\n" + "请说:再来一首");
			}
			startActivityForResult(intent, 0);
			break;
		case R.id.xueban_btn_back:
			// A voice-started screen opens MenuActivity for the same type before finishing, so
			// back leads to the list.
			if (voiceCmd) {
				Intent i = new Intent(this, MenuActivity.class);
				i.putExtra(Main.TYPE_SERVER, type);
				startActivity(i);
			}
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Idiom stories are fetched by idomId and all other types by id; the reply is parsed as
	 * LOADCONTENT.
	 */
	private void loadData(int contentId) {
		showDialog(DIALOG_LONDING);
		String url;
		if (type == Main.TYPE_IDOMSTORY)
			url = "http://api.example:8080/ilesson-service/XuebanServlet?idomId="
					+ contentId;
		else
			url = "http://api.example:8080/ilesson-service/XuebanServlet?id=" + contentId;
		BaseHttp.client().get(url, new HttpHandler(LOADCONTENT));
	}

	// 使用loadMenu作为获取整个列表
	private void loadMenu() {
		// Fetches every item of the current type; the LOADMENU reply fills beans or idoms.
		showDialog(DIALOG_LONDING);
		String url = "http://api.example:8080/ilesson-service/XuebanServlet?type=" + type;
		BaseHttp.client()
				.get(url, new HttpHandler(LOADMENU));
	}

	/**
	 * The last path segment holds '|'-separated names sharing the folder before the last '/':
	 * "img/x/a|b" gives "img/x/a.jpg" and "img/x/b.jpg". A path without '/' gets an empty folder.
	 * Each image goes into both imagePaths and mContentItems.
	 */
	private void getImages(String path) {
		String basePath = path.substring(0, path.lastIndexOf("/") + 1);
		String str = path.substring(path.lastIndexOf("/") + 1);
		String[] names = str.split("\\|");
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			list.add(basePath + names[i] + ".jpg");
			mContentItems.add(new ContentItem(MixAdapter.TYPE_IMG, null,
					basePath + names[i] + ".jpg"));
		}
		imagePaths.addAll(list);
	}

	/**
	 * Needs beans or idoms already loaded and non-empty, since nextInt throws on a bound of 0. A
	 * bean whose name contains "know/flag" switches to country answers, and mCurrentIndex is set
	 * so previous and next continue from the pick.
	 */
	private void loadRandom() {
		Random random = new Random();
		int index;
		int id;
		if (type == Main.TYPE_IDOMSTORY) {
			index = random.nextInt(idoms.size());
			id = idoms.get(index).getId();
		} else {
			index = random.nextInt(beans.size());
			XuebanBean bean = beans.get(index);
			if (bean.getName().contains("know/flag"))
				knowType = type_state;
			id = bean.getId();
		}
		loadData(id);
		mCurrentIndex = index;
	}

	private void showError() {
		Tools.showToastShort(this, "加载失败！");
	}

	/**
	 * One handler per request; loadType fixes how onSuccess parses the body. onStart shows the
	 * same managed dialog again.
	 */
	class HttpHandler extends AsyncHttpResponseHandler {
		private int loadType;

		public HttpHandler(int loadType) {
			this.loadType = loadType;
		}

		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING);
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// The dialog stays open while remove is true; the player's finish callback closes it
			// then.
			if (!remove)
				removeDialog(DIALOG_LONDING);
			// Only a 200 reply with a non-empty body is parsed; any other shows the error toast.
			// Each body is wrapped in XuebanError, where error 0 means success.
			if (statusCode == 200 && content != null
					&& !"".equals(content)) {
				switch (loadType) {
				case LOADMENU:
					if (type == Main.TYPE_IDOMSTORY) {
						XuebanError<List<IdomStory>> response = new Gson()
								.fromJson(content,
										new TypeToken<XuebanError<List<IdomStory>>>() {
										}.getType());
						if (response.getError() == 0) {
							idoms = response.getContent();
							for (IdomStory bean : idoms) {
								mVoiceMap.put(bean.getName(), bean.getId());
							}
							// On a voice start a random item is loaded; otherwise the index of
							// mContentId is looked up, and an id not found leaves mCurrentIndex
							// unchanged.
							if (voiceCmd) {
								loadRandom();
							} else {
								for (int i = 0; i < idoms.size(); i++) {
									if (idoms.get(i).getId() == mContentId) {
										mCurrentIndex = i;
										break;
									}
								}
							}
						}

					} else {
						XuebanError<List<XuebanMenu>> response = new Gson()
								.fromJson(content,
										new TypeToken<XuebanError<List<XuebanMenu>>>() {
										}.getType());
						if (response.getError() == 0) {
							List<XuebanMenu> list = response.getContent();
							beans = new ArrayList<XuebanBean>();
							// Beans from all menus are joined in order, so next and previous run
							// across menu boundaries.
							for (XuebanMenu xuebanMenu : list) {
								beans.addAll(xuebanMenu.getBeans());
							}
							for (XuebanBean bean : beans) {
								mVoiceMap.put(bean.getName(), bean.getId());
							}
							if (voiceCmd) {
								loadRandom();
							} else {
								for (int i = 0; i < beans.size(); i++) {
									if (beans.get(i).getId() == mContentId) {
										mCurrentIndex = i;
										break;
									}
								}
							}
						}
					}
					break;
				case LOADCONTENT:
					if (type == Main.TYPE_IDOMSTORY) {
						XuebanError<IdomStory> response = new Gson().fromJson(
								content,
								new TypeToken<XuebanError<IdomStory>>() {
								}.getType());
						if (response.getError() == 0) {
							IdomStory info = response.getContent();
							// Three clips play in order, without looping: main voice, story voice
							// and explanation voice.
							mVoices = new ArrayList<String>();
							mVoices.add(RES_BASE_URL + info.getVoice());
							mVoices.add(RES_BASE_URL + info.getStoryVoice());
							mVoices.add(RES_BASE_URL + info.getExplainVoice());
							mVoicePath = info.getVoice();
							mContentName.setText(info.getName());
							String storyName = info.getStoryName() + "\n"
									+ info.getExplain();
							// Clearing first means getImages adds only this item's images, and the
							// text item goes last, so the MixAdapter that replaces the list
							// adapter shows images above the text.
							mContentItems.clear();
							pv.setVoiceCmdFinish(voiceFinish);
							pv.playList(mVoices);
							pv.setLoop(false);
							getImages(info.getImage());
							mContentItems.add(new ContentItem(
									MixAdapter.TYPE_TEXT, storyName, null));
							mListView.setAdapter(new MixAdapter(
									DetailActivity.this, mContentItems));
						} else
							showError();
					} else {
						XuebanError<XuebanContent> response = new Gson()
								.fromJson(content,
										new TypeToken<XuebanError<XuebanContent>>() {
										}.getType());
						if (response.getError() == 0) {
							XuebanContent info = response.getContent();
							mVoicePath = info.getVoice();
							mCurrentURL = RES_BASE_URL + mVoicePath;
							// Knowledge cards and YOUNAOSHIZI do not play the item voice
							// automatically; YOUNAOSHIZI plays player item 14 instead.
							if (type != Main.TYPE_KNOW && type != Main.TYPE_YOUNAOSHIZI) {
								pv.setVoiceCmdFinish(voiceFinish);
								pv.playVoice(mCurrentURL);
								mContentName.setText(info.getName());
							}
							if (type == Main.TYPE_YOUNAOSHIZI)
								mPlayer.playItem(14, true);
							if (knowType == type_state) {
								mContentName.setText(knowName);
								mStateVoice.clear();
								// A country card's voice field holds its '|'-separated answers.
								String[] voices = info.getVoice().split("\\|");
								for (String voice : voices) {
									mStateVoice.add(RES_BASE_URL + voice);
								}
							} else if (knowType == type_flag) {
								mContentName.setText(knowName);
							} else if (knowType == type_word) {
								mContentName.setText(info.getName());
							}
							imagePaths.clear();
							List<String> list = new ArrayList<String>();
							// For stories the image field is a count, and images are a1.jpg to
							// aN.jpg in the voice's folder: count 3 with voice "s/1/v.mp3" gives
							// s/1/a1.jpg, s/1/a2.jpg and s/1/a3.jpg. parseInt throws if the field
							// is not a number.
							if (type == Main.TYPE_STORY) {
								int count = Integer
										.parseInt(info.getImage());
								String basePath = mVoicePath.substring(0,
										mVoicePath.lastIndexOf("/")
												+ 1);
								for (int i = 1; i < count + 1; i++) {
									list.add(basePath + "a" + i + ".jpg");
								}
								imagePaths.addAll(list);
							} else if (type == Main.TYPE_MZGS) {
								getImages(info.getImage());
							} else if (type != Main.TYPE_GXJT) {
								imagePaths.add(info.getImage());
							}
							// For the text-only types the image field is the path of a text file,
							// fetched as LOADSTRING; other types refresh the image list.
							if (type == Main.TYPE_GUSHIXINSHANG || type == Main.TYPE_GXJT) {
								BaseHttp.client().get(
										RES_BASE_URL + info.getImage(),
										new HttpHandler(LOADSTRING));
							} else
								mAdapter.notifyDataSetChanged();
						} else
							showError();
					}
					break;
				case LOADSTRING:
					// The body is shown as received, scrollable by the movement method set in
					// init.
					mTextView.setText(content);
					break;
				default:
					break;
				}
			} else
				showError();

			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			// Removes the dialog even while remove is true.
			removeDialog(DIALOG_LONDING);
			showError();
			super.onFailure(error);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_LONDING:
			dialog = makeProgressDialog();
			break;

		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the widget, playback, player and queue, and sets the static PlayView.flag_play,
		// which all PlayViews share, back to true.
		ifeyBtn.destroy();
		pv.stopPlay();
		PlayView.flag_play = true;
		mPlayer.stop();
		mQueue.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ActVoice returns the text under "key"; neither requestCode nor resultCode is checked,
		// and a null Intent is ignored.
		if (data != null) {
			String key = data.getStringExtra("key");
			if (KeyWordUtils.handlerKeyWord(this, key)) {
				finish();
			} else {
				handlerMessage(key);
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	public Dialog makeProgressDialog() {
		Dialog load_dialog = new Dialog(this, R.style.dialog_no_background);
		LayoutInflater inflater = getLayoutInflater();
		View loadView = inflater.inflate(R.layout.progress_dialog, null);
		TextView dialog_text = (TextView) loadView
				.findViewById(R.id.dialog_text);
		dialog_text.setText(R.string.shop_get_data);
		load_dialog.setContentView(loadView);
		// Cancelable, so the user can close the loading dialog while a request runs.
		load_dialog.setCancelable(true);
		return load_dialog;
	}

	public static final int DIALOG_PROGRESS = 0x0001;

	private void handlerMessage(final String key) {
		// Current playback always stops before the text is acted on.
		pv.stopPlay();
		// "再来" plays the player's again prompt and loads a random item, with voiceFinish cleared
		// for the PlayView.
		if (key.contains("再来")) {
			pv.init();
			mPlayer.playAgain();
			voiceFinish = false;
			loadRandom();
			pv.setVoiceCmdFinish(voiceFinish);
		} else {
			voiceFinish = true;
			pv.setVoiceCmdFinish(voiceFinish);
			if (type == Main.TYPE_KNOW) {
				// Questions are tested in order and the first match wins: "哪个洲" gives index 0,
				// "首都在哪" index 2, and "国家有多少人" skips index 1 and 3 because of "人" and reaches
				// index 4.
				if (knowType == type_state) {
					pv.setLoop(false);
					pv.setState(true);
					if (key.contains("洲") || key.contains("周")
							|| key.contains("走") || key.contains("舟")
							|| key.contains("州") || key.contains("粥")) {
						pv.playVoice(mStateVoice.get(0));
					} else if (key.contains("国家") && !key.contains("首都")
							&& !key.contains("面积") && !key.contains("人口")
							&& !key.contains("多大") && !key.contains("人")) {
						pv.playVoice(mStateVoice.get(1));
					} else if (key.contains("首都")) {
						pv.playVoice(mStateVoice.get(2));
					} else if (key.contains("面积") || key.contains("多大")
							|| (key.contains("多少") && !key.contains("人"))) {
						pv.playVoice(mStateVoice.get(3));
					} else if (key.contains("人口") || key.contains("人")) {
						pv.playVoice(mStateVoice.get(4));
					}
				} else if (key.contains("这是") || key.contains("再说")) {
					pv.playVoice(mCurrentURL);
				}
			} else {
				// mVoiceMap is only filled from the list reply, so beans or idoms are loaded
				// whenever a name matches.
				if (mVoiceMap.containsKey(key)) {
					loadData(mVoiceMap.get(key));
					// Previous and next go on from the item that was named.
					int id = mVoiceMap.get(key);
					int count = type == Main.TYPE_IDOMSTORY ? idoms.size() : beans.size();
					// The loop does not stop at a match, so with repeated ids the last position
					// wins.
					for (int i = 0; i < count; i++)
						if ((type == Main.TYPE_IDOMSTORY ? idoms.get(i).getId() : beans.get(i).getId()) == id)
							mCurrentIndex = i;
				} else {
					// Only idiom stories and stories play a not-found prompt, after which the
					// NOTFOUND index makes the player load a random item; other types do nothing.
					if (type == Main.TYPE_IDOMSTORY)
						mPlayer.playById(R.raw.chengyu_not_found, NOTFOUND);
					else if (type == Main.TYPE_STORY)
						mPlayer.playById(R.raw.gushi_not_found, NOTFOUND);
				}
			}
		}
	}

	@Override
	public void onPrevious() {
		pv.init();
		voiceFinish = true;
		pv.setVoiceCmdFinish(voiceFinish);
		// Without a loaded list the list is requested again instead of moving; at index 0 nothing
		// happens.
		if (type == Main.TYPE_IDOMSTORY) {
			if (idoms == null || idoms.isEmpty())
				loadMenu();
			else {
				if (mCurrentIndex >= 1) {
					mCurrentIndex--;
					pv.stopPlay();
					int id = idoms.get(mCurrentIndex).getId();
					loadData(id);
				}
			}
		} else {
			if (beans == null || beans.isEmpty())
				loadMenu();
			else {
				if (mCurrentIndex >= 1) {
					mCurrentIndex--;
					pv.stopPlay();
					int id = beans.get(mCurrentIndex).getId();
					loadData(id);
				}
			}
		}
	}

	@Override
	public void onNext() {
		pv.init();
		voiceFinish = true;
		pv.setVoiceCmdFinish(voiceFinish);
		// Mirrors onPrevious; at the last index nothing happens.
		if (type == Main.TYPE_IDOMSTORY) {
			if (idoms == null || idoms.isEmpty())
				loadMenu();
			else {
				if (mCurrentIndex < idoms.size() - 1) {
					mCurrentIndex++;
					pv.stopPlay();
					int id = idoms.get(mCurrentIndex).getId();
					loadData(id);
				}
			}
		} else {
			if (beans == null || beans.isEmpty())
				loadMenu();
			else {
				if (mCurrentIndex < beans.size() - 1) {
					mCurrentIndex++;
					pv.stopPlay();
					int id = beans.get(mCurrentIndex).getId();
					loadData(id);
				}
			}
		}
	}

	@Override
	public void onStartPlay() {
		// Listening stops whenever playback starts.
		ifeyBtn.stop();
	}

	@Override
	public void onEnvent() {

	}

	/**
	 * container holds the row's pending image request so a recycled row can cancel it.
	 */
	class ViewHolder {
		private ImageView image;
		private ImageLoader.ImageContainer container;
	}

	/**
	 * list is the same object as imagePaths, so changes to imagePaths show after
	 * notifyDataSetChanged.
	 */
	class Adapter extends BaseAdapter {
		List<String> list;

		public Adapter(List<String> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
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
						R.layout.story_image_layout, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.xueban_story_item);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Shows a loading placeholder until the image arrives and an error icon if it fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.image,
					R.drawable.load_defualt, android.R.drawable.ic_delete);
			// A recycled row drops the request of the image it showed before.
			if (holder.container != null)
				holder.container.cancelRequest();
			// Stories and YOUNAOSHIZI images are capped at the screen width by three quarters of
			// it; other types load at their own size.
			if (type == Main.TYPE_STORY || type == Main.TYPE_YOUNAOSHIZI)
				holder.container = mImageLoader.get(RES_BASE_URL + imagePaths.get(position),
						listener, width, (int) (width * 0.75));
			else
				holder.container = mImageLoader.get(RES_BASE_URL + imagePaths.get(position),
						listener);
			return convertView;
		}
	}

}
