/*
 * Follows a picture request from the game to the engine. The UI kit starts a camera or gallery
 * activity for result with request code 1. That activity asks for a capture or a pick, then for a
 * 320x320 crop that returns its data, and the engine gets the cropped bitmap as PNG bytes. Results
 * are fed in with receiveResult. Every path, including cancelling either step, must leave the
 * activity finishing.
 */
package com.tencent.nmrq.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.tencent.nmrq.am.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageActivitiesTest extends GameTestCase {

	@Test
	public void cameraPictureIsCroppedAndPostedToTheGame() {
		// The device's media store, which turns the camera's output file into a content Uri.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MainActivity game = start(null).get();
		AnI2dActivity.m_UIKit.openCamera();
		Activity camera = open(game, AnI2dCameraActivity.class);
		// The camera activity has asked for a capture once it is set up, and camera.png already
		// exists in external storage by then.
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "camera.png");
		assertTrue(photo.exists());

		// The capture's result carries no data, so the picture must come from the file.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		// No gallery entry could be made here, so the crop reads the file the camera wrote.
		assertCropPosted(camera, Uri.fromFile(photo));

		AnI2dActivity.m_UIKit.openCamera();
		Activity cancelled = open(game, AnI2dCameraActivity.class);
		answer(cancelled, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		AnI2dActivity.m_UIKit.openCamera();
		Activity uncropped = open(game, AnI2dCameraActivity.class);
		// Here the capture succeeds but the crop is cancelled, and the activity still finishes.
		answer(uncropped, Activity.RESULT_OK, null);
		answer(uncropped, Activity.RESULT_CANCELED, null);
		assertTrue(uncropped.isFinishing());
	}

	@Test
	public void galleryPictureIsCroppedAndPostedToTheGame() {
		MainActivity game = start(null).get();
		AnI2dActivity.m_UIKit.openGallery();
		Activity gallery = open(game, AnI2dGalleryActivity.class);
		Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A content Uri like one the gallery returns; the crop must be asked for on this same Uri.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		assertCropPosted(gallery, picked);

		AnI2dActivity.m_UIKit.openGallery();
		Activity cancelled = open(game, AnI2dGalleryActivity.class);
		answer(cancelled, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.isFinishing());

		AnI2dActivity.m_UIKit.openGallery();
		Activity uncropped = open(game, AnI2dGalleryActivity.class);
		answer(uncropped, Activity.RESULT_OK, new Intent().setData(picked));
		// A crop that hands back no picture posts nothing and still ends the activity.
		int posted = engineLines().size();
		answer(uncropped, Activity.RESULT_OK, new Intent());
		assertEquals(posted, engineLines().size());
		assertTrue(uncropped.isFinishing());
	}

	/** Answers the next request that activity made, as the activity it started would. */
	private static void answer(Activity activity, int resultCode, Intent data) {
		// getNextStartedActivity takes the request off the queue, so each call answers the next
		// request in order.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, data);
	}

	/** Starts the picture activity that the game asked for, as Android would. */
	private static Activity open(MainActivity game, Class<? extends Activity> expected) {
		// The game must ask for exactly the expected activity with request code 1, and the
		// activity is then built from that same intent.
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(expected.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);
		return Robolectric.buildActivity(expected, request.intent).setup().get();
	}

	private void assertCropPosted(Activity activity, Uri source) {
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(source, crop.getData());
		assertEquals(320, crop.getIntExtra("outputX", 0));
		assertEquals(320, crop.getIntExtra("outputY", 0));
		assertEquals(1, crop.getIntExtra("aspectX", 0));
		assertTrue(crop.getBooleanExtra("return-data", false));

		// The engine line holds only the array length, so an identical bitmap is compressed to PNG
		// here to get the expected length.
		Bitmap cropped = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF336699);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		cropped.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The image is posted while the result is delivered, so the last engine line is read
		// without waiting.
		assertEquals("nativeGamePostImage byte[" + png.size() + "]", lastEngineLine());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Answers any call with a bundle holding one content Uri under EXTRA_STREAM. Queries, inserts,
	 * updates and deletes return null or 0 and store nothing.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return scanned;
		}

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
