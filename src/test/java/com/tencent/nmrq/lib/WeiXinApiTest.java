/*
 * Checks WeChat sharing and QR code writing. With com.tencent.mm installed, WeiXinApi's share
 * calls become intents to that package, and the test reads back their extras; without it, nothing
 * is started. QR codes are written as PNG files in the temporary directory, then read back pixel
 * by pixel and decoded with ZXing.
 */
package com.tencent.nmrq.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.nmrq.am.MainActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class WeiXinApiTest extends GameTestCase {

	@Test
	public void sharesReachWeChatWhenItIsInstalled() {
		// Any non-zero versionCode makes isWXAppSupportAPI true, because getWXAppSupportAPI
		// reports that version.
		installApp("com.tencent.mm", 0x21020001);
		MainActivity game = start(null).get();
		assertTrue(WeiXinApi.HadInstallWeixin());
		assertTrue(AnI2dActivity.m_WeiXinApi.isWXAppSupportAPI());

		// Passing true gives scene 1, and the 200x100 thumbnail arrives scaled to 64x32.
		WeiXinApi.ShareToWeiXin("Title", "Come and play", "http://example.com/play", true, 200, 100, pixels(200, 100));
		idle();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals("com.tencent.mm", page.getPackage());
		assertEquals("http://example.com/play", page.getStringExtra("url"));
		assertEquals("Title", page.getStringExtra("title"));
		assertEquals("Come and play", page.getStringExtra("description"));
		assertEquals(1, page.getIntExtra("scene", -1));
		assertSize(64, 32, page.getByteArrayExtra("thumbData"));

		// An empty URL and no pixels make a text-only share with no url or thumbData extra.
		// Passing false gives scene 0.
		WeiXinApi.ShareToWeiXin("", "Just text", "", false, 0, 0, null);
		idle();
		Intent text = shadowOf(game).getNextStartedActivity();
		assertEquals("Just text", text.getStringExtra("text"));
		assertNull(text.getStringExtra("url"));
		assertNull(text.getByteArrayExtra("thumbData"));
		assertEquals(0, text.getIntExtra("scene", -1));

		// The image itself stays 100x300, while its thumbnail is 64x64.
		WeiXinApi.ShareToWeiXinImage("Shot", "", false, 100, 300, pixels(100, 300));
		idle();
		Intent image = shadowOf(game).getNextStartedActivity();
		assertSize(100, 300, image.getByteArrayExtra("image"));
		assertSize(64, 64, image.getByteArrayExtra("thumbData"));
		assertEquals(0, image.getIntExtra("scene", -1));
	}

	@Test
	public void withoutWeChatNothingIsSent() {
		MainActivity game = start(null).get();
		assertFalse(WeiXinApi.HadInstallWeixin());
		WeiXinApi.ShareToWeiXin("Title", "Come and play", "http://example.com/play", true, 2, 1, pixels(2, 1));
		idle();
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void qrCodeIsWrittenWithThePictureAtItsCentre() throws Exception {
		start(null);
		File dir = new File(System.getProperty("java.io.tmpdir"));
		File plain = new File(dir, "qr-plain.png");
		File withPicture = new File(dir, "qr-picture.png");
		File picture = new File(dir, "qr-centre.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(pixels(8, 8), 8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String invite = "http://example.com/invite?from=42";

		// For the arguments 100 and 90 the reads below expect a 200x180 file. A null picture path
		// leaves only the code.
		WeiXinApi.getDimensionalBtm(invite, null, plain.getPath(), 100, 90);
		WeiXinApi.getDimensionalBtm(invite, picture.getPath(), withPicture.getPath(), 100, 90);
		idle();

		int[] qr = argb(plain, 200, 180);
		assertTrue(Arrays.stream(qr).allMatch(c -> c == 0xFF000000 || c == 0xFFFFFFFF));
		assertEquals(invite, decode(qr, 200, 180));
		int[] marked = argb(withPicture, 200, 180);
		// Index 90 * 200 + 100 is the pixel at x 100, y 90, the middle of the 200x180 image. It
		// must hold the picture's colour while the code still decodes.
		assertEquals(0xFFCC2200, marked[90 * 200 + 100]);
		assertEquals(invite, decode(marked, 200, 180));
	}

	private static int[] pixels(int width, int height) {
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, 0xFFCC2200);
		return pixels;
	}

	private static void assertSize(int width, int height, byte[] png) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertArrayEquals(new int[] { width, height }, new int[] { bitmap.getWidth(), bitmap.getHeight() });
	}

	/**
	 * Returns the pixels row by row, width per row, so pixel (x, y) sits at y * width + x.
	 */
	private static int[] argb(File png, int width, int height) {
		Bitmap bitmap = BitmapFactory.decodeFile(png.getPath());
		assertArrayEquals(new int[] { width, height }, new int[] { bitmap.getWidth(), bitmap.getHeight() });
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		return pixels;
	}

	private static String decode(int[] pixels, int width, int height) throws Exception {
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
	}
}
