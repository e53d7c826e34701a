/*
 * Fetches idioms from a servlet and shows one per ViewPager page. Each page has the idiom's
 * characters as large tiles and optional sections for image, analysis, story, sentence, opposite
 * and similar, and the app reads clips aloud. onCreate calls loadData, which posts a list request.
 * The shared handler parses the JSON and hands the items to loadSucess. On the first batch,
 * loadSucess attaches the adapter; on later batches it appends them and jumps to the first new
 * page. Page changes update the shared cy, rebuild playList and start a clip chain driven by the
 * shared index. A voice search through ActVoice either jumps to an idiom already loaded or fetches
 * that single idiom.
 */
package com.norsario.xueban.act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.net.async.RequestParams;
import com.norsario.scanner.utils.Player;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.ChengYu;
import com.norsario.xueban.entity.ChengYuResponse;
import com.norsario.xueban.view.NetImageView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class ActChengYuStudy extends Activity implements
		ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private TextView title;
	private String titleTxt;
	/**
	 * Backs the adapter. The first non-empty batch replaces this list, and later batches are
	 * appended to it.
	 */
	private ArrayList<ChengYu> datas = new ArrayList<ChengYu>();
	/**
	 * Both request types go to this one endpoint. res_dir is the prefix joined to every image and
	 * voice file name.
	 */
	private String url = "http://d.learning.example/s/ChengYuServlet";
	private String res_dir = "http://d.learning.example/iphone/res/XB/chengyu/";
	/**
	 * Holds the "more" container of the last page built, so it can be hidden once a new batch
	 * turns another page into the last one.
	 */
	private View moreButton;
	/**
	 * The idiom of the selected page, set by loadSucess and onPageSelected. The click listener and
	 * updatePlayList read it, so voice buttons always play clips of this idiom.
	 */
	private ChengYu cy;
	View.OnClickListener clicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back: {
				finish();
				break;
			}
			// The result comes back with request code 0 to onActivityResult.
			case R.id.btn_record: {
				final Intent it = new Intent(ActChengYuStudy.this,
						ActVoice.class);
				it.putExtra("tips", "说出你要学习的成语\n例如:八仙过海");
				startActivityForResult(it, 0);
				break;
			}
			case R.id.words_container:
				// an index beyond the play list stops the sequential playback
				index = 50;
				play(res_dir + cy.getVoice());
				break;
			case R.id.cy_analyze_voice:
				index = 50;
				play(res_dir + cy.getAnalyze_voice());
				break;
			case R.id.cy_story_voice:
				index = 50;
				play(res_dir + cy.getStory_voice());
				break;
			case R.id.cy_sentence_voice:
				index = 50;
				play(res_dir + cy.getSentence_voice());
				break;
			case R.id.cy_opposite_voice:
				index = 50;
				play(res_dir + cy.getOpposite_voice());
				break;
			case R.id.cy_similar_voice:
				index = 50;
				play(res_dir + cy.getSimilar_voice());
				break;
			// Once 50 or more idioms are loaded, a raw clip plays instead of a fetch. Otherwise
			// another list batch is requested, which loadSucess appends.
			case R.id.cy_more:
				if (datas.size() >= 50) {
					play(R.raw.chengyu08);
				} else {
					loadData();
				}
				break;
			}
		}
	};
	/**
	 * Builds one page per entry in datas. Each page is inflated fresh in instantiateItem and
	 * removed from the container in destroyItem.
	 */
	PagerAdapter adapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ChengYu cy = datas.get(position);
			View view = getLayoutInflater().inflate(R.layout.cy_study_content,
					null);
			LinearLayout words_container = (LinearLayout) view
					.findViewById(R.id.words_container);
			String content = cy.getContent();
			if (!Tools.isEmpty(content)) {
				words_container.setOnClickListener(clicked);
				// trim does not remove U+00A0, so it is stripped separately. Each remaining
				// character becomes one tile, so "八仙过海" gives four tiles.
				content = content.trim().replaceAll("\u00a0", "");
				for (int i = 0; i < content.length(); i++) {
					words_container.addView(makeView(content.substring(i,
							i + 1)));
				}
			}
			// Each section whose text is empty is hidden. Otherwise it gets text from wrap and its
			// voice button gets the shared listener.
			if (Tools.isEmpty(cy.getImage())) {
				view.findViewById(R.id.imageContainer).setVisibility(View.GONE);
			} else {
				NetImageView image = (NetImageView) view
						.findViewById(R.id.cy_image);
				image.setResource(res_dir + cy.getImage());
			}
			if (Tools.isEmpty(cy.getAnalyze())) {
				view.findViewById(R.id.analyzeContainer).setVisibility(
						View.GONE);
			} else {
				TextView analyze = (TextView) view.findViewById(R.id.cy_analyze);
				analyze.setText(Html.fromHtml(wrap("解析 : ", cy.getAnalyze(),
						cy.getContent())));
				view.findViewById(R.id.cy_analyze_voice).setOnClickListener(
						clicked);
			}
			if (Tools.isEmpty(cy.getStory())) {
				view.findViewById(R.id.storyContainer).setVisibility(View.GONE);
			} else {
				TextView story = (TextView) view.findViewById(R.id.cy_story);
				story.setText(Html.fromHtml(wrap("故事 : ", cy.getStory(),
						cy.getContent())));
				view.findViewById(R.id.cy_story_voice).setOnClickListener(
						clicked);
			}

			if (Tools.isEmpty(cy.getSentence())) {
				view.findViewById(R.id.sentenceContainer).setVisibility(
						View.GONE);
			} else {
				TextView centence = (TextView) view
						.findViewById(R.id.cy_sentence);
				centence.setText(Html.fromHtml(wrap("造句 : ", cy.getSentence(),
						cy.getContent())));
				view.findViewById(R.id.cy_sentence_voice).setOnClickListener(
						clicked);
			}
			if (Tools.isEmpty(cy.getOpposite())) {
				view.findViewById(R.id.oppositeContainer).setVisibility(
						View.GONE);
			} else {
				TextView opposite = (TextView) view
						.findViewById(R.id.cy_opposite);
				opposite.setText(Html.fromHtml(wrap("反义词 : ", cy.getOpposite(),
						cy.getContent())));
				view.findViewById(R.id.cy_opposite_voice).setOnClickListener(
						clicked);
			}
			if (Tools.isEmpty(cy.getSimilar())) {
				view.findViewById(R.id.similarContainer)
						.setVisibility(View.GONE);
			} else {
				TextView similar = (TextView) view.findViewById(R.id.cy_similar);
				similar.setText(Html.fromHtml(wrap("近义词 : ", cy.getSimilar(),
						cy.getContent())));
				view.findViewById(R.id.cy_similar_voice).setOnClickListener(
						clicked);
			}
			// Only the page at the last position shows the "more" button.
			if (datas.size() - 1 == position) {
				moreButton = view.findViewById(R.id.moreContainer);
				moreButton.setVisibility(View.VISIBLE);
				view.findViewById(R.id.cy_more).setOnClickListener(clicked);
			}
			container.addView(view);
			return view;
		}

		// Returns the label in bold italic, followed by the content with every occurrence of the
		// idiom in italic underline, for Html.fromHtml to render. For example, wrap("解析 : ",
		// "八仙过海比喻…", "八仙过海") gives the label markup, then the underlined "八仙过海 ", then "比喻…".
		private String wrap(String src, String content, String cy) {
			String start_tag = "<i><b><font color=\"#663300\">";
			String end_tag = "</font></b></i>";

			return start_tag + src + end_tag + content.replace(cy, "<i><u><font color=\"#663300\">"
					+ cy + " </font></i></u>");
		}

	};
	/**
	 * Plays only raw resource clips. It is released before each new clip and in onPause.
	 */
	MediaPlayer mp;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_cy_study);
		// The views must exist before loadData, since the response updates title and mViewPager.
		setupView();
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private void setupView() {

		findViewById(R.id.back).setOnClickListener(clicked);
		title = (TextView) findViewById(R.id.title);
		// The layout's title, kept as the prefix for the "(n/total)" counter.
		titleTxt = (String) title.getText();
		findViewById(R.id.btn_record).setOnClickListener(clicked);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// The result code is ignored, and only an Intent carrying a "key" extra is handled.
		if (data != null) {
			String key = data.getStringExtra("key");
			// Only a key of exactly four characters after trimming is treated as an idiom.
			// Anything else plays the "not found" clip.
			if (!Tools.isEmpty(key) && key.trim().length() == 4) {

				// A loaded idiom is reached by paging. An unknown one is fetched alone, appended
				// by loadSucess, and shown.
				int index = checkExit(key.trim());
				if (-1 != index) {
					mViewPager.setCurrentItem(index);
				} else {
					loadData(key.trim());
				}
			} else {
				play(R.raw.chengyu06_2);
			}
		}
	}

	private void play(int resId) {
		// Releasing first keeps only one raw clip playing at a time.
		if (mp != null)
			mp.release();
		mp = MediaPlayer.create(this, resId);
		mp.start();
	}

	@Override
	protected void onPause() {
		// Setting mp to null stops play(int) from releasing it again. The threaded player is
		// stopped as well.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		Player.newInstance().finish();
		StatService.onPause(this);
		super.onPause();
	}

	/**
	 * Does a linear search on exact content. It returns the first matching position, or -1 when
	 * nothing matches.
	 */
	private int checkExit(String content) {
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getContent().equals(content)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds a 72dp square tile with the character centred at 50sp. The side margins are raw
	 * pixels, not dp.
	 */
	private FrameLayout makeView(final String txt) {
		FrameLayout view = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				Tools.dip2px(this, 72f), Tools.dip2px(this, 72f));
		params.gravity = Gravity.CENTER;
		params.leftMargin = 5;
		params.rightMargin = 5;
		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.word_alive);

		TextView text = new TextView(this);
		text.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		text.setTextColor(getResources().getColor(R.color.word_color));
		text.setGravity(Gravity.CENTER);
		text.setTextSize(50f);
		text.setText(txt);
		view.addView(text);
		return view;
	}

	/**
	 * Id of the loading dialog. The handler shows it in onStart and removes it in onFinish and
	 * onFailure.
	 */
	public static final int DIALOG_LONDING = 1;

	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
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

	public Dialog makeProgressDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog_no_background);
		final View view = getLayoutInflater()
				.inflate(R.layout.progress_dialog, null);
		((TextView) view.findViewById(R.id.dialog_text))
				.setText(R.string.shop_get_data);
		dialog.setContentView(view);
		// The user can dismiss the dialog, but the response is still processed when it arrives.
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * Requests a batch of idioms. Both loaders share the same handler.
	 */
	private void loadData() {
		RequestParams params = new RequestParams();
		params.put("type", "list_content");
		BaseHttp.client().post(url, params, handler);
	}

	/**
	 * Requests the single idiom whose text equals content.
	 */
	private void loadData(String content) {
		RequestParams params = new RequestParams();
		params.put("type", "content");
		params.put("content", content);
		BaseHttp.client().post(url, params, handler);
	}

	AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

		@Override
		public void onStart() {
			showDialog(DIALOG_LONDING, null);
			super.onStart();
		}

		@Override
		public void onFinish() {
			removeDialog(DIALOG_LONDING);
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				final String content) {
			// Only status 200 with a JSON body whose errorCode is 0 counts as success. Every other
			// case falls through to the failure toast.
			if (statusCode == HttpStatus.SC_OK && content != null) {
				ChengYuResponse cyr = null;
				try {
					cyr = new Gson().fromJson(content, ChengYuResponse.class);
				} catch (JsonSyntaxException e) {
					// A body that is not JSON is a failed load.
				}
				if (cyr != null && cyr.getErrorCode() == 0) {
					loadSucess(cyr.getDatas());
					return;
				}
			}
			Tools.showToastShort(ActChengYuStudy.this, "加载失败！");
			super.onSuccess(statusCode, headers, content);
		}

		@Override
		public void onFailure(Throwable error) {
			removeDialog(DIALOG_LONDING);
			Tools.showToastShort(ActChengYuStudy.this, "加载失败！");
			super.onFailure(error);
		}

	};

	private void loadSucess(ArrayList<ChengYu> datas) {
		// An empty result means the spoken phrase matched no idiom.
		if (datas == null || datas.isEmpty()) {
			play(R.raw.chengyu06_2);
			Tools.showToastLong(ActChengYuStudy.this, "你说的好像不是成语，乐乐熊没有找到！");
		} else {
			if (moreButton != null) {
				moreButton.setVisibility(View.GONE);
			}
			// On the first load the adapter is attached; setting it does not fire onPageSelected
			// for page 0, so the title, the first idiom and its clips are set and read out here.
			if (this.datas.isEmpty()) {
				this.datas = datas;
				title.setText(titleTxt + "(1/" + datas.size() + ")");
				mViewPager.setAdapter(adapter);
				mViewPager.setOnPageChangeListener(this);
				cy = datas.get(0);
				updatePlayList();
				play(res_dir + cy.getVoice());
			} else {
				// The old size is the position of the first appended item. With 10 loaded and 5
				// arriving, the pager moves to item 10, the 11th page, and onPageSelected updates
				// the title and playback.
				int current = this.datas.size();
				this.datas.addAll(datas);
				adapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(current);
			}
		}
	}

	/**
	 * Position in playList of the clip now playing. The completion listener advances it.
	 */
	private int index = 0;
	private ArrayList<String> playList = new ArrayList<String>();

	/**
	 * Plays a remote file through Tools.playInThread and registers a listener that plays the next
	 * playList entry while index < size - 1. With three clips, playback runs index 0, 1, 2 and
	 * then stops.
	 */
	private void play(String path) {
		Tools.playInThread(path);
		Player.newInstance().registerListener(
				new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (index < playList.size() - 1) {
							play(res_dir + playList.get(++index));
						}
					}

				});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// The counter is 1-based, so position 2 of 10 shows "(3/10)".
		title.setText(titleTxt + "(" + (position + 1) + "/" + datas.size()
				+ ")");
		cy = datas.get(position);
		// Resetting index restarts the chain from the new idiom's first clip.
		index = 0;
		updatePlayList();
		play(res_dir + playList.get(index));
	}

	/**
	 * Chains the voice, analysis and story clips in that order, skipping empty names so index
	 * steps only over clips that exist. Sentence, opposite and similar clips play only on a button
	 * tap.
	 */
	private void updatePlayList() {
		playList.clear();
		add(cy.getVoice());
		add(cy.getAnalyze_voice());
		add(cy.getStory_voice());
	}

	private void add(final String item) {
		if (!Tools.isEmpty(item)) {
			playList.add(item);
		}
	}

	@Override
	protected void onStop() {
		// Stops the threaded player, as onPause also does.
		Player.newInstance().finish();
		super.onStop();

	}
}
