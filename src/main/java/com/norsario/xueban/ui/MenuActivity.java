/*
 * Lists the content of one category, chosen by the type extra, and lets a child pick an item by
 * touch or by voice. onCreate reads the launch extras, builds the request URL from the type and
 * calls loadData. The response handler parses the JSON into one of three shapes depending on the
 * type and refills the shared mList, which the Adapter reads directly; it also fills the name maps
 * that voice lookups use. Song types play in place through PlayView, menu types show a two-level
 * list toggled by listFirst, and other types open a detail screen. Live voice input from
 * IfeyVoiceWidget and the result from ActVoice both end in handlerMessage.
 */
package com.norsario.xueban.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * T is the element type of mList, which can hold XuebanContent, IdomStory, XuebanMenu or
 * XuebanBean depending on type and listFirst; every reader casts, so each cast must agree with
 * those two fields.
 */
public class MenuActivity<T> extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PlayView.OnPlayListener,
		PlayView.OnEnventListener {
	/**
	 * Extra keys put on the Intents this screen starts: the resource id, the image-list flag and
	 * the submenu title.
	 */
	public static final String RES_ID = "res_id";
	public static final String TYPE_STATE = "type_state";
	public static final String KNOW_NAME = "know_name";

	/**
	 * Static, so every instance shares it and it holds the URL of the most recently created one,
	 * which loadData reads.
	 */
	public static String requesturl = "";
	/**
	 * Song name to row position, filled only for song types, so a spoken title can select its row.
	 */
	private Map<String, Integer> mListMap;
	private TextView mTittle;
	/**
	 * True while the top-level list is shown; it becomes false only after a menu-type row opens
	 * its submenu.
	 */
	private boolean listFirst = true;
	private String mMudleName;
	private String mLab;
	private int type;
	private String menuName;
	private ListView mListView;
	private List<T> mList;
	private List<List<XuebanMenu>> mItems;
	private PlayView playview;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	/**
	 * True while a voice launch still shows the loading dialog; the player's finish listener
	 * clears it after removing the dialog once.
	 */
	private boolean remove = false;
	/**
	 * True when the current submenu shows images instead of names; it is also forwarded to the
	 * detail screen.
	 */
	private boolean isState = false;
	private IfeyVoiceWidget ifeyBtn;
	/**
	 * Item name to server id; a repeated name keeps the id put last.
	 */
	private Map<String, Integer> mVoiceMap;
	private boolean voiceCmd;
	private XuebanPlayer mPlayer;
	/**
	 * The onPrevious and onNext methods change this before checking bounds, so stepping past an
	 * end leaves -1 or size without playing, and the next step the other way returns to the edge
	 * row.
	 */
	private int mCurrentIndex;
	private List<XuebanContent> mContents;
	/**
	 * Top-level menu entries kept so showMenu can restore them after a submenu.
	 */
	private List<XuebanMenu> mMenu;

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tellstory);
		mListView = (ListView) findViewById(R.id.xueban_story_listview);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mList = new ArrayList<T>();
		mItems = new ArrayList<List<XuebanMenu>>();
		// One Volley queue per activity, stopped in onDestroy; the image loader caches bitmaps on
		// it.
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		mVoiceMap = new HashMap<String, Integer>();
		mListMap = new HashMap<String, Integer>();
		// The adapter holds this same mList object, so each clear/addAll followed by
		// notifyDataSetChanged redraws the list.
		mAdapter = new Adapter(mList);
		mListView.setAdapter(mAdapter);
		playview = (PlayView) findViewById(R.id.playview);
		playview.setmOnEnventListener(this);
		playview.setOnPlayListener(this);
		mTittle = (TextView) findViewById(R.id.xueban_classify_tittle);
		Intent intent = getIntent();
		voiceCmd = intent.getBooleanExtra(Main.VOICECMD, false);
		// On a voice launch the loading dialog stays up until the spoken prompt ends, not when the
		// data arrives.
		remove = voiceCmd;
		int pos = intent.getIntExtra(Main.INDEX, -1);
		mPlayer = new XuebanPlayer(this);
		// After a prompt ends, PlayView may start playing, and the loading dialog is removed only
		// for the first prompt because remove is then cleared.
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {
			@Override
			public void onFinish(int index, boolean right) {
				voiceFinish = true;
				playview.setVoiceCmdFinish(voiceFinish);
				playview.play();
				if (remove) {
					removeDialog(DIALOG_LONDING);
				}
				remove = false;
			}
		});
		// Without a voice launch, or with the default index -1, no prompt plays.
		if (voiceCmd && pos >= 0) {
			mPlayer.playItem(pos, voiceCmd);
		}
		// False only while a prompt is pending, telling PlayView to wait.
		voiceFinish = !voiceCmd;
		playview.setVoiceCmdFinish(voiceFinish);
		type = intent.getIntExtra(Main.TYPE_SERVER, -1);
		mLab = intent.getStringExtra(Main.TYPE_TITLE);
		mMudleName = mLab;
		mTittle.setText(mLab);
		// The server picks the list by the type query parameter.
		requesturl = "http://api.app.example:8080/ilesson-service/XuebanServlet?type="
				+ type;

		loadData();
		mListView.setOnItemClickListener(this);
		findViewById(R.id.xueban_btn_back).setOnClickListener(this);
		findViewById(R.id.btn_record).setOnClickListener(this);
		// Only song types play inside this screen, so only they show the player bar.
		if (type == Main.TYPE_CHINESE_SONG || type == Main.TYPE_ENGLISH_SONG) {
			playview.setVisibility(View.VISIBLE);
		} else {
			playview.setVisibility(View.GONE);
		}
		ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
		initIfey();
		ifeyBtn.registerKeyEventReceiver();
	}

	private void initIfey() {
		ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {

			@Override
			public void onReceiverMessage(String msg) {
				// Keyword commands handled by KeyWordUtils close the screen; other text goes to
				// handlerMessage only if it has two or more characters or holds the repeat
				// character, so other single characters are ignored.
				if (!Tools.isEmpty(msg)) {
					boolean state = KeyWordUtils.handlerKeyWord(
							MenuActivity.this, msg);
					if (!state) {
						if (msg.length() >= 2 || msg.contains("再")) {
							handlerMessage(msg);
							ifeyBtn.stop();
						}
					} else {
						finish();
					}
				}
			}

			@Override
			public void onStateChanged(boolean recording) {
				// Playback pauses while recording so the microphone does not pick it up.
				if (recording) {
					playview.pause();
				}
			}
		}, KeyWordUtils.getKeywordArr());
	}

	private void loadData() {
		// DIALOG_LONDING and DIALOG_PROGRESS are both 1, so this call and onStart's showDialog
		// refer to the one dialog built by makeProgressDialog.
		showDialog(DIALOG_LONDING);
		BaseHttp.client().get(requesturl, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			showDialog(DIALOG_PROGRESS);
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			// On a voice launch the dialog is left for the player's finish listener to remove.
			if (!voiceCmd) {
				removeDialog(DIALOG_LONDING);
			}
			// A status other than 200, or a null or empty body, only shows the error toast.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				// Song types parse into a list of XuebanContent; an error code of 0 means success.
				if (type == Main.TYPE_CHINESE_SONG || type == Main.TYPE_ENGLISH_SONG) {
					XuebanError<List<XuebanContent>> con = new Gson().fromJson(
							content,
							new TypeToken<XuebanError<List<XuebanContent>>>() {
							}.getType());
					if (con.getError() == 0) {
						List<XuebanContent> list = con.getContent();
						// The loop index is stored so a spoken title maps to its row, e.g. the
						// second song's name maps to 1.
						for (int i = 0; i < list.size(); i++) {
							XuebanContent xc = list.get(i);
							mVoiceMap.put(xc.getName(), xc.getId());
							mListMap.put(xc.getName(), i);
						}
						mContents = new ArrayList<XuebanContent>();
						mContents.addAll(list);
						mList.clear();
						mList.addAll((Collection<? extends T>) list);
						mAdapter.notifyDataSetChanged();
						// A voice launch plays a random song as soon as the list arrives.
						if (voiceCmd) {
							playRandom();
						}
					} else {
						showError();
					}
				} else if (type == Main.TYPE_IDOMSTORY) {
					XuebanError<List<IdomStory>> con = new Gson().fromJson(
							content,
							new TypeToken<XuebanError<List<IdomStory>>>() {
							}.getType());
					if (con.getError() == 0) {
						List<IdomStory> list = con.getContent();
						for (IdomStory xc : list) {
							mVoiceMap.put(xc.getName(), xc.getId());
						}
						mList.clear();
						mList.addAll((Collection<? extends T>) list);
						mAdapter.notifyDataSetChanged();
					} else {
						showError();
					}
				} else {
					XuebanError<List<XuebanMenu>> con = new Gson().fromJson(
							content,
							new TypeToken<XuebanError<List<XuebanMenu>>>() {
							}.getType());
					if (con.getError() == 0) {
						List<XuebanMenu> list = con.getContent();
						mMenu = new ArrayList<XuebanMenu>();
						mMenu.addAll(list);
						mList.clear();
						// These types show the menu entries first and register every bean of every
						// submenu, so a spoken name works before any submenu is opened.
						if (type == Main.TYPE_GXQIMENG || type == Main.TYPE_KNOW || type == Main.TYPE_MZGS || type == Main.TYPE_GXJT
								|| type == Main.TYPE_YOUERDANCI) {
							mList.addAll((Collection<? extends T>) list);
							for (XuebanMenu xuebanMenu : list) {
								List<XuebanBean> beans = xuebanMenu.getBeans();
								for (XuebanBean xc : beans) {
									mVoiceMap.put(xc.getName(), xc.getId());
								}
							}

						} else {
							// Other types show the beans of the first menu entry only.
							List<XuebanBean> beans = list.get(0).getBeans();
							mList.addAll((Collection<? extends T>) beans);
							for (XuebanBean xc : beans) {
								mVoiceMap.put(xc.getName(), xc.getId());
							}
						}

						mAdapter.notifyDataSetChanged();
					} else {
						showError();
					}
				}
			} else {
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			// Unlike onSuccess, failure removes the dialog even on a voice launch.
			removeDialog(DIALOG_LONDING);
			showError();
			super.onFailure(error);
		}
	};

	private void playRandom() {
		if (mList == null || mList.size() == 0)
			return;
		Random r = new Random();
		// nextInt is bounded by the size, e.g. five songs give 0 to 4; play with cmd true also
		// scrolls to that row.
		int index = r.nextInt(mList.size());
		play(index, true);
	}

	private void showError() {
		Tools.showToastShort(this, "加载失败！");
	}

	/**
	 * Since both dialog ids equal 1, the loading dialog is also built here.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = makeProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	public Dialog makeProgressDialog() {
		// 构造加载框
		Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		View view = getLayoutInflater().inflate(R.layout.progress_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.dialog_text);
		tv.setText(R.string.shop_get_data);
		dialog.setContentView(view);
		// Back closes the dialog but does not cancel the running request.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * At the top level this closes the screen; in a submenu it restores mMenu and the module
	 * title. Only menu types ever clear listFirst, so for other types back always finishes.
	 */
	private void showMenu() {
		if (listFirst) {
			finish();
		} else {
			isState = false;
			mList.clear();
			mList.addAll((Collection<? extends T>) mMenu);
			mTittle.setText(mMudleName);
			listFirst = true;
			mAdapter.notifyDataSetChanged();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showMenu();
		}
		// Only back is consumed; other keys, such as volume, go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stops playback and opens ActVoice with a hint chosen by type; the recognized text comes
		// back in onActivityResult.
		case R.id.btn_record:
			playview.stopPlay();
			Intent it = new Intent(MenuActivity.this, ActVoice.class);
			if (type == Main.TYPE_KNOW) {
				it.putExtra("tips", "问一下乐乐熊\"这是什么?\"或者\"再说一下\"");
			} else if (type == Main.TYPE_CHINESE_SONG) {
				it.putExtra("tips", "小朋友，是不是要再来一首\n请说:再来一首");
			} else {
				it.putExtra("tips", "小朋友，请说出你要的内容");
			}
			startActivityForResult(it, 0);
			break;
		case R.id.xueban_btn_back:
			showMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Songs play in place, top-level menu rows open their submenu in this same list, and every
		// other row starts a detail screen.
		if (type == Main.TYPE_CHINESE_SONG || type == Main.TYPE_ENGLISH_SONG) {
			play(position, false);
		} else if ((type == Main.TYPE_GXQIMENG || type == Main.TYPE_KNOW || type == Main.TYPE_MZGS || type == Main.TYPE_GXJT || type == Main.TYPE_YOUERDANCI)
				&& listFirst) {
			listFirst = false;
			XuebanMenu menu = (XuebanMenu) mList.get(position);
			// The rename is stored on the menu object, so the comparison below and later displays
			// see the new title.
			if (menu.getMenu().equals("国家")) {
				menu.setMenu("认国旗识国家");
			}
			List<XuebanBean> beans = menu.getBeans();
			mLab = menu.getMenu();
			mTittle.setText(mLab);
			mList.clear();
			mList.addAll((Collection<? extends T>) beans);
			// Two image submenus under TYPE_KNOW switch the rows to pictures.
			if (type == Main.TYPE_KNOW
					&& (menu.getMenu().equals("认国旗识国家") || menu.getMenu().equals(
							"认标志"))) {
				menuName = menu.getMenu();
				isState = true;
			} else {
				isState = false;
			}
			mAdapter.notifyDataSetChanged();
		} else {
			Intent intent = new Intent();
			if (type == Main.TYPE_YOUNAOSHIZI) {
				intent.setClass(this, YouNaoSZActivity.class);
			} else if (type == Main.TYPE_YOUERDANCI) {
				intent.setClass(this, YouErDanCiActivity.class);
			} else {
				intent.setClass(this, DetailActivity.class);
			}
			// The cast must match what mList holds: IdomStory for idioms, XuebanBean otherwise.
			if (type == Main.TYPE_IDOMSTORY) {
				intent.putExtra(RES_ID, ((IdomStory) mList.get(position))
						.getId());
			} else {
				intent.putExtra(RES_ID, ((XuebanBean) mList.get(position))
						.getId());
			}
			// The detail screen gets the current submenu title.
			if (type == Main.TYPE_KNOW) {
				intent.putExtra(KNOW_NAME, mLab);
			}
			intent.putExtra(Main.TYPE_SERVER, type);
			intent.putExtra(TYPE_STATE, isState);
			startActivity(intent);
		}
	}

	private void play(int index, boolean cmd) {
		// The cast to XuebanContent means this is only valid while mList holds songs.
		XuebanContent bean = (XuebanContent) mList.get(index);
		playview.stopPlay();
		String url = bean.getVoice();
		playview.playVoice("http://d.app.example/iphone/res/XB/" + url);
		mCurrentIndex = index;
		// The adapter highlights this row on the next redraw.
		mAdapter.setSelect(mCurrentIndex);
		if (cmd) {
			// Only voice-driven plays scroll, because a tapped row is already visible.
			mListView.smoothScrollToPosition(index);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPrevious() {
		// A manual skip counts as the prompt having ended.
		voiceFinish = true;
		playview.setVoiceCmdFinish(voiceFinish);
		mCurrentIndex--;
		if (mCurrentIndex >= 0) {
			play(mCurrentIndex, false);
		}
	}

	@Override
	public void onNext() {
		voiceFinish = true;
		playview.setVoiceCmdFinish(voiceFinish);
		mCurrentIndex++;
		if (mCurrentIndex < mList.size()) {
			play(mCurrentIndex, false);
		}
	}

	/**
	 * Reads the list shared with the activity; index is the highlighted song row and starts at 0,
	 * so row 0 is highlighted before anything plays.
	 */
	class Adapter extends BaseAdapter {
		private int index;
		List<T> list;

		public Adapter(List<T> list) {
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

		public void setSelect(int position) {
			index = position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.xueban_lv_item, null);
				holder.layout = convertView.findViewById(R.id.item_layout);
				holder.tv = (TextView) convertView
						.findViewById(R.id.xueban_lv_item_tv);
				holder.img = (ImageView) convertView
						.findViewById(R.id.xueban_lv_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			int num = position + 1;
			// The background is reset on every bind because a recycled row may still carry the
			// highlight color.
			holder.layout
					.setBackgroundResource(R.drawable.xueban_listitem_selector);
			// The image is hidden unless the row is an image row.
			holder.img.setVisibility(View.GONE);

			if (type == Main.TYPE_CHINESE_SONG || type == Main.TYPE_ENGLISH_SONG) {
				if (index == position) {
					holder.layout.setBackgroundColor(Color.parseColor("#b2f6e1"));
				}
				XuebanContent content = (XuebanContent) list.get(position);
				holder.tv.setText(num + " " + content.getName());
			} else if (type == Main.TYPE_GXQIMENG || type == Main.TYPE_KNOW || type == Main.TYPE_MZGS || type == Main.TYPE_GXJT
					|| type == Main.TYPE_YOUERDANCI) {
				// listFirst tells whether the rows are menu entries or beans.
				if (listFirst) {
					XuebanMenu menu = (XuebanMenu) list.get(position);
					holder.tv.setText(menu.getMenu());
				} else {
					XuebanBean bean = (XuebanBean) list.get(position);
					// Image rows show only their number; the bean name is the image path, loaded
					// at most 200 by 150 pixels with placeholder and error drawables.
					if (isState) {
						holder.tv.setText(num + " ");
						holder.img.setVisibility(View.VISIBLE);
						ImageLoader.ImageListener listener = ImageLoader.getImageListener(
								holder.img, R.drawable.load_defualt_small,
								android.R.drawable.ic_delete);
						// A recycled row drops the request of the image it showed before.
						if (holder.container != null)
							holder.container.cancelRequest();
						holder.container = mImageLoader.get("http://d.app.example/iphone/res/XB/" + bean.getName(), listener,
								200, 150);
					} else {
						holder.tv.setText(num + " " + bean.getName());
					}
				}
			} else if (type == Main.TYPE_IDOMSTORY) {
				IdomStory idom = (IdomStory) list.get(position);
				holder.tv.setText(num + " " + idom.getName());
			} else {
				XuebanBean bean = (XuebanBean) list.get(position);
				holder.tv.setText(num + " " + bean.getName());
			}
			return convertView;
		}

	}

	/**
	 * Cached on the row's tag; container holds the row's current image request so it can be
	 * cancelled on reuse.
	 */
	class ViewHolder {
		private View layout;
		private TextView tv;
		private ImageView img;
		private ImageLoader.ImageContainer container;
	}

	@Override
	public void onEnvent() {

	}

	/**
	 * Starting playback stops voice listening.
	 */
	@Override
	public void onStartPlay() {
		ifeyBtn.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the shared PlayView flag, stops the request queue and ends playback.
		PlayView.flag_play = false;
		ifeyBtn.destroy();
		mQueue.stop();
		playview.stopPlay();
	}

	private static final int DIALOG_LONDING = 1;
	public final static int DIALOG_PROGRESS = 0x01;
	private Adapter mAdapter;
	/**
	 * False while a spoken prompt is still playing; PlayView is told each time it changes.
	 */
	private boolean voiceFinish = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The recognized text arrives under "key" and is handled like live input, but without the
		// length filter.
		if (data != null) {
			String key = data.getStringExtra("key");
			if (KeyWordUtils.handlerKeyWord(this, key)) {
				finish();
			} else {
				handlerMessage(key);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handlerMessage(String key) {
		playview.init();
		if (type == Main.TYPE_CHINESE_SONG) {
			playview.stopPlay();
			// Text holding the repeat phrase is passed to mPlayer.playAgain.
			if (key.contains("再来")) {
				voiceFinish = false;
				playview.setVoiceCmdFinish(voiceFinish);
				mPlayer.playAgain();
			} else {
				// Both maps are filled together for songs, so a name found here also has a row;
				// the match must be exact, otherwise the not-found clip plays.
				if (mVoiceMap.containsKey(key)) {
					play(mListMap.get(key), true);
				} else {
					mPlayer.playById(R.raw.gequ_not_found);
				}
			}

		} else {
			// Other types always open DetailActivity, even where a tap would open another screen;
			// unknown names do nothing.
			if (mVoiceMap.containsKey(key)) {
				Intent intent = new Intent(this, DetailActivity.class);
				intent.putExtra(RES_ID, mVoiceMap.get(key));
				intent.putExtra(Main.TYPE_SERVER, type);
				startActivity(intent);
			}
		}
	}
}
