/*
 * Shares text or an image to WeChat through one process-wide instance. wxShareText builds and
 * sends a text request immediately. wxShareImage stores the bitmap and scene, and getProperThumb
 * shows a LoadingDialog while a worker thread compresses the image into the shared result field.
 * The worker then posts message 0 to mHandler, which dismisses the dialog and calls shareImage to
 * send the image with that thumbnail. Both entry points create and register a fresh API object
 * before checking that WeChat is installed; release unregisters it.
 */
package com.tortatix.easdk_lib.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tortatix.easdk_base.common.ResourceHelper;
import com.tortatix.easdk_base.ui.view.LoadingDialog;
import com.tortatix.easdk_base.utils.Logger;
import com.tortatix.easdk_lib.IEASdkAPICallback;

import java.io.ByteArrayOutputStream;

public class WeChatShareManager {

	private static final String TAG = "WeChatShareManager";
	private IWeChatShareCallback mCallback;
	private static final int MAX_THUMB_SIZE = 32768;// 缩略图限制32k，单位为Byte
	/**
	 * 819200 bytes is 800 × 1024, the ceiling for the JPEG form of the full shared image.
	 */
	private static final int MAX_BITMAP_SIZE = 819200;
	/**
	 * The image sent by shareImage. wxShareImage sets it, and bmpToByteArray may replace it with a
	 * scaled copy.
	 */
	private Bitmap bitmap;

	private IWXAPI api;

	/**
	 * Thumbnail bytes written on the worker thread and read by shareImage once mHandler receives
	 * message 0.
	 */
	private byte[] result;
	private int type;
	private LoadingDialog loadingDialog;


	private static class InstanceHolder {
		private final static WeChatShareManager INSTANCE = new WeChatShareManager();
	}

	private WeChatShareManager () {

	}
	public static WeChatShareManager getInstance () {
		return InstanceHolder.INSTANCE;
	}


	/**
	 * Encodes the thumbnail by trying PNG first, then JPEG at quality 100, then JPEG at quality
	 * 50. Only if all three exceed 32768 bytes does it shrink by 1/2, 1/3, 1/4 and so on, encoding
	 * JPEG 50 until the result fits. For example, a 1000×800 bitmap is tried at 500×400, then at
	 * 333×266.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);


		Logger.logInfo(TAG + "bitmap size = " + output.toByteArray().length);
		boolean scale = false;
		if (output.toByteArray().length > MAX_THUMB_SIZE) {
			scale = true;
			output.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
			if (output.toByteArray().length <= MAX_THUMB_SIZE) {
				scale = false;
			} else {
				output.reset();
				bmp.compress(Bitmap.CompressFormat.JPEG, 50, output);
				if (output.toByteArray().length <= MAX_THUMB_SIZE) {
					scale = false;
				}
			}
		}
		if (scale) {
			float times = 2;
			float newWidth ;
			float newHeight ;
			while (output.toByteArray().length > MAX_THUMB_SIZE) {
				output.reset();
				newWidth = bmp.getWidth() / times;
				newHeight = bmp.getHeight() / times;
				Bitmap temp = Bitmap.createScaledBitmap(bmp, (int) newWidth, (int) newHeight, true);
				temp.compress(Bitmap.CompressFormat.JPEG, 50, output);
				times ++ ;
				temp.recycle();
				Logger.logInfo(TAG + "length = " + output.toByteArray().length);
			}
		}



		// A separate pass sizes the full image. If JPEG 100 of the original fits, the bitmap field
		// is left as given. Otherwise the first scaled copy whose JPEG 50 fits replaces the field
		// and is not recycled, because shareImage sends it.
		ByteArrayOutputStream bitmapOutput = new ByteArrayOutputStream();

		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bitmapOutput);
		float times = 2;
		float newWidth ;
		float newHeight ;
		while (bitmapOutput.toByteArray().length > MAX_BITMAP_SIZE) {
			Logger.logInfo(TAG + " bitmap scaled times = " + times);
			bitmapOutput.reset();
			newWidth = bmp.getWidth() / times;
			newHeight = bmp.getHeight() / times;
			Bitmap temp = Bitmap.createScaledBitmap(bmp, (int) newWidth, (int) newHeight, true);
			temp.compress(Bitmap.CompressFormat.JPEG, 50, bitmapOutput);
			times ++ ;
			if (bitmapOutput.toByteArray().length <= MAX_BITMAP_SIZE) {
				bitmap = temp;
				break;
			} else {
				temp.recycle();
			}
		}

		// wxShareImage passes false, so the caller's bitmap survives until shareImage recycles the
		// field.
		if (needRecycle) {
			bmp.recycle();
		}

		// Only the thumbnail bytes are returned. The bytes from the second pass serve only to
		// choose the bitmap.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			bitmapOutput.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private String buildTransaction (final String type) {
		// The type prefix followed by the current milliseconds, so requests made a millisecond or
		// more apart get distinct transaction ids.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public IWeChatShareCallback getCallback () {
		return mCallback;
	}

	public void release () {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
	}

	/**
	 * 微信分享图片
	 * @param context 上下文
	 * @param bitmap 要分享的图片
	 * @param type 分享类型
	 * @param callback 回调接口
	 */
	public void wxShareImage (Context context, Bitmap bitmap, int type, IWeChatShareCallback callback) {

		// The app id comes from string resources. Registering before the install check means
		// release has an object to unregister even when WeChat is missing.
		api = WXAPIFactory.createWXAPI(context, ResourceHelper.getString(context, "wx_app_id"));
		api.registerApp(ResourceHelper.getString(context, "wx_app_id"));

		mCallback = callback;
		// When WeChat is absent, the callback hears onNotInstallWeChat and no dialog or worker
		// thread is started.
		if (!api.isWXAppInstalled()) {
			callback.onNotInstallWeChat();
			return;
		}
		this.bitmap = bitmap;
		this.type = type;

		// Compression runs off the calling thread; the actual send happens later from mHandler.
		getProperThumb(context, bitmap, false);
	}

	private void shareImage() {
		Logger.logInfo(TAG + " result = " + result.length + " type = " + type);
		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.thumbData = result;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("image");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);

		// Recycled right after sendReq, so neither the caller's bitmap nor a scaled copy may be
		// drawn afterwards.
		bitmap.recycle();
	}


	public void wxShareText (Context context, String text,int sendScene, IWeChatShareCallback iWeChatShareCallback) {

		api = WXAPIFactory.createWXAPI(context, ResourceHelper.getString(context, "wx_app_id"));
		api.registerApp(ResourceHelper.getString(context, "wx_app_id"));

		mCallback = iWeChatShareCallback;
		if (!api.isWXAppInstalled()) {
			iWeChatShareCallback.onNotInstallWeChat();
			return;
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The text also goes into the message description.
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("message");
		req.message = msg;
		req.scene = sendScene;
		api.sendReq(req);
	}

	/**
	 * Built without an explicit Looper, so it binds to the looper of whichever thread first calls
	 * getInstance and thereby constructs the singleton. Only message 0 is handled.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0 :
					try {
						// A failure to dismiss the dialog is logged and does not stop the share.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Logger.logInfo(TAG + " : "+e.getMessage());
					}
					shareImage();
					break;
			}
			return false;
		}
	});

	private void getProperThumb(final Context context, final Bitmap bitmap, final boolean needRecycle) {
		// Creating and showing a dialog needs the calling thread to be a UI thread with a
		// window-capable context.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// result is assigned before the message is posted, so the handler always reads the
				// finished bytes.
				result = bmpToByteArray(bitmap, needRecycle);
				if (mHandler != null) {
					mHandler.sendEmptyMessage(0);
				}

			}
		}).start();

	}


	/**
	 * Adds onShareResult to the SDK-level share callback; getCallback returns the most recently
	 * supplied instance.
	 */
	public interface IWeChatShareCallback extends IEASdkAPICallback.ISdkWeChatShareCallback {
		void onShareResult(int result);
	}
}
