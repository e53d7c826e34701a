/*
 * Registers the app with a code the user types in. The button trims the text and shows a toast if
 * it is empty. Otherwise loadData sends the URL-encoded code and the device ID in a GET to
 * REGISTER. One shared handler parses the reply into RegisterInfo and maps its error code to a
 * toast. On code 0 it also stores the code in preferences, opens Main and closes this screen. The
 * progress dialog appears when the request starts and is removed on success, failure and finish.
 */
package com.norsario.xueban.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.talmetra.arena.net.BaseHttp;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.norsario.xueban.lib.utils.Tools;
import com.norsario.xueban.R;
import com.norsario.xueban.lib.model.RegisterInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class RegisterActivity extends Activity {

    public static final String REGISTER = "http://api.study-app.example:8080/study-service/BearServlet";
    private EditText mEditText;
    private String mNumber;
    private SharedPreferences mSharedPreferences;
    /**
     * A single handler instance serves every request this screen sends.
     */
    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            showDialog(DIALOG_PROGRESS, null);
            super.onStart();
        }

        @Override
        public void onFinish() {
            // Removing here as well dismisses the dialog after either outcome.
            removeDialog(DIALOG_PROGRESS);
            super.onFinish();
        };

        @Override
        public void onSuccess(int statusCode, Header[] headers, String content) {
            removeDialog(DIALOG_PROGRESS);
            if (statusCode == 200 && content != null && !"".equals(content)) {
                Gson gson = new Gson();
                RegisterInfo info = gson.fromJson(content, RegisterInfo.class);
                // Each known code has its own message. Codes outside 0, 1, 2, 3, -1 and -2 produce
                // no toast.
                switch (info.getErrorCode()) {
                case 0:
                    showContent("注册成功！");
                    // Stores mNumber, which the click handler set before sending the request, and
                    // does so before Main starts.
                    saveRegister();
                    startActivity(new Intent(RegisterActivity.this, Main.class));
                    finish();
                    break;

                case 1:
                    showContent("此注册码超过注册次数！");
                    break;

                case 2:
                    showContent("超过次数未在服务器激活！");
                    break;

                case 3:
                    showContent("已过期！");
                    break;

                case -1:
                    showContent("注册码不存在！");
                    break;
                case -2:
                    showContent("连接次数过多！");
                    break;

                default:
                    break;
                }
            } else {
                showContent("请求失败！");
            }
            super.onSuccess(statusCode, headers, content);
        }

        @Override
        public void onFailure(Throwable error) {
            removeDialog(DIALOG_PROGRESS);
            showContent("请求失败！");
            super.onFailure(error);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);

        // The preferences file is named after the package and opened in private mode.
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);

        mEditText = (EditText) findViewById(R.id.xueban_register_edit);
        findViewById(R.id.xueban_register_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so no request is sent.
                mNumber = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(mNumber)) {
                    showContent("注册码为空！");
                } else {
                    loadData(mNumber);
                }
            }
        });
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
    
    private void loadData(String number) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String DEVICE_ID = tm.getDeviceId();
        // If encoding throws, the raw code is sent instead. Encoding turns, for example, a space
        // into "+".
        String param = number;
        try {
            param = URLEncoder.encode(number, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        showDialog(DIALOG_PROGRESS, null);
        // The device ID is appended without encoding.
        BaseHttp.client().get(REGISTER + "?number=" + param
                + "&device=" + DEVICE_ID, handler);
    }

    private void showContent(String content) {
        Tools.showToastShort(this, content);
    }

    /**
     * The id that showDialog, removeDialog and onCreateDialog share for the progress dialog.
     */
    public static final int DIALOG_PROGRESS = 1;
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
        // Cancelable, so the back key can close the dialog during a request.
        dialog.setCancelable(true);
        return dialog;
    }

    private void saveRegister() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("register_info", mNumber);
        // commit writes synchronously before returning.
        editor.commit();
    }

}
