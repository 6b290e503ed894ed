/*
 * Shares text, web links and images through the IWXAPI share interface, and draws QR codes into
 * PNG files with ZXing. The static entry points ShareToWeiXin, ShareToWeiXinImage and
 * getDimensionalBtm only pack their arguments into a Message for AnI2dActivity.m_Handler, so they
 * return before anything is shared or drawn. SendMessage and SendImage build a WXMediaMessage,
 * attach a PNG thumbnail made from raw ARGB pixels through bmpToByteArray, and submit it with the
 * IWXAPI created in the constructor. onDestroy unregisters that same API. createDimensionalBtm and
 * bitmapToPNG are static and share no state with the share path.
 */
package com.tencent.nmrq.lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.EnumMap;
import java.util.Map;

	public class WeiXinApi{
		
		private static final String m_Wei_Xin_APP_ID = "YOUR_WEIXIN_APP_ID";
		/**
		 * Set once in the constructor; every instance method dereferences it without a null check.
		 */
		protected IWXAPI m_Wei_Xin_API = null;
		/**
		 * Filled from getWXAppSupportAPI at construction and not refreshed afterwards.
		 */
		protected int m_Wei_Xin_Version = 0; 
		private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
		public WeiXinApi(Activity activity)
		{			
			m_Wei_Xin_API = WXAPIFactory.createWXAPI(activity, m_Wei_Xin_APP_ID, true);
			// The app id is registered before any sendReq call on this instance, and onDestroy
			// undoes this registration.
			m_Wei_Xin_API.registerApp(m_Wei_Xin_APP_ID);
			m_Wei_Xin_Version = m_Wei_Xin_API.getWXAppSupportAPI();
		}
		/**
		 * In SendMessage this is the longer side of the thumbnail; in SendImage both sides are
		 * forced to this size.
		 */
		private static final int THUMB_SIZE = 64;
 
		public static boolean HadInstallWeixin()
		{
			// Uses the shared AnI2dActivity.m_WeiXinApi instance, not one passed in, so that field
			// must already be set.
			return AnI2dActivity.m_WeiXinApi.isWXAppInstalled();
		}
		
		/**
		 * Does not send anything itself. It packs the arguments into a message with what =
		 * Handler_send_weixin_Message and posts it to the handler. Nothing happens when i2dActivity
		 * is null.
		 */
		public static void ShareToWeiXin(String title, String content, String webUrl, boolean shareToTimeLine, 
				int width, int height, int[] argbData)
		{
			if (AnI2dActivity.i2dActivity != null)
			{
				Message msg = new Message();
				msg.what = AnI2dActivity.Handler_send_weixin_Message;
				// Slot layout: 0 title, 1 content, 2 webUrl, 3 shareToTimeLine boxed as Boolean, 4
				// argbData. Width and height travel in arg1 and arg2 instead.
				Object[] vs = new Object[5];
				vs[0] = title;
				vs[1] = content;
				vs[2] = webUrl;
				vs[3] = shareToTimeLine;
				vs[4] = argbData;
				msg.obj = vs;
				msg.arg1 = width;
				msg.arg2 = height;
				AnI2dActivity.m_Handler.sendMessage(msg);
			}
		}
		
		public static void ShareToWeiXinImage(String title, String content, boolean shareToTimeLine, 
				int width, int height, int[] argbData)
		{
			if (AnI2dActivity.i2dActivity != null)
			{
				Message msg = new Message();
				msg.what = AnI2dActivity.Handler_send_weixin_Image;
				// There is no URL slot here, so from index 2 on the layout differs from
				// ShareToWeiXin: 2 is the Boolean and 3 is the pixels.
				Object[] vs = new Object[4];
				vs[0] = title;
				vs[1] = content;
				vs[2] = shareToTimeLine;
				vs[3] = argbData;
				msg.obj = vs;
				msg.arg1 = width;
				msg.arg2 = height;
				AnI2dActivity.m_Handler.sendMessage(msg);
			}
		}

		public void SendMessage(String title, String content, String webUrl, boolean shareToTimeLine, 
				int width, int height, int[] argbData)
	    {
			WXMediaMessage msg = new WXMediaMessage();
			// A non-empty URL claims mediaObject first; content becomes a text object later only
			// when no web page was set.
			if (webUrl != null && webUrl.length() > 0)
			{
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = webUrl;
				msg.mediaObject = webpage;
			}
			  		
			// Bitmap.createBitmap needs at least width * height pixels. A null or shorter array
			// skips the thumbnail, and the message is still sent.
			if (argbData != null && argbData.length >= width * height)
			{
				int thumb_height = THUMB_SIZE;
				int thumb_width = THUMB_SIZE;
				// The aspect ratio is kept. For 200x100, thumb_height = 64 * 100 / 200 = 32,
				// giving 64x32. For 100x200, thumb_width = 32, giving 32x64. A square stays 64x64.
				if (width > height)
				{
					thumb_height = (int)(((float)THUMB_SIZE * height / width));
				}
				else
				{
					thumb_width = (int)(((float)THUMB_SIZE * width / height));
				}
				try
				{
					Bitmap thumb = Bitmap.createBitmap(argbData, width, height, Config.ARGB_8888);
					Bitmap thumbbmp = Bitmap.createScaledBitmap(thumb, thumb_width, thumb_height, true);
					// Only the scaled copy is encoded, so the full-size source is released at
					// once.
					thumb.recycle();
					msg.thumbData = bmpToByteArray(thumbbmp, true);
					thumbbmp.recycle();
				}
				catch(Exception e)
				{
					 ByteArrayOutputStream trace = new ByteArrayOutputStream();
					 e.printStackTrace(new PrintStream(trace));
					 Log.e("nomadli", trace.toString());
				}
			}
			if (title != null && title.length() > 0)
			{
				msg.title = title;
			}
			if (content != null && content.length() > 0)
			{
				if (msg.mediaObject == null)
				{
					WXTextObject txt = new WXTextObject();
				    txt.text = content;
				    msg.mediaObject = txt;
				}
				// The description is set from content whether or not content also became the media
				// object.
				msg.description = content;
			}
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is the current time in milliseconds as text, so two requests sent
			// within the same millisecond carry the same value.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Timeline posts publicly; session sends to a chat the user picks.
			req.scene = shareToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			m_Wei_Xin_API.sendReq(req);
	    }
		
		public void SendImage(String title, String content, boolean shareToTimeLine, 
				int width, int height, int[] argbData)
		{
			WXMediaMessage msg = new WXMediaMessage();
			if (title != null && title.length() > 0)
			{
				msg.title = title;
			}
			if (content != null && content.length() > 0)
			{
				msg.description = content;
			}
			// The full bitmap becomes the image payload. The thumbnail is squeezed to 64x64
			// whatever the source aspect ratio.
			if (argbData != null && argbData.length >= width * height)
			{
				try
				{
					Bitmap argb = Bitmap.createBitmap(argbData, width, height, Config.ARGB_8888);
					msg.mediaObject = new WXImageObject(argb);
					Bitmap thumb = Bitmap.createScaledBitmap(argb, THUMB_SIZE, THUMB_SIZE, true);
					argb.recycle();
					msg.thumbData = bmpToByteArray(thumb, true);
				}
				catch(Exception e)
				{
					 ByteArrayOutputStream trace = new ByteArrayOutputStream();
					 e.printStackTrace(new PrintStream(trace));
					 Log.e("nomadli", trace.toString());
				}
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = shareToTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			m_Wei_Xin_API.sendReq(req);
		}
		
		public boolean isWXAppInstalled()
		{
			return m_Wei_Xin_API.isWXAppInstalled();
		}
		
		public boolean isWXAppSupportAPI()
		{
			return m_Wei_Xin_API.isWXAppSupportAPI();
		}
		
		public void onDestroy()
		{
			m_Wei_Xin_API.unregisterApp();
		}
		
		/**
		 * PNG is lossless, so Android ignores the quality value 50. With needRecycle true the
		 * bitmap is recycled right after compressing, and callers must not touch it again.
		 */
		public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) 
		{
		    ByteArrayOutputStream output = new ByteArrayOutputStream();
		    bmp.compress(CompressFormat.PNG, 50, output);
		    if (needRecycle) 
		    {
		        bmp.recycle();
		    }
		    
		    byte[] result = output.toByteArray();
		    try 
		    {
		        // The bytes are taken before closing, so a failed close is only logged and the
		        // result is still returned.
		        output.close();
		    } 
		    catch (Exception e) 
		    {
		    	ByteArrayOutputStream trace = new ByteArrayOutputStream();
				 e.printStackTrace(new PrintStream(trace));
				 Log.e("nomadli", trace.toString());
		    }
		    return result;
		}
		
		private static final int DimensionalCenterSize = 32;
		private static final int COLOR_WHITE = 0xFFFFFFFF;			
		private static final int COLOR_BLACK = 0xFF000000;
		public static void getDimensionalBtm(String str, String picUrl, String txtUrl, 
				int halfWidth, int halfHeight)
		{
			if (AnI2dActivity.i2dActivity != null)
			{
				Message msg = new Message();
				msg.what = AnI2dActivity.Handler_send_Dimensional_Message;
				// Slot layout: 0 str, 1 picUrl, 2 txtUrl, 3 halfWidth and 4 halfHeight boxed as
				// Integer. arg1 and arg2 are left unused.
				Object[] vs = new Object[5];
				vs[0] = str;
				vs[1] = picUrl;
				vs[2] = txtUrl;
				vs[3] = halfWidth;
				vs[4] = halfHeight;
				msg.obj = vs;
				AnI2dActivity.m_Handler.sendMessage(msg);
			}
		}	
		/**
		 * Writes str as a QR code, 2 * halfWidth by 2 * halfHeight pixels, to the PNG file txtUrl.
		 * The picture at picUrl, when it decodes, is drawn DimensionalCenterSize pixels square at the
		 * centre; the highest error correction keeps the code readable under it.
		 */
		public static void createDimensionalBtm(String str, String picUrl, String txtUrl,
				int halfWidth, int halfHeight)
		{
			// For example, halfWidth 100 and halfHeight 100 give a 200x200 image.
			int width = halfWidth * 2;
			int height = halfHeight * 2;
			try
			{
				Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
				// UTF-8 lets non-ASCII text encode. Level H restores about 30% of damaged modules,
				// which absorbs the picture pasted over the middle.
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, width, height, hints);
				int[] pixels = new int[width * height];
				for (int y = 0; y < height; y++)
				{
					for (int x = 0; x < width; x++)
					{
						// Pixels are stored row-major at y * width + x, while BitMatrix.get takes
						// x first.
						pixels[y * width + x] = matrix.get(x, y) ? COLOR_BLACK : COLOR_WHITE;
					}
				}
				Bitmap qr = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				qr.setPixels(pixels, 0, width, 0, 0, width, height);
				// A null picUrl, or a file that fails to decode, leaves a plain QR code.
				Bitmap pic = picUrl == null ? null : BitmapFactory.decodeFile(picUrl);
				if (pic != null)
				{
					Bitmap center = Bitmap.createScaledBitmap(pic, DimensionalCenterSize, DimensionalCenterSize, true);
					int[] centerPixels = new int[DimensionalCenterSize * DimensionalCenterSize];
					center.getPixels(centerPixels, 0, DimensionalCenterSize, 0, 0, DimensionalCenterSize, DimensionalCenterSize);
					// The picture's top-left is at half minus 16. With halves of 100 it sits at 84
					// and covers 84 through 115 on each axis. Halves below 16 give a negative
					// offset, and setPixels then throws IllegalArgumentException, which the
					// WriterException catch does not handle.
					qr.setPixels(centerPixels, 0, DimensionalCenterSize, halfWidth - DimensionalCenterSize / 2,
							halfHeight - DimensionalCenterSize / 2, DimensionalCenterSize, DimensionalCenterSize);
				}
				bitmapToPNG(qr, new File(txtUrl));
			}
			catch (WriterException e)
			{
				 ByteArrayOutputStream trace = new ByteArrayOutputStream();
				 e.printStackTrace(new PrintStream(trace));
				 Log.e("nomadli", trace.toString());
			}
		}
		public static void bitmapToPNG(Bitmap pic, File outfile)
		{
			try 
			{
				FileOutputStream out = new FileOutputStream(outfile);
				try
				{
					// A false return is turned into an exception. The finally block closes the
					// file first, then the outer catch logs it.
					if (!pic.compress(CompressFormat.PNG, 80, out)) 
					{
						throw new Exception("compress img failed,file=" + outfile);
					}
				}
				finally 
				{
					// Closing in finally releases the file on both success and failure. Close
					// errors are logged on their own so they do not hide the compress error.
					try 
					{
						out.close();
					} 
					catch (Exception e1) 
					{
						ByteArrayOutputStream trace = new ByteArrayOutputStream();
						 e1.printStackTrace(new PrintStream(trace));
						 Log.e("nomadli", trace.toString());
					}
				}
			} 
			catch (Exception e) 
			{
				 ByteArrayOutputStream trace = new ByteArrayOutputStream();
				 e.printStackTrace(new PrintStream(trace));
				 Log.e("nomadli", trace.toString());
			} 
		}
	}
