package org.cocos2dx.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** Does the native game's part: makes one call on a thread of its own and waits for the client's thread. */
class GameCall {

	static void runAndWait(Runnable call) throws InterruptedException {
		ThreadGroup game = new ThreadGroup("game");
		Thread caller = new Thread(game, call);
		caller.start();
		caller.join();
		Thread[] clients = new Thread[4];
		int count = game.enumerate(clients);
		for (int i = 0; i < count; i++) {
			clients[i].join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
