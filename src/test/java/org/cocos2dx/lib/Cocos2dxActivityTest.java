/*
 * Reads the manifest to find the activity with the LAUNCHER category, then checks that it is
 * Cocos2dxActivity. It also checks that launching it loads the saved user id: the empty string
 * when none is stored, and the stored value once one is written.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxActivityTest {

	/** The activity that the manifest gives the launcher. */
	static Class<? extends Activity> launcherActivity() throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root.
		NodeList activities = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("activity");
		for (int i = 0; i < activities.getLength(); i++) {
			Element activity = (Element) activities.item(i);
			NodeList categories = activity.getElementsByTagName("category");
			for (int j = 0; j < categories.getLength(); j++) {
				// The factory is not namespace-aware by default, so the attribute is looked up by
				// its literal prefixed name.
				if ("android.intent.category.LAUNCHER".equals(((Element) categories.item(j)).getAttribute("android:name"))) {
					// Class.forName needs a fully qualified name, so a relative name such as
					// ".Main" would fail here.
					return Class.forName(activity.getAttribute("android:name")).asSubclass(Activity.class);
				}
			}
		}
		throw new AssertionError("no launcher activity in the manifest");
	}

	@Test
	public void launcherStartsTheActivityWithTheSavedUserId() throws Exception {
		Class<? extends Activity> launcher = launcherActivity();
		assertEquals(Cocos2dxActivity.class, launcher);

		// Starting from null proves that onCreate wrote the field, rather than the field keeping
		// an earlier value.
		Cocos2dxActivity.pictoAndroidUserId = null;
		Robolectric.buildActivity(launcher).setup();
		assertEquals("", Cocos2dxActivity.pictoAndroidUserId);

		// getPreferences goes through the activity created just above, so this writes the same
		// file the next activity reads.
		Cocos2dxActivity.getPreferences().edit().putString(Cocos2dxActivity.KEY_USER_ID, "U000001").commit();
		Robolectric.buildActivity(launcher).setup();
		assertEquals("U000001", Cocos2dxActivity.pictoAndroidUserId);
	}
}
