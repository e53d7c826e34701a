/*
 * Collects a name, registration code, grade and class, then registers through two chained
 * requests. checkUserReg validates the code, and only when its reply has errorCode 0 does UserReg
 * send the name and code. A successful registration saves the returned userID in SharedPreferences
 * through SharedUtils and closes the screen. Grade and class are chosen from string-array dialogs
 * and shown on their buttons.
 */
package com.talmetra.arena;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talmetra.arena.controller.UserController;
import com.talmetra.arena.dialog.ListPopDialog;
import com.talmetra.arena.module.ItemModel;
import com.talmetra.arena.module.UserModule;
import com.talmetra.arena.net.async.AsyncHttpResponseHandler;
import com.talmetra.arena.tools.SharedUtils;

import org.apache.http.Header;

/**
 * The arena user's form: name, registration code, grade and class. The code is checked, then the
 * user registered; the returned user id is saved.
 */
public class UserSelectActivity extends Activity {

	private EditText userName;
	private EditText userRegCode;
	private Button userGrade;
	private Button userClass;
	private UserController mUserController = new UserController();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.arena_user_select_layout);
		ItemModel item = getIntent().getBundleExtra("LEITAI_ITEM_MODEL").getParcelable("LEITAI_ITEM_MODEL");
		setTitle(item.getName());
		userName = (EditText) findViewById(R.id.userName);
		userRegCode = (EditText) findViewById(R.id.userRegCode);
		userGrade = (Button) findViewById(R.id.userGrade);
		userClass = (Button) findViewById(R.id.userClass);
	}

	public void selectGrade(View v) {
		showList(R.array.arena_grades, userGrade);
	}

	public void selectClass(View v) {
		showList(R.array.arena_classes, userClass);
	}

	/**
	 * items is a string-array resource id; the chosen label is copied onto target.
	 */
	private void showList(int items, final Button target) {
		new ListPopDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, getResources().getStringArray(items),
				new ListPopDialog.UserSelectCallBack() {

					@Override
					public void userClick(int position, String showText) {
						target.setText(showText);
					}
				}).show();
	}

	public void register(View v) {
		// Trimmed values are captured once, so both nested callbacks use what was typed at the
		// moment of the tap.
		final String name = userName.getText().toString().trim();
		final String regCode = userRegCode.getText().toString().trim();
		// The second request starts only inside the first request's accepted callback, so
		// registration never runs with a code the server refused.
		mUserController.checkUserReg(regCode, new RegHandler() {

			@Override
			void onAccepted(JsonObject result) {
				mUserController.UserReg(new UserModule(name, regCode), new RegHandler() {

					@Override
					void onAccepted(JsonObject result) {
						// The id is read as an int from the registration reply.
						SharedUtils.setUserID(UserSelectActivity.this, result.get("userID").getAsInt());
						Toast.makeText(UserSelectActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		});
	}

	/**
	 * Both registration answers: errorCode 0 goes on, any other shows the server's message.
	 */
	private abstract class RegHandler extends AsyncHttpResponseHandler {

		/**
		 * Runs only when errorCode is 0, and receives the whole parsed reply.
		 */
		abstract void onAccepted(JsonObject result);

		@Override
		public void onSuccess(int statusCode, Header[] headers, String content) {
			super.onSuccess(statusCode, headers, content);
			// The reply must be a JSON object with an integer errorCode, plus a string message
			// whenever the code is nonzero.
			JsonObject result = new JsonParser().parse(content).getAsJsonObject();
			if (result.get("errorCode").getAsInt() == 0) {
				onAccepted(result);
			} else {
				Toast.makeText(UserSelectActivity.this, result.get("message").getAsString(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			// A network or HTTP failure shows a generic toast, and onAccepted does not run.
			Toast.makeText(UserSelectActivity.this, "请求失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
