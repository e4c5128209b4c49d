/*
 * Keeps a static reference to the most recently created activity and, in onCreate, loads the saved
 * user id into a public static field. The static helpers use that reference to read and write one
 * private preferences file, show an OK dialog and count received items per item code. They all
 * need onCreate to have run first, because sContext starts null.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

	static final String PREFS_NAME = "Cocos2dxPrefsFile";
	static final String KEY_USER_ID = "pictoAndroidUserId";

	private static Cocos2dxActivity sContext = null;

	public static String pictoAndroidUserId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Falls back to the empty string when nothing is saved, so the field is never null after
		// onCreate.
		pictoAndroidUserId = getPreferences().getString(KEY_USER_ID, "");
		Log.d("PictoNet", "userId : " + pictoAndroidUserId);
	}

	static SharedPreferences getPreferences() {
		return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void updatePictoAndroidUserId(String userId) {
		pictoAndroidUserId = userId;
		getPreferences().edit().putString(KEY_USER_ID, userId).commit();
	}

	public static void showMessageBox(final String title, final String message) {
		// Dialogs must be built on the UI thread, so callers on other threads can still use this
		// method.
		sContext.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(sContext)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton("OK", null)
					.show();
			}
		});
	}

	//선물 받은 아이템을 게임에 넘긴다
	public static void ZPPGFReceiveResult(int itemNo) {
		// itemNo indexes Cocos2dxPictoClient.itemCodes, so a number outside that array throws
		// ArrayIndexOutOfBoundsException.
		String itemCode = Cocos2dxPictoClient.itemCodes[itemNo];
		SharedPreferences prefs = getPreferences();
		// An item code not seen before counts from 0, so the first receipt stores 1 and the second
		// stores 2.
		int count = prefs.getInt(itemCode, 0) + 1;
		prefs.edit().putInt(itemCode, count).commit();
		Log.d("PictoNet", itemCode + " : " + count);
	}
}
