/*
 * Starts MainActivity through GameTestCase and checks four things: the view tree it lays out, the
 * storage paths it sends to the engine, the notice it sends the hall on a hall start, and the
 * restart it schedules on logout. It also checks the order of platform SDK calls across the
 * lifecycle, read back from the log tag WSdkPlatform. The results come from Robolectric shadows of
 * broadcasts, receivers, alarms and started activities.
 */
package com.tencent.nmrq.am;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.nmrq.lib.AnI2dActivity;
import com.tencent.nmrq.lib.GameTestCase;
import com.tencent.nmrq.lib.I2dSurface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends GameTestCase {

	/**
	 * Action the game listens for only while it is alive; destroy unregisters the receiver.
	 */
	private static final String LOGOUT = "com.tencent.nmrq.amigo.account_logout";
	/**
	 * Action of the notice to the hall; a launcher start sends none and a hall start sends exactly
	 * one.
	 */
	private static final String HALL_NOTIFICATION = "com.tencent.qqgame.gamenotification";

	@Test
	public void launcherStartLaysOutTheGameAndSendsNoHallNotice() {
		MainActivity game = start(null).get();

		RelativeLayout layout = AnI2dActivity.m_UIKit.getLayoutView();
		assertSame(layout, ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
		// 22 children: surface at 0, splash at 1, black bars at 2 and 3, fifteen editors at 4 to
		// 18, the web view at 19, another view at 20 and the back button at 21.
		assertEquals(22, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof I2dSurface);
		// Surface and splash both sit 40 pixels from the left, the width of the black bar at index
		// 2.
		assertPlaced(layout.getChildAt(0), 1200, 720, 40);
		assertPlaced(layout.getChildAt(1), 1200, 720, 40);
		assertNotNull("splash", layout.getChildAt(1).getBackground());
		for (int edge = 2; edge <= 3; edge++) {
			assertEquals(40, layout.getChildAt(edge).getLayoutParams().width);
			assertEquals(0xFF000000, ((ColorDrawable) layout.getChildAt(edge).getBackground()).getColor());
		}
		// Bar 3 is pinned to the right edge, so the two bars frame the game area.
		assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) layout.getChildAt(3).getLayoutParams())
				.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));
		for (int editor = 4; editor < 19; editor++) {
			assertTrue(layout.getChildAt(editor) instanceof EditText);
			assertEquals(View.INVISIBLE, layout.getChildAt(editor).getVisibility());
		}
		assertTrue(layout.getChildAt(19) instanceof WebView);
		for (int web = 19; web <= 21; web++) {
			assertEquals(View.INVISIBLE, layout.getChildAt(web).getVisibility());
		}
		assertEquals("返回", ((Button) layout.getChildAt(21)).getText().toString());

		// Without mounted external storage, the save and cache folders go under the app's private
		// data folder.
		String data = Environment.getDataDirectory().getPath() + "/data/com.tencent.nmrq.amigo/";
		// Passing the engine lines as the message shows what the engine got if the expected line
		// is missing.
		assertTrue(engineLines().toString(),
				engineLines().contains("nativeSetMainAppPath [] [" + data + "Save/] [" + data + "Caches/]"));
		assertTrue(hallNotices().isEmpty());

		// A second start while this one stands takes the surface, editors and web view over.
		View surface = layout.getChildAt(0);
		View editor = layout.getChildAt(4);
		// Building a second activity while the first still stands must move the existing views
		// into the new layout, not create new ones.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		RelativeLayout relaid = AnI2dActivity.m_UIKit.getLayoutView();
		assertSame(relaid, ((ViewGroup) again.findViewById(android.R.id.content)).getChildAt(0));
		// One child fewer: the editor moves from 4 to 3 while the surface stays at 0, so one view
		// between them is not carried over.
		assertEquals(21, relaid.getChildCount());
		assertSame(surface, relaid.getChildAt(0));
		assertSame(editor, relaid.getChildAt(3));
	}

	@Test
	public void hallStartNotifiesTheHallAndDestroyLetsGoOfLogout() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// fromHall supplies the extras that make this a hall start; storage is mounted first so
		// the paths switch.
		ActivityController<MainActivity> game = start(fromHall());

		List<Intent> notices = hallNotices();
		assertEquals(1, notices.size());
		// The notice carries these two int extras; 0 as the default makes a missing extra fail the
		// check.
		assertEquals(3, notices.get(0).getIntExtra("KEY_ID", 0));
		assertEquals(10059, notices.get(0).getIntExtra("KEY_GAME_ID", 0));
		// With storage mounted, save and cache move under external storage's Android/data folder
		// for the package.
		String storage = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.tencent.nmrq.amigo/";
		assertTrue(engineLines().toString(),
				engineLines().contains("nativeSetMainAppPath [] [" + storage + "Save/] [" + storage + "Caches/]"));

		assertTrue(listensForLogout());
		// pause, stop and destroy run in lifecycle order; destroy must unregister the logout
		// receiver.
		game.pause().stop().destroy();
		assertFalse(listensForLogout());
	}

	@Test
	public void logoutBroadcastSchedulesARestartAndEndsTheProcess() {
		final MainActivity game = start(null).get();
		// Taken before the broadcast so the alarm's trigger time can be bounded from below.
		long before = System.currentTimeMillis();

		// The logout receiver ends the process, so the broadcast and the idle that delivers it run
		// inside assertExits.
		assertExits(() -> {
			game.sendBroadcast(new Intent(LOGOUT));
			idle();
		});

		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, restart.getType());
		// The restart is due 100 ms after the broadcast, so it must lie between before + 100 and
		// now + 100.
		assertTrue(restart.getTriggerAtMs() >= before + 100 && restart.getTriggerAtMs() <= System.currentTimeMillis() + 100);
		// The alarm's pending intent relaunches MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void platformSdkFollowsTheLifecycleAndGetsActivityResults() {
		ActivityController<MainActivity> game = start(null);
		// This pause/resume pair adds a hide and a show of the float button between the first show
		// and the activity result.
		game.pause().resume();
		AnI2dActivity.m_UIKit.openCamera();
		Intent camera = shadowOf(game.get()).getNextStartedActivity();
		// The camera request comes back with RESULT_OK, which is -1, and the SDK logs it as
		// request 1.
		shadowOf(game.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		game.pause().stop().destroy();

		List<String> asked = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WSdkPlatform")) {
			asked.add(item.msg);
		}
		// Expected order: init, show on resume, hide and show for the extra pause/resume, the
		// result, hide on the final pause, then destroy.
		assertEquals(List.of("init_wsdk " + MainActivity.class.getName(), "WSdkShowFloatButton 0 0 true",
				"WSdkShowFloatButton 0 0 false", "WSdkShowFloatButton 0 0 true", "WSdkOnActivityResult 1 -1",
				"WSdkShowFloatButton 0 0 false", "WSdkDestroyFloatButton"), asked);
	}

	/**
	 * The cast fails with ClassCastException if the view is not laid out with RelativeLayout
	 * params; width, height and left margin must match exactly.
	 */
	private static void assertPlaced(View view, int width, int height, int left) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(width, params.width);
		assertEquals(height, params.height);
		assertEquals(left, params.leftMargin);
	}

	/**
	 * Keeps only the hall notices among everything the application has broadcast.
	 */
	private static List<Intent> hallNotices() {
		List<Intent> notices = new ArrayList<Intent>();
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (HALL_NOTIFICATION.equals(sent.getAction())) {
				notices.add(sent);
			}
		}
		return notices;
	}

	/**
	 * True while any registered receiver's filter names the logout action.
	 */
	private static boolean listensForLogout() {
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (receiver.getIntentFilter().hasAction(LOGOUT)) {
				return true;
			}
		}
		return false;
	}
}
