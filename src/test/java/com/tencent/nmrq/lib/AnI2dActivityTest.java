/*
 * Drives AnI2dActivity's static bridge methods after a GameTestCase start and reads each effect
 * back. The effects are lines sent to the engine, Robolectric shadows of dialogs, sensors and
 * media, and logged platform calls. It covers the accelerometer, the quit dialogs, splash removal,
 * the hall account values with and without the hall, vkey delivery after sign-in, media loading
 * from files and assets, and the screen image request.
 */
package com.tencent.nmrq.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.nmrq.am.MainActivity;

import oicq.wlogin_sdk.request.WUserSigInfo;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.IOException;

public class AnI2dActivityTest extends GameTestCase {

	@Test
	public void accelerometerReachesTheEngineWhileEnabled() {
		MainActivity game = start(null).get();
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// A shadow accelerometer must be added before initAccel, or getDefaultSensor finds nothing
		// to register for.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		AnI2dActivity.initAccel();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 1, -2, 9.5f }).build());
		// The engine line prints each axis with two decimals, in x, y, z order.
		assertEquals("onNativeAccel 1.00 -2.00 9.50", lastEngineLine());

		AnI2dActivity.closeAccel();
		// closeAccel must leave no listener registered on the sensor manager.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void backAndGameQuitAskBeforeExiting() {
		// The package is installed so that the share at the end would find it; no started activity
		// then means the exit let go of the sharing API.
		installApp("com.tencent.mm", 1);
		MainActivity game = start(null).get();

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog back = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("nmrq stand-in: nothing to save\n\n确定要退出吗?", shadowOf(back).getMessage().toString());
		// The negative button only closes the dialog; the activity keeps running.
		back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(back.isShowing());
		assertFalse(game.isFinishing());

		// GameQuit posts its dialog, so the looper must idle before the latest dialog is read.
		AnI2dActivity.GameQuit();
		idle();
		final AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit != back && quit.isShowing());
		// The positive button ends the process, so it runs inside assertExits; it also finishes
		// the activity and calls WSdkExit.
		assertExits(() -> {
			quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		});
		assertTrue(game.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("WSdkPlatform").stream().anyMatch(item -> item.msg.equals("WSdkExit")));
		// WeChat was let go of: a share no longer reaches it.
		WeiXinApi.ShareToWeiXin("title", "text", null, false, 0, 0, null);
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void splashGoesWhenTheGameShows() {
		start(null);
		RelativeLayout layout = AnI2dActivity.m_UIKit.getLayoutView();
		View splash = layout.getChildAt(1);

		// swtichContentView posts the removal; after idle the splash is gone and 22 children
		// become 21.
		AnI2dActivity.swtichContentView();
		idle();
		assertEquals(-1, layout.indexOfChild(splash));
		assertEquals(21, layout.getChildCount());
	}

	@Test
	public void hallBridgeGivesTheHallsValues() {
		// fromHall sets the hall values that these getters return as byte arrays.
		start(fromHall());

		assertTrue(AnI2dActivity.qqgame_isEnable());
		assertArrayEquals("123456".getBytes(), AnI2dActivity.qqgame_getAccount());
		assertArrayEquals(new byte[] { 1, 2 }, AnI2dActivity.qqgame_getA2a2key());
		assertArrayEquals("chid".getBytes(), AnI2dActivity.qqgame_getChid());
		assertArrayEquals("channel".getBytes(), AnI2dActivity.qqgame_getStatChannel());
		// No password comes with the hall start, so the password reads back as an empty array.
		assertArrayEquals(new byte[0], AnI2dActivity.qqgame_getPwd());
		// The account is set as a number and read back as its decimal text, 42 becoming the bytes
		// of "42".
		AnI2dActivity.qqgame_setAccount(42);
		AnI2dActivity.qqgame_setPwd(new byte[] { 9 });
		AnI2dActivity.qqgame_login();
		assertArrayEquals("42".getBytes(), AnI2dActivity.qqgame_getAccount());
		assertArrayEquals(new byte[] { 9 }, AnI2dActivity.qqgame_getPwd());
	}

	@Test
	public void hallBridgeWithoutTheHall() {
		start(null);
		// Without the hall extras the bridge still exists: disabled, account "0", empty chid.
		assertFalse(AnI2dActivity.qqgame_isEnable());
		assertArrayEquals("0".getBytes(), AnI2dActivity.qqgame_getAccount());
		assertArrayEquals(new byte[0], AnI2dActivity.qqgame_getChid());

		// With the bridge object itself set to null, setAccount has no effect, the byte getters
		// return empty arrays, and chid and stat channel return null.
		AnI2dActivity.qqgamehall = null;
		AnI2dActivity.qqgame_setAccount(42);
		assertFalse(AnI2dActivity.qqgame_isEnable());
		assertArrayEquals(new byte[0], AnI2dActivity.qqgame_getAccount());
		assertArrayEquals(new byte[0], AnI2dActivity.qqgame_getA2a2key());
		assertArrayEquals(new byte[0], AnI2dActivity.qqgame_getPwd());
		assertNull(AnI2dActivity.qqgame_getChid());
		assertNull(AnI2dActivity.qqgame_getStatChannel());
	}

	@Test
	public void vkeyReachesTheEngineOnlyForASignedInAccount() {
		AnI2dActivity game = start(null).get();
		// Before any sign-in the engine gets two empty keys.
		AnI2dActivity.WtLogin_GetVKey();
		assertEquals("nativeWtloginCallback byte[0] byte[0]", lastEngineLine());

		WUserSigInfo keys = new WUserSigInfo();
		keys._vkey = new byte[3];
		keys._sKey = new byte[2];
		// Uin 123456 with a last argument of 0 passes the 3-byte vkey and 2-byte skey to the
		// engine.
		game.mListener.OnGetStWithoutPasswd("123456", 0, 0, 0, 0, keys, 0);
		assertEquals("nativeWtloginCallback byte[3] byte[2]", lastEngineLine());
		// Both of these uins lead to empty keys even though the keys object is filled.
		String[] refusedUins = { "10000", "not a number" };
		for (String uin : refusedUins) {
			game.mListener.OnGetStWithoutPasswd(uin, 0, 0, 0, 0, keys, 0);
			assertEquals(uin, "nativeWtloginCallback byte[0] byte[0]", lastEngineLine());
		}
		// A nonzero last argument gives empty keys for an accepted uin too.
		game.mListener.OnGetStWithoutPasswd("123456", 0, 0, 0, 0, keys, 1);
		assertEquals("nativeWtloginCallback byte[0] byte[0]", lastEngineLine());
		game.mListener.OnGetStWithoutPasswd("123456", 0, 0, 0, 0, keys, 0);
		// An exception after a successful sign-in still sends empty keys.
		game.mListener.OnException(new IOException("offline"), 0);
		assertEquals("nativeWtloginCallback byte[0] byte[0]", lastEngineLine());
	}

	@Test
	public void mediaLoadsFromFilesAndAssetsWhileMissingAssetsFail() throws IOException {
		start(null);
		File music = File.createTempFile("music", ".ogg");
		// Lets the shadow MediaPlayer accept any data source, so only the file or asset lookup
		// decides the result.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

		// The boolean picks the source: false reads a file path, true reads an asset path.
		assertTrue(AnI2dActivity.setMediaPlayerDataSource(new MediaPlayer(), music.getPath(), false));
		assertTrue(AnI2dActivity.setMediaPlayerDataSource(new MediaPlayer(), "game/readme.txt", true));
		// An asset that does not exist makes setMediaPlayerDataSource return false.
		assertFalse(AnI2dActivity.setMediaPlayerDataSource(new MediaPlayer(), "missing.ogg", true));
		SoundPool sounds = new SoundPool.Builder().build();
		// A sound loaded from a file gets a positive id from SoundPool.
		assertTrue(AnI2dActivity.loadSound(sounds, music.getPath(), false) > 0);
		// Both asset loads return 0 here, for an asset that exists as well as for a missing one.
		assertEquals(0, AnI2dActivity.loadSound(sounds, "game/save.dat", true));
		assertEquals(0, AnI2dActivity.loadSound(sounds, "missing.ogg", true));
	}

	@Test
	public void screenImageRequestIsRecorded() {
		// Needs no started activity: saveScreenImage only records the request in static fields and
		// returns true.
		assertTrue(AnI2dActivity.saveScreenImage("/save/shot.png", false, 800, 480));
		assertEquals("/save/shot.png", AnI2dActivity.saveImagePath);
		assertEquals(1, AnI2dActivity.saveImageState);
		assertEquals(800, AnI2dActivity.saveImageWidth);
		assertEquals(480, AnI2dActivity.saveImageHeight);
		AnI2dActivity.saveScreenImage("/save/blur.png", true, 400, 240);
		// The blur flag set to true records state 2 where false recorded 1.
		assertEquals(2, AnI2dActivity.saveImageState);
	}
}
