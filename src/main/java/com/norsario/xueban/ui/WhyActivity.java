/*
 * Runs a three-choice "why" quiz: it fetches all questions as JSON over HTTP, picks one at random
 * without repeats, shows options A to C, and plays the question audio and loads its image. The
 * record button opens a voice activity, and the spoken result is scored against the correct
 * option's text by similarity. The player's finish callback drives what happens next: it closes
 * the loading dialog on a voice launch and shows the answer when the finished id is negative. The
 * shared fields mList, map, mContent and mAnswerContent link loading, random picking, answer
 * display and scoring.
 */
package com.norsario.xueban.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.norsario.xueban.entity.Why;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.utils.Similarity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

/**
 * 为什么问答界面
 */
public class WhyActivity extends Activity implements View.OnClickListener {
	/**
	 * Both dialog ids equal 1, so showDialog(DIALOG_LONDING) in the HTTP handler is served by the
	 * DIALOG_PROGRESS case in onCreateDialog.
	 */
	final static public int DIALOG_PROGRESS = 1;
	private static final int DIALOG_LONDING = 1;
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private int mAnswerIndex;
	private XuebanPlayer mPlayer;
	/**
	 * True only while a voice-launched screen still owes the player one finish callback to close
	 * the loading dialog; onFinish resets it to false after every callback.
	 */
	private boolean remove = false;
	private TextView mQestionTV;
	private ListView mListView;
	private ImageView mImageView;
	private Adapter mAdapter;
	private List<Item> mItems; // 内容项目
	private List<Why> mList; // 数据列表
	private Why mContent;
	/**
	 * Used as a set of question indexes already shown; values are unused, and only key presence
	 * matters in getIndex.
	 */
	private Map<Integer, Integer> map; // 记录问题的答题情况 key：题号
	/**
	 * Wrong spoken answers for the current question, reset whenever a new question or its answer
	 * is shown.
	 */
	private int mErrorCount;
	private boolean voiceCmd = false;// 是否是通过语音唤醒的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_why);
		mQestionTV = (TextView) findViewById(R.id.tv_question);
		mListView = (ListView) findViewById(R.id.listview);
		mImageView = (ImageView) findViewById(R.id.image);
		mPlayer = new XuebanPlayer(this);
		mQueue = Volley.newRequestQueue(this);
		mImageLoader = new ImageLoader(mQueue, new BitmapCache());
		// The check on remove comes first, so a voice launch closes the dialog and restarts
		// playback before a negative resId switches the list to the answer.
		mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

			@Override
			public void onFinish(int resId, boolean isLaugh) {
				if (remove) {
					removeDialog(DIALOG_LONDING);
					XuebanPlayer.playLaugh = false;
					mPlayer.start();
				}
				if (resId < 0) {
					showAnswer();
				}
				remove = false;
			}
		});
		mItems = new ArrayList<Item>();
		mAdapter = new Adapter(mItems);
		mListView.setAdapter(mAdapter);
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		findViewById(R.id.btn_why_record).setOnClickListener(this);
		findViewById(R.id.btn_why_pre).setOnClickListener(this);
		findViewById(R.id.btn_why_next).setOnClickListener(this);
		loadMenu();
		voiceCmd = getIntent().getBooleanExtra(Main.VOICECMD, false);
		remove = voiceCmd;
		// The item is played only when the screen came from a voice command and a non-negative
		// index was passed.
		int pos = getIntent().getIntExtra(Main.INDEX, -1);
		if (voiceCmd && pos >= 0) {
			mPlayer.playItem(pos, voiceCmd);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);

	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	class ViewHolder {
		private TextView item;
		private TextView content;
	}

	class Item {
		private String tag;
		private String text;

		public Item(String tag, String content) {
			this.tag = tag;
			this.text = content;
		}

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

	}

	/**
	 * A list of more than one row is the question with its three options and uses black text; a
	 * single row is the revealed answer and uses the why_item colour and the other tag background.
	 */
	class Adapter extends BaseAdapter {
		List<Item> list;

		public Adapter(List<Item> l) {
			list = l;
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
				convertView = getLayoutInflater().inflate(R.layout.why_item,
						null);
				holder.item = (TextView) convertView.findViewById(R.id.tv_item);
				holder.content = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list.size() > 1) {
				holder.item.setTextColor(Color.BLACK);
				holder.content.setTextColor(Color.BLACK);
				holder.item.setBackgroundResource(R.drawable.xx01);
			} else {
				holder.item.setTextColor(getResources().getColor(
						R.color.why_item));
				holder.content.setTextColor(getResources().getColor(
						R.color.why_item));
				holder.item.setBackgroundResource(R.drawable.xx02);
			}
			holder.item.setText(list.get(position).getTag());
			holder.content.setText(list.get(position).getText());

			return convertView;
		}
	}

	/**
	 * 从后台加载数据
	 */
	private void loadMenu() {
		// New containers on each load, so getIndex starts with no history of shown questions.
		mList = new ArrayList<Why>();
		map = new HashMap<Integer, Integer>();
		String url = "http://api.whyquiz.example:8080/quiz-service/QuizServlet?type=13";
		BaseHttp.client().get(url, new HttpHandler());
	}

	class HttpHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String content) {
			// On a voice launch the dialog stays up until the player's finish callback removes it.
			if (!remove) {
				removeDialog(DIALOG_LONDING);
			}
			// The body must be non-empty and parse to an error code of 0 with a non-empty list;
			// otherwise a toast is shown and mList keeps its old contents.
			if (statusCode == 200 && content != null && !"".equals(content)) {
				Gson gson = new Gson();
				XuebanError<List<Why>> con = gson
						.fromJson(
								content,
								new TypeToken<XuebanError<List<Why>>>() {
								}.getType());
				if (con.getError() == 0) {

					List<Why> list = con.getContent();
					if (list != null && !list.isEmpty()) {

						mList.clear();
						mList.addAll(list);
					} else {
						showError();
					}
					// This runs even after the empty-list toast; playRandom then returns at once
					// if mList is empty.
					playRandom(voiceCmd);
				} else {
					showError();
				}

			} else {
				showError();
			}
			super.onSuccess(statusCode, headers, content);
		}

		private void showError() {
			Tools.showToastShort(WhyActivity.this, "加载失败！");
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			showError();
			super.onFailure(error);
		}

	}

	/**
	 * 随机播报问题
	 */
	private void playRandom(boolean voiceCmd) {
		// 没有题目时无法随机选题
		if (mList.isEmpty()) {
			return;
		}
		mErrorCount = 0;
		// getIndex needs a non-empty mList, which the early return above ensures.
		int index = getIndex();
		mContent = mList.get(index);
		if (mContent != null) {
			mQestionTV.setText(mContent.getQuestion());
			mItems.clear();
			mItems.add(new Item("A", mContent.getItemA()));
			mItems.add(new Item("B", mContent.getItemB()));
			mItems.add(new Item("C", mContent.getItemC()));
			// Any answer other than "A" or "B", including lowercase "a", falls to option C, and
			// that option text is later scored against the spoken result.
			if (mContent.getAnswer().equals("A")) {
				mAnswerContent = mContent.getItemA();
			} else if (mContent.getAnswer().equals("B")) {
				mAnswerContent = mContent.getItemB();
			} else {
				mAnswerContent = mContent.getItemC();
			}
			mAdapter.notifyDataSetChanged();
			XuebanPlayer.playLaugh = false;
			// A voice-launched session passes false here, while button presses pass true.
			mPlayer.setAlive(!voiceCmd);
			mPlayer.playOnline(
					"http://res.whyquiz.example/iphone/res/XB/"
							+ mContent.getQuestion_mp3(), false);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(
					mImageView, R.drawable.load_defualt,
					android.R.drawable.ic_delete);
			mImageLoader.get("http://res.whyquiz.example/iphone/res/XB/"
					+ mContent.getImage(), listener);
			// The image stays hidden while the question plays and is shown only by showAnswer.
			mImageView.setVisibility(View.INVISIBLE);
		}
	}

	private String mAnswerContent = "";

	/**
	 * 显示答案
	 */
	private void showAnswer() {
		// Needs mContent from a prior playRandom, and replaces the three option rows with one row
		// holding the answer letter and text.
		mErrorCount = 0;
		XuebanPlayer.playLaugh = false;
		mPlayer.setAlive(true);
		mPlayer.playOnline(mContent.getAnswer_mp3(), true);
		mItems.clear();
		mItems.add(new Item(mContent.getAnswer(), mAnswerContent));
		mAdapter.notifyDataSetChanged();
		XuebanPlayer.playLaugh = false;
		mPlayer.setAlive(true);
		mPlayer.playOnline("http://res.whyquiz.example/iphone/res/XB/"
				+ mContent.getAnswer_mp3(), false);
		mImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Draws indexes until one is missing from map, then records it. Example with 3 questions:
	 * after 0, 2 and 1 are drawn, map size 3 equals the list size, so it is cleared and any index
	 * can come next. Each pass makes a new Random.
	 */
	private int getIndex() {
		if (map.size() == mList.size()) {
			map.clear();
		}
		int i;
		do {
			Random random = new Random();
			i = random.nextInt(mList.size());
		} while (map.get(i) != null);
		map.put(i, i);
		return i;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {
			String str = data.getStringExtra("key");
			// A score above 0.5 against the correct option's text counts as correct and plays a
			// fixed clip with id -1; a missing "key" extra gives a null str.
			if (Similarity.SimilarDegree(str, mAnswerContent) > 0.5) {
				mPlayer.playById(R.raw.shiwangeweishenme05, -1);
			} else {
				// 统计出错次数
				mErrorCount++;
				// The error index is zero-based: the first wrong answer passes 0, the second
				// passes 1.
				mPlayer.WhyError(mErrorCount - 1);
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		// Any id other than 1 goes to the default Activity handling.
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = makeProgressDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	/**
	 * create the progress dialog
	 */
	public Dialog makeProgressDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		final View layout = getLayoutInflater().inflate(
				R.layout.progress_dialog, null);
		((TextView) layout.findViewById(R.id.dialog_text))
				.setText(R.string.shop_get_data);
		dialog.setContentView(layout);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Stops current audio before any button acts; next and previous both draw a new random
		// question rather than stepping through the list.
		mPlayer.stop();
		switch (v.getId()) {
		case R.id.btn_why_next:
			playRandom(false);
			break;
		case R.id.btn_why_pre:
			playRandom(false);
			break;
		case R.id.btn_why_record:
			Intent it = new Intent(this, ActVoice.class);
			it.putExtra("tips", "请说出答案");
			startActivityForResult(it, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The player is marked not alive before stopping, then the image request queue is stopped.
		super.onDestroy();
		mPlayer.setAlive(false);
		mPlayer.stop();
		mQueue.stop();
	}

}
