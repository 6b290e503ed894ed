/*
 * Opens the system gallery as soon as it is created and passes a picked image to
 * AnI2dCameraActivity.startCrop. A cancelled pick or crop finishes the activity, and a crop that
 * comes back with CROP_PIC and RESULT_OK goes to AnI2dCameraActivity.postCropped. Both requests
 * land in the one onActivityResult, told apart by request code.
 */
package com.tencent.nmrq.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

public class AnI2dGalleryActivity extends Activity {
	  /**
	   * Request code of the gallery pick; the crop result is matched on
	   * AnI2dCameraActivity.CROP_PIC instead.
	   */
	  private final static int PICK_PHOTO = 0;

	  @Override
	  protected void onCreate(Bundle bundle) {
	    super.onCreate(bundle);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    // 调用系统相册选图
	    Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	    startActivityForResult(pick, PICK_PHOTO);
	  }

	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    // 选好图片后就去擷取,擷取完後再回到這個類別.
	    if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
	      Intent intent = new Intent("com.android.camera.action.CROP");
	      intent.setDataAndType(data.getData(), "image/*");
	      AnI2dCameraActivity.startCrop(this, intent);
	    }

	    // Cancelling the pick or the crop ends this activity.
	    if (resultCode == RESULT_CANCELED) {
	    	finish();
	    }

		// A successful pick passes the cancel check without finishing, so the activity stays alive
		// to receive the crop result here.
		if ((requestCode == AnI2dCameraActivity.CROP_PIC) && (resultCode == RESULT_OK)) {
			AnI2dCameraActivity.postCropped(this, data);
		}
	}
}
