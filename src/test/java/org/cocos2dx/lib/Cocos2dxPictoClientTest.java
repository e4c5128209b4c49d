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

import pictonet.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxPictoClientTest {

	static final String TEL = "01012345678";

	StandInServer server;

	@Before
	public void setUp() {
		Cocos2dxPictoClient.nReconnectCount = 0;
		Robolectric.buildActivity(Cocos2dxActivity.class).setup();
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.close();
		}
	}

	void startServer(String notice) throws Exception {
		server = new StandInServer(notice);
		server.start();
	}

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
		assertDialogs("User Authentication", "Authentication Failed", "Authentication Failed");
	}

	@Test
	public void echoTestGoesBackUnchanged() throws Exception {
		startServer(null);
		GameCall.runAndWait("login", TEL, 0);
		assertEquals(1, server.echoesBack);
	}
}
