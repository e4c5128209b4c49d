package org.cocos2dx.lib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The native game's part, by hand: starts Cocos2dxActivity and makes one call of the client.
 * mvn -q test -Dtest=PictoClientExample -Dcall=login|sms|cert|giftbox|buy [-Dtel=01012345678] [-Ditem=0]
 */
@RunWith(RobolectricTestRunner.class)
public class PictoClientExample {

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		GameCall.runAndWait(System.getProperty("call", "login"), System.getProperty("tel", "01012345678"),
			Integer.parseInt(System.getProperty("item", "0")));

		for (String dialog : GameCall.shownDialogs()) {
			System.out.println("dialog " + dialog);
		}
		System.out.println("user id: " + Cocos2dxActivity.pictoAndroidUserId);
		for (int i = 0; i < Cocos2dxPictoClient.itemCodes.length; i++) {
			System.out.println("stock of " + Cocos2dxPictoClient.itemNames[i] + ": "
				+ GameCall.stockOf(i));
		}
	}
}
