package com.tencent.nmrq.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.nmrq.am.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the game as Android would and records what the engine stand-in (stubs/jni/nmrq.c) is told:
 * each of its "nmrq: ..." lines on System.out, without the prefix.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {

	private final List<String> engineLines = new ArrayList<String>();
	private final List<ActivityController<? extends AnI2dActivity>> started = new ArrayList<ActivityController<? extends AnI2dActivity>>();
	private PrintStream realOut;

	@Before
	public void listenToEngine() {
		realOut = System.out;
		System.setOut(new PrintStream(realOut, true) {
			@Override
			public void println(String line) {
				if (line.startsWith("nmrq: ")) {
					synchronized (engineLines) {
						engineLines.add(line.substring(6));
					}
				}
				super.println(line);
			}
		});
	}

	@After
	public void closeGame() {
		for (ActivityController<? extends AnI2dActivity> game : started) {
			if (!game.get().isDestroyed()) {
				game.pause().stop().destroy();
			}
		}
		System.setOut(realOut);
	}

	/** Launches MainActivity with intent (null: from the launcher) on a game hall and UI kit of its own. */
	protected ActivityController<MainActivity> start(Intent intent) {
		AnI2dActivity.qqgamehall = null;
		try {
			Field uiKit = AnI2dUIKit.class.getDeclaredField("instance");
			uiKit.setAccessible(true);
			uiKit.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent).setup();
		started.add(game);
		return game;
	}

	/** The intent the game hall starts the game with: account 123456, key {1, 2}, chid, channel. */
	protected static Intent fromHall() {
		return new Intent().putExtra("KEY_START_FROM_HALL", true).putExtra("KEY_CURACCOUNT", 123456L)
				.putExtra("a2_a2key", new byte[] { 1, 2 }).putExtra("KEY_REPORT_CHID", "chid")
				.putExtra("KEY_REPORT_STATCHANNEL", "channel");
	}

	protected List<String> engineLines() {
		synchronized (engineLines) {
			return new ArrayList<String>(engineLines);
		}
	}

	protected String lastEngineLine() {
		List<String> lines = engineLines();
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	/** Waits up to five seconds, running the main looper, for the engine to be told line. */
	protected void awaitEngine(final String line) {
		await("the engine to be told \"" + line + "\"", () -> engineLines().contains(line));
	}

	/** Waits up to five seconds, running the main looper, for what the game's other threads do. */
	protected void await(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited in vain for " + what + "; the engine was told " + engineLines());
			}
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static void installApp(String packageName, int versionCode) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs action and asserts that it ends the process with System.exit(0), which is refused here. */
	protected static void assertExits(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			fail("the process did not end");
		} catch (RuntimeException e) {
			Throwable cause = e;
			while (!(cause instanceof SecurityException) && cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals("exit 0", cause.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}
}
