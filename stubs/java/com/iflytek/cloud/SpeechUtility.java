// Stand-in for the iFlytek cloud speech SDK sign-in (com.iflytek.cloud): recognition and speech go
// through the platform here, so there is nothing to sign in to.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
