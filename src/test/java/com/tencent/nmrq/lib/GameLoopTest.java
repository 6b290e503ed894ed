/*
 * Runs the game on a sized surface and checks the engine calls made through pause, resume, resize
 * and quit. It also checks that touches reach the engine one pointer per call. createSurface
 * stands in for Android creating a surface. The tests then wait on engine lines or on static
 * AnI2dActivity flags rather than reading them at once.
 */
package com.tencent.nmrq.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.tencent.nmrq.am.MainActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;

import java.util.List;

/**
 * The engine thread lives as long as the process, so each test here works whether or not another
 * one has already started it.
 */
public class GameLoopTest extends GameTestCase {

	@Test
	public void engineLoopRunsOnASizedSurfaceAndHoldsWhilePaused() throws InterruptedException {
		ActivityController<MainActivity> game = start(null);
		FakeSurfaceHolder holder = createSurface(1200, 720);
		awaitEngine("onNativeResize 1200 720 1.00 1.00");
		await("createGLContext", () -> AnI2dActivity.mInit);

		game.pause();
		awaitEngine("nativePause");
		awaitEngine("nativeSendFocusEvent 0");
		// The sleep gives a running loop time to send focus 1, so the absence of that line shows
		// the loop holds until resume.
		Thread.sleep(100);
		assertFalse("startLoop returned while paused", engineLines().contains("nativeSendFocusEvent 1"));
		game.resume();
		awaitEngine("nativeResume");
		awaitEngine("nativeSendFocusEvent 1");

		// A new size on the live surface is reported again, and mSizeChange goes back to false
		// once the EGL surface is rebuilt.
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1000, 600);
		awaitEngine("onNativeResize 1000 600 1.00 1.00");
		await("the EGL surface to be rebuilt", () -> !AnI2dActivity.mSizeChange);

		// Made again once the context exists, the game asks to quit on its own window.
		game.pause().stop().destroy();
		MainActivity again = start(null).get();
		AnI2dActivity.GameQuit();
		idle();
		// GameQuit acts on the newest activity: i2dActivity points at it and the quit dialog is
		// built on it. The dialog's context wraps the activity, which is why getBaseContext is
		// needed.
		assertSame(again, AnI2dActivity.i2dActivity);
		assertSame(again, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void touchesReachTheEngineOnePointerAtATime() {
		start(null);
		createSurface(1200, 720);
		await("createGLContext", () -> AnI2dActivity.mInit);

		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pointers[i].id = i;
			coords[i].x = 10 + 100 * i;
			coords[i].y = 20 + 100 * i;
			coords[i].pressure = 0.5f;
		}
		// Down carries one pointer and move carries both. The engine gets one line per pointer:
		// action 0 for down or 2 for move, then id, x, y and pressure.
		AnI2dActivity.mSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		AnI2dActivity.mSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		awaitEngine("onNativeTouch 2 1 110.00 120.00 0.50");

		List<String> lines = engineLines();
		// Other lines may come first, so the test finds the down line and requires the three lines
		// to follow it with nothing between.
		int down = lines.indexOf("onNativeTouch 0 0 10.00 20.00 0.50");
		assertEquals(List.of("onNativeTouch 0 0 10.00 20.00 0.50", "onNativeTouch 2 0 10.00 20.00 0.50",
				"onNativeTouch 2 1 110.00 120.00 0.50"), lines.subList(down, down + 3));
	}

	/**
	 * Tells each callback that the surface was created, then reports its format and size, as
	 * Android does when a surface appears.
	 */
	private static FakeSurfaceHolder createSurface(int width, int height) {
		FakeSurfaceHolder holder = shadowOf(AnI2dActivity.mSurface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		return holder;
	}
}
