/*
 * Drives the UI kit that the started game keeps in AnI2dActivity.m_UIKit and checks what Android
 * then holds. It covers how text editors are placed and set up, which engine calls a focused
 * editor makes, how URLs, downloads and maps are opened, and where the MAC address is read from.
 * Each test starts MainActivity through GameTestCase.start and calls the kit. It then runs the
 * main looper with idle(), or waits with awaitEngine, before asserting. Engine calls are read back
 * as the lines the engine prints.
 */
package com.tencent.nmrq.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.tencent.nmrq.am.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

public class AnI2dUIKitTest extends GameTestCase {

	/** The same 1280x720 pixels at twice the density: sizes in pixels stay as they are. */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void editorsArePlacedAndConfiguredForTheScreen() {
		start(null);
		AnI2dUIKit kit = AnI2dActivity.m_UIKit;
		// Password editor, 16 characters at most, anchored bottom (bit 3) and centre (bit 4).
		kit.openEdittext("", 0, 1, 100, 100, 200, 40, 1, 0, 16, 0xFF112233, (1 << 3) | (1 << 4), 20);
		// Multi-line editor with no limit: TOP gravity whatever its anchor.
		kit.openEdittext("Dear diary", 1, 0, 0, 0, 100, 100, 0, 1, -1, 0xFF000000, 1 << 2, 10);
		// Runs the work the two calls queued on the main looper, so the editors are read only
		// after it has run.
		idle();

		EditText password = kit.m_EditText[0];
		RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) password.getLayoutParams();
		// Position 100,100 and size 200x40 must come out as margins 190,150 and 300x60. Top, width
		// and height grow by 1.5, and left becomes 100 x 1.5 + 40; the text size 20 becomes 30 the
		// same way.
		assertEquals(List.of(190, 150, 300, 60), List.of(place.leftMargin, place.topMargin, place.width, place.height));
		assertEquals(View.VISIBLE, password.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		// The first filter is the length filter that holds the 16-character limit.
		assertEquals(16, ((InputFilter.LengthFilter) password.getFilters()[0]).getMax());
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, password.getGravity());
		assertEquals(30f, password.getTextSize(), 0.01f);
		assertEquals(0xFF112233, password.getCurrentTextColor());

		EditText multiLine = kit.m_EditText[1];
		assertEquals(View.INVISIBLE, multiLine.getVisibility());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, multiLine.getInputType());
		// A limit of -1 still gets a length filter, and its maximum is 200.
		assertEquals(200, ((InputFilter.LengthFilter) multiLine.getFilters()[0]).getMax());
		// Only the vertical part is compared, so whatever horizontal gravity the kit picks does
		// not matter here.
		assertEquals(Gravity.TOP, multiLine.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);
		assertEquals("Dear diary", kit.getEdittextValue(1));

		kit.showEdittext(1);
		kit.hideEdittext(0);
		// Setting this value on the password editor also sets m_MD5pwd, and getEdittextValue gives
		// the text back unchanged.
		kit.setEdittextValue(0, "**mD5**kEy**");
		idle();
		assertEquals(View.VISIBLE, multiLine.getVisibility());
		assertEquals(View.INVISIBLE, password.getVisibility());
		assertEquals("**mD5**kEy**", kit.getEdittextValue(0));
		assertTrue(kit.m_MD5pwd);
		// An index equal to EDITOR_NUMBER is past the editors and gives null rather than an
		// exception.
		assertNull(kit.getEdittextValue(AnI2dUIKit.EDITOR_NUMBER));
	}

	@Test
	public void focusedEditorTalksToTheEngine() {
		start(null);
		AnI2dUIKit kit = AnI2dActivity.m_UIKit;
		kit.openEdittext("", 0, 2, 100, 100, 200, 40, 1, 0, 20, 0xFF000000, 0, 20);
		kit.showKeyboard(0);
		// Focusing through showKeyboard is awaited, not read at once.
		awaitEngine("nativeOnFocusEditor 0 true");

		// A '#' followed by six hex digits cuts the text there, so "ab#FF00aa" keeps "ab".
		// "ab#12345", with five digits, is kept whole.
		kit.setEdittextValue(0, "ab#FF00aa");
		idle();
		assertEquals("ab", kit.getEdittextValue(0));
		kit.setEdittextValue(0, "ab#12345");
		idle();
		assertEquals("ab#12345", kit.getEdittextValue(0));

		// The key press reaches the engine before this call returns, so the last line is read
		// without waiting.
		kit.OnKeyboardPressed();
		assertEquals("nativeOnKeyPressed 0", lastEngineLine());
		kit.m_EditText[0].onEditorAction(EditorInfo.IME_ACTION_DONE);
		awaitEngine("nativeOnKeyboardDone 0");

		InputMethodManager keyboard = (InputMethodManager) kit.m_EditText[0].getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that the later check proves resignKeyboard hid it.
		keyboard.showSoftInput(kit.m_EditText[0], 0);
		kit.resignKeyboard();
		awaitEngine("nativeOnFocusEditor 0 false");
		assertTrue(AnI2dActivity.mSurface.hasFocus());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		// With no editor focused, a key press no longer reaches the engine, so the line count
		// stays the same.
		int before = engineLines().size();
		kit.OnKeyboardPressed();
		assertEquals(before, engineLines().size());
	}

	@Test
	public void urlsOpenInQQBrowserWhenInstalled() {
		// Without com.tencent.mtt installed, the URL goes out as a plain ACTION_VIEW intent with
		// no package.
		MainActivity game = start(null).get();
		AnI2dActivity.m_UIKit.openURL("News", "http://example.com/news", false);
		idle();
		Intent lite = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lite.getAction());
		assertEquals(Uri.parse("http://example.com/news"), lite.getData());
		assertNull(lite.getPackage());

		// Once that package is installed, the same call names it in the intent.
		installApp("com.tencent.mtt", 1);
		AnI2dActivity.m_UIKit.openURL("News", "http://example.com/news", false);
		idle();
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mtt", browser.getPackage());
		assertEquals(Uri.parse("http://example.com/news"), browser.getData());
	}

	@Test
	public void inGameViewerShowsThePageUntilBack() {
		MainActivity game = start(null).get();
		AnI2dUIKit kit = AnI2dActivity.m_UIKit;
		// Passing true keeps the page inside the game: no activity starts, and the web view, title
		// and button are shown.
		kit.openURL("Forum", "http://example.org/forum", true);
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals("Forum", kit.m_WebTitle.getText().toString());
		assertEquals("http://example.org/forum", shadowOf(kit.m_WebView).getLastLoadedUrl());
		assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE),
				List.of(kit.m_WebView.getVisibility(), kit.m_WebTitle.getVisibility(), kit.m_WebButton.getVisibility()));

		// The click hides all three at once, with no looper run needed.
		kit.m_WebButton.performClick();
		assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE),
				List.of(kit.m_WebView.getVisibility(), kit.m_WebTitle.getVisibility(), kit.m_WebButton.getVisibility()));
	}

	@Test
	public void webDownloadsOpenInAViewer() {
		final MainActivity game = start(null).get();
		shadowOf(AnI2dActivity.m_UIKit.m_WebView).getDownloadListener()
				.onDownloadStart("http://example.com/game.apk", "agent", "", "application/octet-stream", 10);
		// await keeps running the main looper until an activity has started. peek leaves that
		// intent for the next line to take.
		await("the download to be opened", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/game.apk"), view.getData());
	}

	@Test
	public void mapWithoutGoogleMapsSaysSo() {
		start(null);
		AnI2dActivity.m_UIKit.openMap(22.5, 113.9, "home");
		idle();
		assertEquals("Google地图不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void macAddressComesFromWifi() {
		MainActivity game = start(null).get();
		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		// getMacAddress returns the MAC set on the shadow Wi-Fi connection info unchanged.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("02:11:22:33:44:55");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("02:11:22:33:44:55", AnI2dActivity.m_UIKit.getMacAddress());
	}
}
