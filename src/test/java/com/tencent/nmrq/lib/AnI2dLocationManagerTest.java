/*
 * Checks AnI2dLocationManager against Robolectric's LocationManager shadow. A GPS fix reaches the
 * engine longitude first and replaces the default coordinates, and stopping removes every update
 * listener. waitSearch ends a search older than eight seconds. With no provider enabled, a dialog
 * offers the location settings. isBetterLocation is checked case by case on age, accuracy and
 * provider, with fixes built around one base time.
 */
package com.tencent.nmrq.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;

import com.tencent.nmrq.am.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

public class AnI2dLocationManagerTest extends GameTestCase {

	@Test
	public void fixReachesTheEngineLongitudeFirst() throws ReflectiveOperationException {
		MainActivity game = start(null).get();
		// The coordinates read before any fix arrives.
		assertEquals(22.54335, AnI2dLocationManager.getLatitude(), 0);
		assertEquals(113.92954, AnI2dLocationManager.getLongitude(), 0);
		LocationManager locations = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled so that starting registers exactly one GPS listener.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		AnI2dLocationManager.startRefreshLocation();
		idle();
		assertTrue(AnI2dLocationManager.isRefreshingLocation());
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		// updateRefreshingState reads 1 while waiting for a fix and 3 once one has arrived.
		assertEquals(1, AnI2dLocationManager.updateRefreshingState());

		shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 0, 10));
		idle();
		// The engine gets longitude, then latitude, each with five decimals.
		assertEquals("nativeSetLocation 116.40000 39.90000", lastEngineLine());
		assertEquals(39.9, AnI2dLocationManager.getLatitude(), 0);
		assertEquals(116.4, AnI2dLocationManager.getLongitude(), 0);
		assertEquals(3, AnI2dLocationManager.updateRefreshingState());

		AnI2dLocationManager.stopRefreshLocation();
		idle();
		assertFalse(AnI2dLocationManager.isRefreshingLocation());
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		// A search that is still running after eight seconds is ended by waitSearch.
		AnI2dLocationManager.getInstance().openGPSSearch();
		AnI2dLocationManager.getInstance().waitSearch();
		assertTrue(AnI2dLocationManager.isRefreshingLocation());
		// The private static start time is set 8000 ms back by reflection instead of a real wait;
		// setLong takes null because the field is static.
		Field started = AnI2dLocationManager.class.getDeclaredField("sStartTimer");
		started.setAccessible(true);
		started.setLong(null, System.currentTimeMillis() - 8000);
		AnI2dLocationManager.getInstance().waitSearch();
		assertFalse(AnI2dLocationManager.isRefreshingLocation());
	}

	@Test
	public void withNoProviderOnTheDialogOffersTheSettings() {
		MainActivity game = start(null).get();
		LocationManager locations = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, starting shows the dialog instead of registering listeners.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		AnI2dLocationManager.startRefreshLocation();
		idle();
		AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到网络定位没有打开", shadowOf(cancelled).getTitle().toString());
		// The negative button only closes the dialog: no settings screen, no finish.
		cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(cancelled.isShowing());
		assertNull(shadowOf(game).getNextStartedActivity());
		assertFalse(game.isFinishing());

		// Each start with no provider shows a new dialog.
		AnI2dLocationManager.startRefreshLocation();
		idle();
		final AlertDialog confirmed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirmed != cancelled && confirmed.isShowing());
		// The positive button ends the process, so it runs inside assertExits after opening the
		// location settings and finishing the activity.
		assertExits(() -> {
			confirmed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		});
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());
		assertTrue(game.isFinishing());
	}

	@Test
	public void betterLocationWeighsAgeAccuracyAndProvider() {
		Location best = fix("gps", 0, 10);
		// With neither location present the candidate counts as better; with no candidate it never
		// does.
		assertTrue("no best yet", AnI2dLocationManager.isBetterLocation(null, null));
		assertFalse("no candidate", AnI2dLocationManager.isBetterLocation(null, best));
		// 120001 ms is just over two minutes, so the newer fix wins even with accuracy 1000
		// against 10.
		assertTrue("over two minutes newer", AnI2dLocationManager.isBetterLocation(fix("network", 120001, 1000), best));
		assertFalse("over two minutes older", AnI2dLocationManager.isBetterLocation(fix("gps", -120001, 1), best));
		assertTrue("more accurate", AnI2dLocationManager.isBetterLocation(fix("network", -1000, 5), best));
		// An accuracy of 10.9 against 10 still counts as equally accurate, so being newer decides.
		assertTrue("newer, as accurate", AnI2dLocationManager.isBetterLocation(fix("network", 1000, 10.9f), best));
		assertFalse("older, as accurate", AnI2dLocationManager.isBetterLocation(fix("gps", -1000, 10), best));
		// At 90 s newer with accuracy 30 against 10, only a fix from the same provider wins; 211
		// loses for either provider.
		assertTrue("newer, a little less accurate, same provider", AnI2dLocationManager.isBetterLocation(fix("gps", 90000, 30), best));
		assertFalse("newer, a little less accurate, other provider", AnI2dLocationManager.isBetterLocation(fix("network", 90000, 30), best));
		assertFalse("newer, far less accurate", AnI2dLocationManager.isBetterLocation(fix("gps", 90000, 211), best));
	}

	private static Location fix(String provider, long age, float accuracy) {
		Location fix = new Location(provider);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(1_000_000_000_000L + age);
		fix.setAccuracy(accuracy);
		return fix;
	}
}
