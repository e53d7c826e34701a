/*
 * Translates spoken sentences. The voice widget delivers recognised text, and KeyWordUtils first
 * gets a chance to treat it as a command. Otherwise translate() looks for an exact match among
 * menu entries fetched at start (type=16). A match loads that stored item and plays its recorded
 * audio; anything else goes to an online translation API. The result is spoken by text-to-speech
 * when it contains Chinese characters, and otherwise played from a dictionary voice URL. The
 * player and BearHelper finish callbacks restart listening, which keeps the listen, translate and
 * play loop going.
 */
package com.norsario.xueban.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.entity.Fanyi;
import com.norsario.xueban.entity.TranslateInfo;
import com.norsario.xueban.lib.model.XuebanBean;
import com.norsario.xueban.lib.model.XuebanContent;
import com.norsario.xueban.lib.model.XuebanError;
import com.norsario.xueban.lib.model.XuebanMenu;
import com.norsario.xueban.lib.utils.XuebanPlayer;
import com.norsario.xueban.service.BearHelper;
import com.norsario.xueban.utils.KeyWordUtils;
import com.norsario.xueban.utils.TTSHelper;
import com.norsario.xueban.view.IfeyVoiceWidget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

public class Translate extends Activity {

    public static final int DIALOG_PROGRESS = 1;
    private TextView mChineseView;
    private TextView mEnghlishView;
    private XuebanPlayer mPlayer;

    /**
     * Entries of the first menu from the type=16 request. This stays null until that response
     * arrives, and until then every sentence goes online.
     */
    private List<XuebanBean> mData;

    private TTSHelper mTts;
    private BearHelper mBearHelper;
    private boolean voiceCmd = false;
    private IfeyVoiceWidget ifeyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_translate);
        Intent intent = getIntent();
        voiceCmd = intent.getBooleanExtra(Main.VOICECMD, false);

        ifeyBtn = (IfeyVoiceWidget) findViewById(R.id.voice);
        // The listener must be installed before the widget starts receiving input.
        initIfey();
        ifeyBtn.registerKeyEventReceiver();

        findViewById(R.id.xueban_btn_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChineseView = (TextView) findViewById(R.id.question);
        mEnghlishView = (TextView) findViewById(R.id.answer);
        mPlayer = new XuebanPlayer(this);
        // Restarts listening after every playback, including the intro and stored or online
        // translations.
        mPlayer.setFinshListener(new XuebanPlayer.OnFinshListener() {

            @Override
            public void onFinish(int index, boolean right) {
                ifeyBtn.start();
            }
        });

        // A voice launch plays item 16 first, and listening begins from the finish callback.
        // Otherwise listening starts at once.
        if (voiceCmd) {
            mPlayer.playItem(16, voiceCmd);
        } else {
            ifeyBtn.start();
        }

        loadMenu();
        mTts = new TTSHelper(this);
        mBearHelper = new BearHelper(this, mTts);
        // On a text-to-speech error, item 1 is played and its finish callback restarts listening.
        // On success, listening restarts directly.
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

    /**
     * 语音监听初始化
     */
    private void initIfey() {
        ifeyBtn.initIfey(new IfeyVoiceWidget.MessageListener() {
            @Override
            public void onReceiverMessage(String msg) {
                // A true result means the text was handled as a command, so no translation is
                // done.
                boolean state = KeyWordUtils.handlerKeyWord(Translate.this, msg);
                if (!state) {
                    translate(msg);
                }
            }

            @Override
            public void onStateChanged(boolean recording) {
                // Stops playback when recording begins, so audio does not overlap the user's
                // speech.
                if (recording) {
                    mPlayer.stop();
                }
            }
        }, null);
    }

    /**
     * Matches whole, case-sensitive strings. A sentence equal to an entry's name loads that entry
     * by id and sends no online request.
     */
    private void translate(String sentence) {
        for (int i = 0; mData != null && i < mData.size(); i++) {
            if (mData.get(i).getName().equals(sentence)) {
                loadContent(mData.get(i).getId());
                return;
            }
        }
        // If encoding fails, the query is sent with an empty q parameter.
        String param = "";
        try {
            param = URLEncoder.encode(sentence, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://fanyi.youdao.com/appapi/translate?doctype=json&q=" + param;
        Log.d("translate", "url= " + url);

        BaseHttp.client().get(url, new TranslateHandler());
    }

    private void loadMenu() {
        String url = "http://api.study-app.example:8080/study-service/XuebanServlet?type=16";
        BaseHttp.client().get(url, new HttpHandler(true));
    }

    private void loadContent(int id) {
        String url = "http://api.study-app.example:8080/study-service/XuebanServlet?id=" + id;
        BaseHttp.client().get(url, new HttpHandler(false));
    }

    /**
     * The character class covers U+4E00 to U+9FA5, and find stops at the first hit. For example,
     * "你好 hi" gives true and "hello" gives false.
     */
    private boolean isContainsChinese(String str) {
        String regEx = "[\u4e00-\u9fa5]";
        Pattern pat = Pattern.compile(regEx);
        Matcher matcher = pat.matcher(str);
        return matcher.find();
    }

    class TranslateHandler extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            showDialog(DIALOG_PROGRESS, null);
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            removeDialog(DIALOG_PROGRESS);
            if (statusCode == 200 && content != null && !"".equals(content)) {

                Gson gson = new Gson();

                // A reply without the fanyi part returns early, with the dialog already removed
                // but super.onSuccess not called.
                TranslateInfo info = gson.fromJson(content, new TypeToken<TranslateInfo>() {
                }.getType());
                Fanyi fanyi = info.getFanyi();
                if (fanyi == null) {
                    return;
                }
                mChineseView.setText(fanyi.getOrg());
                String tran = fanyi.getTrans();
                mEnghlishView.setText(tran);
                // Stops listening before the result is voiced. The finish callbacks start it
                // again.
                ifeyBtn.stop();

                if (isContainsChinese(tran)) {
                    mBearHelper.sayTTs(tran);
                } else {
                    // Uri.encode escapes spaces and other reserved characters in the translated
                    // text.
                    mPlayer.playOnline("http://dict.youdao.com/dictvoice?le=eng&audio=" + Uri.encode(tran));
                }

            } else {
                showError();
            }
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            removeDialog(DIALOG_PROGRESS);
            showError();
            super.onFailure(error);
        }
    }

    /**
     * isMenu selects the parsing path: true for the menu list, false for one stored item fetched
     * by id.
     */
    class HttpHandler extends AsyncHttpResponseHandler {

        private boolean isMenu;

        public HttpHandler(boolean menu) {
            isMenu = menu;
        }

        @Override
        public void onStart() {
            showDialog(DIALOG_PROGRESS, null);
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            removeDialog(DIALOG_PROGRESS);
            if (statusCode == 200 && content != null && !"".equals(content)) {
                if (isMenu) {
                    Gson gson = new Gson();

                    XuebanError<List<XuebanMenu>> con = gson.fromJson(content, new TypeToken<XuebanError<List<XuebanMenu>>>() {
                    }.getType());
                    if (con.getError() == 0) {
                        List<XuebanMenu> list = con.getContent();
                        // Only the first menu's entries are kept for matching.
                        mData = list.get(0).getBeans();

                    } else {
                        showError();
                    }
                } else {
                    Gson gson = new Gson();

                    XuebanError<XuebanContent> response = gson.fromJson(content, new TypeToken<XuebanError<XuebanContent>>() {
                    }.getType());
                    if (response.getError() == 0) {
                        XuebanContent xueban = response.getContent();
                        // The item's name fills the Chinese view and its image field fills the
                        // English view.
                        mChineseView.setText(xueban.getName());
                        mEnghlishView.setText(xueban.getImage());

                        // The voice holds two |-separated file names, and the second is the
                        // English audio. For "a.mp3|b.mp3", b.mp3 is played.
                        String[] arr = xueban.getVoice().split("\\|");
                        String englishVoice = arr[1];

                        mPlayer.playOnline(1, "http://res.study-app.example/iphone/res/XB/" + englishVoice, false);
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
            removeDialog(DIALOG_PROGRESS);
            showError();
            super.onFailure(error);
        }
    }

    private void showError() {
        // Every load or parse failure in this screen shows this same short toast.
        Tools.showToastShort(this, "加载失败！");
    }

    private static final int DIALOG_LONDING = 1;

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
        // Cancelable, so the back key can close the dialog while a request is running.
        dialog.setCancelable(true);
        return dialog;
    }

}
