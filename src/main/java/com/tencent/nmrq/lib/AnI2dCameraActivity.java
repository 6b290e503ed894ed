/*
 * Takes a photo with the system camera into camera.png on external storage, has the system crop it
 * to a 1:1 image of 320 by 320, and passes the result to the game as PNG bytes. Capture and crop
 * come back to onActivityResult with request codes 0 and 1. A cancelled step finishes the
 * activity, and so does a finished crop.
 */
package com.tencent.nmrq.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Window;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

public class AnI2dCameraActivity extends Activity {
	  private final static int TAKE_PHOTO = 0;
	  /**
	   * Package-visible so AnI2dGalleryActivity can use the same crop result code.
	   */
	  final static int CROP_PIC = 1;
	  private ImageView imageView;

	  @Override
	  protected void onCreate(Bundle bundle) {
	    super.onCreate(bundle);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // 调用系统拍照功能
	    Intent takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    File path = Environment.getExternalStorageDirectory();
	    File file = new File(path, "camera.png");
	    takephoto.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	    takephoto.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
	    // The result returns with request code TAKE_PHOTO and starts the crop.
	    startActivityForResult(takephoto, TAKE_PHOTO);
	  }

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    // 相片拍取後就去擷取,擷取完後再回到這個類別.
	    if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK) {
	      File path = Environment.getExternalStorageDirectory();
	      File file = new File(path, "camera.png");
	      Intent intent = new Intent("com.android.camera.action.CROP");
	      intent.setDataAndType(Uri.fromFile(file), "image/*");
	      try {
	  		  // When the picture is added to the media store, the crop reads the new media entry
	  		  // instead of the file; if the insert throws, the file URI set above is kept.
	  		  intent.setData(Uri.parse(MediaStore.Images.Media.insertImage(
	  				  getContentResolver(), "/sdcard/camera.png", null, null)));
		   } catch (FileNotFoundException e1) {
			   e1.printStackTrace();
		   }			  
	      startCrop(this, intent);
	    }

	    // Cancelling the camera or the crop ends this activity.
	    if (resultCode == RESULT_CANCELED) {
	    	finish();
	    }

		if ((requestCode == CROP_PIC) && (resultCode == RESULT_OK)) {
			postCropped(this, data);
		}
	}   

	  // Shared with AnI2dGalleryActivity, which crops the picked picture the same way.
	  static void startCrop(Activity activity, Intent intent) {
	      intent.putExtra("crop", "true");
	      
	      intent.putExtra("aspectX", 1);
	      intent.putExtra("aspectY", 1);
	      intent.putExtra("outputX", 320);
	      intent.putExtra("outputY", 320);      
	      // Asks for the cropped bitmap in the result extras, where postCropped reads it under the
	      // key "data".
	      intent.putExtra("return-data", true);
	      activity.startActivityForResult(intent, CROP_PIC);
	  }

	  static void postCropped(Activity activity, Intent data) {
			// 将裁剪后的图片以PNG格式传给游戏
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				Bitmap bitmap = bundle.getParcelable("data");
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument has no effect. Without extras nothing
				// is posted, but the activity finishes all the same.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
				AnI2dActivity.nativeGamePostImage(output.toByteArray());
			}
			activity.finish();
	  }
}
