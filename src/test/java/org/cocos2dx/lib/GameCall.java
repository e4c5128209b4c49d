package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Does the native game's part: makes one call of the client and waits for the client's thread. */
class GameCall {

	/** Makes the call named as the example names it (login, sms, cert, giftbox, buy) on a thread of its own. */
	static void runAndWait(final String call, final String tel, final int itemNo) throws InterruptedException {
		ThreadGroup game = new ThreadGroup("game");
		Thread caller = new Thread(game, new Runnable() {
			public void run() {
				if (call.equals("sms")) {
					Cocos2dxPictoClient.loginPictoSoft(tel, Cocos2dxPictoClient.MODE_LOGIN_SMS);
				} else if (call.equals("cert")) {
					Cocos2dxPictoClient.loginPictoSoft(tel, Cocos2dxPictoClient.MODE_LOGIN_CERT);
				} else if (call.equals("giftbox")) {
					Cocos2dxPictoClient.checkGiftbox(tel);
				} else if (call.equals("buy")) {
					Cocos2dxPictoClient.buyItem(tel, itemNo);
				} else {
					Cocos2dxPictoClient.loginPictoSoft(tel, Cocos2dxPictoClient.MODE_LOGIN);
				}
			}
		});
		caller.start();
		caller.join();
		Thread[] clients = new Thread[4];
		int count = game.enumerate(clients);
		for (int i = 0; i < count; i++) {
			clients[i].join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player's stock of the item, as Cocos2dxActivity keeps it. */
	static int stockOf(int itemNo) {
		return Cocos2dxActivity.getPreferences().getInt(Cocos2dxPictoClient.itemCodes[itemNo], 0);
	}

	/** Each dialog shown so far, as "title: message". */
	static List<String> shownDialogs() {
		List<String> dialogs = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			AlertDialog alert = (AlertDialog) dialog;
			dialogs.add(shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
		}
		return dialogs;
	}
}
