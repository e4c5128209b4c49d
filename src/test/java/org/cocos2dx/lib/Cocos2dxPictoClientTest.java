/*
 * Each test starts Cocos2dxActivity, makes client calls through GameCall and, in most tests,
 * answers them with a StandInServer on loopback. Tests then check the outcome through the dialogs
 * shown, the saved user id, per-item stock, the server's echo count or the PictoNet log.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import pictonet.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxPictoClientTest {

	static final String TEL = "01012345678";

	StandInServer server;

	@Before
	public void setUp() {
		// The reconnect counter is static, so it is zeroed so that each test starts from the same
		// count.
		Cocos2dxPictoClient.nReconnectCount = 0;
		// Client calls reach Cocos2dxActivity's static helpers, which need sContext, so the
		// activity is set up before any call.
		Robolectric.buildActivity(Cocos2dxActivity.class).setup();
	}

	@After
	public void tearDown() throws Exception {
		// The server stays null in tests that never start one.
		if (server != null) {
			server.close();
		}
	}

	void startServer(String notice) throws Exception {
		server = new StandInServer(notice);
		server.start();
	}

	/**
	 * Titles are matched in the order shown and the counts must agree, so a call with no titles
	 * asserts that no dialog was shown.
	 */
	static void assertDialogs(String... titles) {
		List<String> dialogs = GameCall.shownDialogs();
		assertEquals(dialogs.toString(), titles.length, dialogs.size());
		for (int i = 0; i < titles.length; i++) {
			assertTrue(dialogs.get(i), dialogs.get(i).startsWith(titles[i] + ": "));
		}
	}

	@Test
	public void loginSavesTheServersUserIdAndSendsItBackNextTime() throws Exception {
		startServer(null);
		GameCall.runAndWait("login", TEL, 0);
		String userId = Cocos2dxActivity.pictoAndroidUserId;
		assertTrue(userId.length() > 0);

		// Recreating the activity reloads the user id from preferences, and the second login must
		// leave that same id in place.
		Robolectric.buildActivity(Cocos2dxActivity.class).setup();
		GameCall.runAndWait("login", TEL, 0);
		assertEquals(userId, Cocos2dxActivity.pictoAndroidUserId);
		assertDialogs();
	}

	@Test
	public void smsLoginShowsUserAuthentication() throws Exception {
		startServer(null);
		GameCall.runAndWait("sms", TEL, 0);
		assertDialogs("User Authentication");
	}

	@Test
	public void certifiedLoginShowsAuthenticationCompletedAlone() throws Exception {
		startServer(null);
		GameCall.runAndWait("cert", TEL, 0);
		assertDialogs("Authentication Completed");
	}

	@Test
	public void withNoServerLoginFailsAtMostTwiceAndSmsAsksForAuthentication() throws Exception {
		GameCall.runAndWait("sms", TEL, 0);
		for (int i = 0; i < 3; i++) {
			GameCall.runAndWait("login", TEL, 0);
		}
		// One sms call and three logins with nothing listening: only two failure dialogs are
		// expected, so the third login shows none.
		assertDialogs("User Authentication", "Authentication Failed", "Authentication Failed");
	}

	@Test
	public void echoTestGoesBackUnchanged() throws Exception {
		startServer(null);
		GameCall.runAndWait("login", TEL, 0);
		// The server counts echo tests that return byte for byte, and one login is expected to
		// give exactly one.
		assertEquals(1, server.echoesBack);
	}

	@Test
	public void giftboxShowsTheNotice() throws Exception {
		startServer("Maintenance tonight");
		GameCall.runAndWait("giftbox", TEL, 0);
		assertEquals("[Notice: Maintenance tonight]", GameCall.shownDialogs().toString());
	}

	@Test
	public void giftboxDeliversAGiftThenFindsTheBoxEmpty() throws Exception {
		startServer(null);
		server.addGift(1, "Welcome back");
		GameCall.runAndWait("giftbox", TEL, 0);
		String gift = GameCall.shownDialogs().get(0);
		// The date is expected as 12 digits, followed by the gift's message and the name of item
		// 1.
		assertTrue(gift, gift.matches("Gift arrived: Date : \\d{12}\nMessage : Welcome back\nGift : Philosopher's eye"));
		assertEquals(1, GameCall.stockOf(1));

		GameCall.runAndWait("giftbox", TEL, 0);
		assertDialogs("Gift arrived");
		// A second check must add neither a dialog nor stock once the box is empty.
		assertEquals(1, GameCall.stockOf(1));
	}

	@Test
	public void buyingUnpaidIsChargedAndLogsOutWithNothingBought() throws Exception {
		startServer(null);
		GameCall.runAndWait("buy", TEL, 2);
		assertDialogs();
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PictoNet")) {
			log += item.msg + "\n";
		}
		// The server is unpaid, so the pre-charge answer must be followed straight away by a
		// charge ask, and the charge answer by a logout ask.
		assertTrue(log, log.contains("receive PTS_PRE_CHARGE\nsendPTC_CHARGE_ASK\n"));
		assertTrue(log, log.contains("receive PTS_CHARGE\nsendPTC_SERVER_LOGOUT_ASK\n"));

		GameCall.runAndWait("giftbox", TEL, 0);
		assertDialogs();
		assertEquals(0, GameCall.stockOf(2));
	}

	@Test
	public void aPaidItemArrivesInTheGiftbox() throws Exception {
		startServer(null);
		// Once paid, the server's charge adds a gift for item 2, and the next giftbox check
		// delivers that gift.
		server.setPaid(true);
		GameCall.runAndWait("buy", TEL, 2);
		GameCall.runAndWait("giftbox", TEL, 0);
		String gift = GameCall.shownDialogs().get(0);
		assertTrue(gift, gift.startsWith("Gift arrived: ") && gift.endsWith("\nGift : Rebirth Stones"));
		assertEquals(1, GameCall.stockOf(2));
	}
}
