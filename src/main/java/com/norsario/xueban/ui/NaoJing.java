/*
 * Runs a spoken quiz. On create it fetches the question list (type=12) and shows a progress
 * dialog. It then asks items in random order with no repeats until every item has been used,
 * showing the question text and playing its audio. The user answers by voice through ActVoice, and
 * onActivityResult checks the returned text against the current item's key. The player then
 * reports right or wrong, or the answer is revealed. The fields answer, key, answerVoice and
 * mErrorCount describe the current question, and the remove flag links the startup dialog to the
 * player's first finish callback.
 */
package com.norsario.xueban.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.act.ActVoice;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.utils.XuebanPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;

public class NaoJing extends Activity implements OnClickListener {
    public static final int DIALOG_PROGRESS = 1;
    private XuebanPlayer mPlayer;
    private XuebanContent mContent;
    private TextView mQuestionTV;
    private TextView mAnswerTV;
    private String answer;
    private String answerVoice;
    private int mErrorCount;
    private List<XuebanContent> mList;
    /**
     * Indices already asked in the current round; key and value are the same index. Cleared by
     * getIndex once every index has been used.
     */
    private Map<Integer, Integer> map;
    /**
     * Third field of the current item's name. It stays empty until the first question is shown, so
     * onActivityResult ignores answers before then.
     */
    private String key = "";
    private static final int LOADMENU = 10;

    private static final int LOADCONTENT = 11;
    private static final int LOADSTRING = 12;
    private int mCurrentIndex;
    /**
     * Set from the launching intent. When true, an intro item is played at start and the first
     * question is played with setAlive(false).
     */
    private boolean voiceCmd = false;
    /**
     * When true, the load response leaves the progress dialog open, and the player's next finish
     * callback dismisses it instead.
     */
    private boolean remove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_naoj);
        voiceCmd = this.getIntent().getBooleanExtra(Main.VOICECMD, false);
        int pos = this.getIntent().getIntExtra(Main.INDEX, -1);
        System.out.println("position=" + pos);
        mQuestionTV = (TextView) findViewById(R.id.question_textview);
        mAnswerTV = (TextView) findViewById(R.id.answer_textview);
        mPlayer = new XuebanPlayer(this);
        mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

            @Override
            public void onFinish(int index, boolean right) {
                // This branch runs only on the first finish after a voice launch, because remove
                // is cleared at the end of every callback.
                if (remove) {
                    removeDialog(DIALOG_PROGRESS);
                    XuebanPlayer.playLaugh = false;
                    mPlayer.start();
                }
                // A negative index from the player reveals the current answer.
                if (index < 0) {
                    showAnswer();
                }
                remove = false;
            }
        });
        // Must be set before loadMenu, because the HTTP handler reads it to decide whether to
        // dismiss the dialog.
        remove = voiceCmd;
        loadMenu();
        // pos defaults to -1, so the intro item plays only when the intent supplied an index.
        if (voiceCmd && pos >= 0) {
            mPlayer.playItem(pos, voiceCmd);
        }

        findViewById(R.id.record_view).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.xueban_btn_back).setOnClickListener(this);
    }

    /**
     * Replaces the list and the asked-index map before the request. Until the response arrives,
     * the list is empty and the next button does nothing.
     */
    private void loadMenu() {
        mList = new ArrayList<XuebanContent>();
        map = new HashMap<Integer, Integer>();

        showDialog(DIALOG_PROGRESS, null);
        String url = "http://api.study-app.example:8080/study-service/XuebanServlet?type=12";
        BaseHttp.client().get(url, new HttpHandler(LOADMENU));
    }

    @Override
    public void onClick(View v) {
        // Any button stops current playback before acting.
        mPlayer.stop();
        switch (v.getId()) {
        case R.id.next:
            // Nothing to ask until the list has loaded.
            if (!mList.isEmpty())
                playRandom(false);
            break;

        case R.id.xueban_btn_back:
            finish();
            break;

        case R.id.record_view:
            Intent it = new Intent(this, ActVoice.class);
            it.putExtra("tips", "请说出答案");
            // The spoken result comes back through onActivityResult, which does not check the
            // request code.
            startActivityForResult(it, 0);
            break;
        default:
            break;
        }
    }

    /**
     * The item's name holds three |-separated fields (question text, answer text, key), and its
     * voice holds two audio file names (question, answer). For example, name "Q|A|K" shows "Q",
     * stores "A" as the answer and "K" as the key. The voice argument is inverted into setAlive.
     */
    private void playRandom(boolean voice) {
        mAnswerTV.setText("");

        int index = getIndex();
        mContent = mList.get(index);
        if (mContent != null) {
            // Each new question starts with a fresh wrong-answer count.
            mErrorCount = 0;
            // The bar is escaped because split takes a regular expression, in which a bare | means
            // alternation.
            String[] texts = mContent.getName().split("\\|");
            String[] voices = mContent.getVoice().split("\\|");

            mQuestionTV.setText(texts[0]);
            mAnswerTV.setText("");
            answer = texts[1];
            key = texts[2];
            answerVoice = "http://res.study-app.example/iphone/res/XB/" + voices[1];

            XuebanPlayer.playLaugh = false;
            mPlayer.setAlive(!voice);
            mPlayer.playOnline("http://res.study-app.example/iphone/res/XB/" + voices[0], false);
        }
    }

    /**
     * Draws random indices until it finds one not yet in map. With 3 items and map holding {0, 2},
     * it retries until it draws 1. map then holds 3 entries, so the next call clears it first. The
     * list must be non-empty, because nextInt throws on a zero bound.
     */
    private int getIndex() {
        // Every index has been asked, so a new round begins.
        if (map.size() == mList.size()) {
            map.clear();
        }
        int index = 0;
        for (;;) {
            index = new Random().nextInt(mList.size());
            if (map.get(index) == null) {
                break;
            }
        }
        map.put(index, index);
        return index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayer.setAlive(false);
        mPlayer.stop();
    }

    /**
     * Called by showDialog for an id with no managed dialog. removeDialog discards the instance,
     * so the next showDialog builds a fresh one.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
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
        Dialog dialog = new Dialog(this, R.style.dialog_no_background);
        LayoutInflater locInflater = getLayoutInflater();
        View layout = locInflater.inflate(R.layout.progress_dialog, null);
        TextView txtview = (TextView) layout.findViewById(R.id.dialog_text);
        txtview.setText(R.string.shop_get_data);

        dialog.setContentView(layout);
        // Cancelable, so the back key can close the dialog while a load is still running.
        dialog.setCancelable(true);
        return dialog;
    }

    class HttpHandler extends AsyncHttpResponseHandler {

        private int loadType;

        public HttpHandler(int loadType) {
            this.loadType = loadType;
        }

        @Override
        public void onStart() {
            // loadMenu has already shown the dialog, and showDialog with the same id reuses the
            // managed instance.
            showDialog(DIALOG_PROGRESS, null);
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            // After a voice launch, the dialog stays up until the player's first finish callback.
            if (!remove) {
                removeDialog(DIALOG_PROGRESS);
            }
            if (statusCode == 200 && content != null && !"".equals(content)) {
                Gson gson = new Gson();

                XuebanError<List<XuebanContent>> con = null;
                try {
                    // A body that is not valid JSON leaves con null, which falls through to the
                    // error toast.
                    con = gson.fromJson(content, new TypeToken<XuebanError<List<XuebanContent>>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    // A body that is not JSON is a failed load.
                }
                if (con != null && con.getError() == 0) {
                    List<XuebanContent> list = con.getContent();
                    if (list != null && !list.isEmpty()) {
                        mList.clear();
                        mList.addAll(list);
                        // Asks the first question as soon as the list is filled, passing the
                        // launch mode along.
                        playRandom(voiceCmd);
                    } else {
                    	showError();
                    }
                } else {
                	showError();
                }
            } else {
            	showError();
            }
            super.onSuccess(statusCode, headers, content);
        }
        
        private void showError() {
        	Tools.showToastShort(NaoJing.this, "加载失败！");
        }

        @Override
        public void onFailure(Throwable error) {
        	// On failure the dialog is always removed, whatever the launch mode.
        	removeDialog(DIALOG_PROGRESS);
        	showError();
            super.onFailure(error);
        }
    }

    /**
     * Sets the laugh flag, plays the answer audio and shows the answer text together.
     */
    private void showAnswer() {
        XuebanPlayer.playLaugh = true;
        mPlayer.setAlive(true);
        mPlayer.playOnline(answerVoice, true);
        mAnswerTV.setText(answer);
    }

    /**
     * The recognised text arrives in the "key" extra and is judged by substring match. For key
     * "K", the text "it is K" counts as right. Each miss raises mErrorCount. The first miss calls
     * NjError(0) and the second NjError(1). From the second miss on, text containing the fixed
     * phrase reveals the answer instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no question asked yet, key is empty and no answer can be judged.
        if (data != null && key.length() > 0) {
            String spoken = data.getStringExtra("key");
            if (spoken.contains(key)) {
                mPlayer.NjRight();
            } else {
                mErrorCount++;
                if (mErrorCount > 1 && spoken.contains("芝麻开门")) {
                    showAnswer();
                } else {
                    mPlayer.NjError(mErrorCount - 1);
                }
            }
        }
    }

    private static final int DIALOG_LONDING = 1;
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics resume and pause calls are paired across these two lifecycle methods.
        StatService.onResume(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	StatService.onPause(this);
    }
}
