/*
 * Serves two page requests for images: picking one and returning it to the page as a compressed
 * string, and picking or receiving one to compress and upload by HTTP POST. Both paths first ask
 * for permissions through PermissionManager. Where a chooser is needed, launchPicker starts it,
 * and onActivityResult routes its result by request code to answerPickInBackground or
 * compressAndUpload. The fields requestParams, the two callbacks, photoUri and the static
 * photoPath carry state from the request to that later result, so a second request made before the
 * result arrives replaces them. Compression runs on a one-shot background thread, and replies are
 * mostly posted to the UI thread through the dialog's activity.
 */
package com.tortatix.activity.image;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.tortatix.activity.dialog.ActivityDialog;
import com.tortatix.activity.manager.ErrorManager;
import com.tortatix.activity.manager.PermissionManager;
import com.tortatix.activity.manager.ResourceProvider;
import com.tortatix.activity.models.ClientDataHeader;
import com.tortatix.activity.models.JsRequest;
import com.tortatix.activity.net.HttpRequest;
import com.tortatix.activity.net.RequestCallback;
import com.tortatix.activity.utils.ImageUtils;
import com.tortatix.activity.utils.JsonUtils;
import com.tortatix.activity.utils.LogUtils;
import com.tortatix.activity.utils.SignUtils;
import com.tortatix.activity.utils.UriUtils;
import com.tortatix.activity.utils.UrlUtils;
import com.tortatix.jsbridge.JsCallback;
import com.tortatix.permission.newapi.PermissionUtil.PermissionCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one ActivityDialog for launching pickers, reading strings and reaching the UI thread;
 * release sets it to null, after which several paths check for null and stop or skip their work.
 */
final class ImagePickHandler extends BaseImageHandler {
    /**
     * Camera output file path, set only below Android N. It is static, so every instance shares it
     * and it survives between the chooser launch and its result; empty result paths fall back to
     * it.
     */
    private static String photoPath;
    /**
     * Request from the latest pick or upload call, read later for size, quality, URL, file key and
     * signing; finishUpload clears it.
     */
    private JsRequest requestParams;
    /**
     * Answered when an upload finishes; cleared by finishUpload.
     */
    private JsCallback uploadCallback;
    /**
     * Answered with the result of a request-10000 pick; read at reply time, so it is whichever
     * callback the latest pick stored.
     */
    private JsCallback pickCallback;
    /**
     * Camera target from launchPicker, replaced in onActivityResult by any URI the chooser
     * returns; both compression paths read this URI, not a path.
     */
    private Uri photoUri;
    private ActivityDialog activityDialog;

    ImagePickHandler(ActivityDialog dialog) {
        this.activityDialog = dialog;
    }

    /**
     * Returns -1 for any text that does not parse, null included. For example, "800" gives 800 and
     * "80px" gives -1.
     */
    private int parseIntSafely(String str) {
        int i = -1;
        try {
            i = Integer.parseInt(str);
            return i;
        } catch (Exception ex) {
            LogUtils.error(ex.toString());
            return i;
        }
    }

    /**
     * Creates an empty MediaStore JPEG entry named "JPEG_" plus the current milliseconds, on
     * external storage when mounted and otherwise internal. It returns the content URI for the
     * camera to write into.
     */
    private Uri insertImageUri(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String state = Environment.getExternalStorageState();
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "JPEG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return contentResolver.insert(state.equals(Environment.MEDIA_MOUNTED) ?
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI, values);
    }

    /**
     * Success depends only on whether the first argument, the compressed image string, is empty.
     * Empty gives code -1, the failed message and errorMsg in result.img; otherwise code 0, the
     * success message and the string itself. A JSONException keeps the fields already put.
     */
    private JSONObject buildResultJson(String path, String errorMsg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", TextUtils.isEmpty(path) ? -1 : 0);
            ret.put("message", resolveString(TextUtils.isEmpty(path) ? "wp_act_img_js_failed" : "wp_act_img_js_success"));
            JSONObject json = new JSONObject();
            json.put("img", TextUtils.isEmpty(path) ? errorMsg : path);
            ret.putOpt("result", json);
        } catch (JSONException e) {
            LogUtils.error(e.toString());
        }

        return ret;
    }

    // Opens a chooser offering the gallery plus, when available, the camera.
    private void launchPicker(int requestCodePicture) {
        // Returns without answering any callback, so the page gets no reply.
        if (activityDialog == null) {
            LogUtils.error("activityDialog is null!!!");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = insertImageUri(activityDialog.getActivity().getApplicationContext());
            LogUtils.debugWithTag("activitysdk_log", "mCameraPhotoPath uri= " + photoUri.toString());
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            // Below N the camera writes straight to a file, and its path is kept in photoPath for
            // the result handler.
            File photoFile = ImageUtils.createImageFile(activityDialog.getActivity().getApplicationContext());
            if (photoFile != null) {
                photoPath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra("PhotoPath", photoPath);
                LogUtils.debugWithTag("activitysdk_log", "mCameraPhotoPath = " + photoPath);
                photoUri = Uri.fromFile(photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            } else {
                // Without a file the camera option is dropped and only the gallery is offered.
                takePictureIntent = null;
            }
        }
        LogUtils.warn("takePictureIntent " + (takePictureIntent == null ? "= null" : "!= null"));
        Intent pickPictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickPictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickPictureIntent.setType("image/*");
        // The camera intent is offered as an extra initial choice beside the gallery intent; an
        // empty array leaves the gallery alone.
        Parcelable[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Parcelable[] {takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, pickPictureIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, resolveString("wp_act_img_select"));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        if (activityDialog != null) {
            // The result comes back to onActivityResult with this request code.
            activityDialog.startActivityForResult(chooserIntent, requestCodePicture);
        }
    }

    /**
     * Stores the request and callback before the prompt, since the result arrives later in
     * onActivityResult. When both the device and the app's target are Tiramisu or above, it needs
     * image, video and camera permissions, else write storage and camera. Any missing one answers
     * error -6 and no chooser opens.
     */
    private void startImagePick(final JsRequest request, final JsCallback callback) {
        this.requestParams = request;
        this.pickCallback = callback;
        PermissionManager.getInstance().requestCameraPermissions(this.activityDialog, new PermissionCallback() {
            @Override
            public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                boolean permissionGranted = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activityDialog.getActivity() != null
                        && activityDialog.getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    permissionGranted = granted.contains(Manifest.permission.READ_MEDIA_IMAGES)
                            && granted.contains(Manifest.permission.READ_MEDIA_VIDEO)
                            && granted.contains(Manifest.permission.CAMERA);
                } else {
                    permissionGranted = granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            && granted.contains(Manifest.permission.CAMERA);
                }
                if (permissionGranted) {
                    launchPicker(10000);
                } else {
                    // This reply is sent directly rather than posted through runOnUiThread.
                    callback.respond(ErrorManager.getInstance().getErrorJson(-6));
                }
            }
        });
    }

    /**
     * Posts the reply to the UI thread; once the dialog is released, runOnUiThread drops it.
     */
    private void invokeCallback(final JsCallback callback, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.respond(msg);
            }
        });
    }

    /**
     * Deletes the given file and then the file at photoPath; either may be absent. photoPath is
     * not cleared, so a later call tries the same path again and delete just returns false.
     */
    private void deletePhotoFiles(File photoFile) {
        if (photoFile != null) {
            LogUtils.verbose("delete = " + photoFile.delete());
        }

        if (!TextUtils.isEmpty(photoPath)) {
            photoFile = new File(photoPath);
            LogUtils.verbose("delete = " + photoFile.delete());
        }
    }

    /**
     * Creates a new single-thread executor per task. shutdown lets the queued task finish and the
     * thread end, so no executor is kept between calls.
     */
    private void runInBackground(Runnable r) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(r);
        executor.shutdown();
    }

    /**
     * Called when an upload's HTTP request ends or a 10001 result was not OK. It answers on the UI
     * thread, deletes the compressed and camera files, and clears the request and callback so a
     * later duplicate finds nothing to answer.
     */
    private void finishUpload(final String result, File photoFile) {
        LogUtils.warn("mUploadCallback " + (uploadCallback == null ? "= null" : "!= null"));
        if (uploadCallback != null) {
            invokeCallback(uploadCallback, result);
        }
        LogUtils.error(result);
        deletePhotoFiles(photoFile);
        requestParams = null;
        uploadCallback = null;
    }

    /**
     * Compression runs off the UI thread and the reply is posted back to it.
     */
    private void answerPickInBackground(final String path, final boolean resultOk) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final String result = compressPickedImage(path, resultOk);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pickCallback != null) {
                            pickCallback.respond(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up a string resource by name through the dialog's application context; any failure, a
     * released dialog included, logs and yields "".
     */
    private String resolveString(String key) {
        String value = "";
        try {
            value = ResourceProvider.getString(activityDialog.getActivity().getApplicationContext(), key);
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.error(ex.toString());
        }
        return value;
    }

    // Compresses the picked image and wraps it into the JSON result for the page.
    private String compressPickedImage(String path, boolean resultOk) {
        if (this.activityDialog == null) {
            LogUtils.error("activity dialog is null, can't create temp picture");
            return ErrorManager.getInstance().getErrorJson(-5);
        }

        String result = "";
        if (resultOk) {
            // An empty path falls back to the camera file path; here the path only decides whether
            // files are deleted, since compression reads photoUri.
            if (TextUtils.isEmpty(path)) {
                path = photoPath;
            }

            // A missing request or unparsable value becomes -1 and is passed to ImageUtils as is.
            int maxWidth = requestParams == null ? -1 : parseIntSafely(requestParams.getMaxWidth());
            int maxHeight = requestParams == null ? -1 : parseIntSafely(requestParams.getMaxHeight());
            int quality = requestParams == null ? -1 : parseIntSafely(requestParams.getQuality());
            String img = "";
            String errorMsg = "";
            try {
                // An exception becomes errorMsg, which ends up in result.img with code -1; a null
                // or empty img gives code -1 with an empty errorMsg.
                img = ImageUtils.compressUriToString(activityDialog.getActivity(), photoUri, maxWidth, maxHeight, quality);
                LogUtils.error("img = " + img);
            } catch (Exception ex) {
                LogUtils.error(ex.toString());
                errorMsg = ex.toString();
            }
            JSONObject json = buildResultJson(img, errorMsg);
            result = json.toString();
        } else {
            result = ErrorManager.getInstance().getErrorJson(-5);
        }

        // Removes the file at photoPath, not the picked file, and runs whenever a path was known,
        // even for a result that was not OK.
        if (!TextUtils.isEmpty(path)) {
            deletePhotoFiles(null);
        }

        LogUtils.debug("result = " + result);
        return result;
    }

    /**
     * Answers -2 when the URL is unsupported, the file key is empty, or funcname is uploadImg with
     * no img. Since && binds tighter than ||, the funcname test applies only to the img condition.
     */
    private void handleUploadRequest(final JsRequest request, final JsCallback callback) {
        if (!UrlUtils.isSupportedUrl(request.getUrl()) || TextUtils.isEmpty(request.getFileKey())
                || TextUtils.isEmpty(request.getImg()) && "uploadImg".equals(request.getFuncname())) {
            callback.respond(ErrorManager.getInstance().getErrorJson(-2));
            return;
        }


        // Returns without any reply to the page.
        if (this.activityDialog == null) {
            LogUtils.error("activity dialog is null, can't create temp picture");
            return;
        }

        // Stored before the prompt because uploadFile and finishUpload read these fields, not the
        // parameters.
        uploadCallback = callback;
        requestParams = request;
        // With no img the user picks or takes a photo under request 10001; with img set, it is
        // compressed to a file and uploaded without a chooser.
        if (TextUtils.isEmpty(request.getImg())) {
            PermissionManager.getInstance().requestCameraPermissions(this.activityDialog, new PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                    boolean permissionGranted = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activityDialog.getActivity() != null
                            && activityDialog.getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                        permissionGranted = granted.contains(Manifest.permission.READ_MEDIA_IMAGES)
                                && granted.contains(Manifest.permission.READ_MEDIA_VIDEO)
                                && granted.contains(Manifest.permission.CAMERA);
                    } else {
                        permissionGranted = granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && granted.contains(Manifest.permission.CAMERA);
                    }
                    if (permissionGranted) {
                        launchPicker(10001);
                    } else {
                        invokeCallback(callback, ErrorManager.getInstance().getErrorJson(-6));
                    }
                }
            });
        } else {
            // Only storage or media read permissions are needed here, as the camera is not used.
            PermissionManager.getInstance().requestStoragePermissions(this.activityDialog, new PermissionCallback() {
                @Override
                public void onPermissionResult(List<String> granted, List<String> denied, List<String> neverAsk) {
                    boolean permissionGranted = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activityDialog.getActivity() != null
                            && activityDialog.getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                        permissionGranted = granted.contains(Manifest.permission.READ_MEDIA_IMAGES)
                                && granted.contains(Manifest.permission.READ_MEDIA_VIDEO);
                    } else {
                        permissionGranted = granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (permissionGranted) {
                        // This compression runs on the thread that delivers the permission result,
                        // not on the background executor.
                        File imgPath = null;
                        int maxWidth = parseIntSafely(request.getMaxWidth());
                        int maxHeight = parseIntSafely(request.getMaxHeight());
                        int quality = parseIntSafely(request.getQuality());
                        try {
                            imgPath = ImageUtils.compressImageToFile(activityDialog.getActivity(), request.getImg(), maxWidth, maxHeight, quality);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtils.error(ex.toString());
                            // The raw exception text, not an error JSON, is sent to the page.
                            invokeCallback(callback, ex.toString());
                            return;
                        }

                        LogUtils.error("image = " + (imgPath == null ? "null" : imgPath.getAbsolutePath()));
                        if (imgPath != null) {
                            uploadFile(imgPath);
                        } else {
                            invokeCallback(callback, "image is null");
                        }
                    } else {
                        invokeCallback(callback, ErrorManager.getInstance().getErrorJson(-6));
                    }
                }
            });
        }
    }

    /**
     * Posts to the stored request URL with the file under the request's file key, plus optional
     * signed parameters and configured headers. It then hands the response text or error -3 to
     * finishUpload.
     */
    private void uploadFile(final File photoFile) {
        String path = photoFile != null ? photoFile.getAbsolutePath() : "";
        LogUtils.verbose("path = " + path);
        // No network answers -3 and returns without deleting files or clearing the stored request.
        if (!UrlUtils.isNetworkAvailable(activityDialog.getActivity())) {
            if (uploadCallback != null) {
                invokeCallback(uploadCallback, ErrorManager.getInstance().getErrorJson(-3));
            }
            return;
        }

        // An empty path falls back to the camera file, so a null photoFile uploads the raw camera
        // file.
        if (TextUtils.isEmpty(path)) {
            path = photoPath;
        }

        LogUtils.debug("path = " + path);
        // The stored request is checked again because finishUpload may have cleared it since
        // validation; this reply goes out directly, not through runOnUiThread.
        if (TextUtils.isEmpty(path) || requestParams == null
                || !UrlUtils.isSupportedUrl(requestParams.getUrl()) || TextUtils.isEmpty(requestParams.getFileKey())) {
            if (uploadCallback != null) {
                uploadCallback.respond(ErrorManager.getInstance().getErrorJson(-2));
            }
            return;
        }

        LogUtils.infoWithTag("activitysdk_log", "begin requestImageNet path = " + path);
        HashMap<String, String> params = JsonUtils.jsonToStringMap(requestParams.getParams());
        String key = "";
        if (this.activityDialog != null && this.activityDialog.getConfig() != null) {
            // The signing key is looked up in the dialog config by the request's sign key name; a
            // missing entry leaves key null, which counts as empty.
            key = this.activityDialog.getConfig().mSignatureInfo.get(requestParams.getSignKey());
        }

        LogUtils.debug("key is empty = " + TextUtils.isEmpty(key));
        String sign = "";
        // Only with a key are appId (unless present) and a millisecond timestamp t added and the
        // map signed. For example, {a=1} with appId X becomes {a=1, appId=X, t=now} before
        // signing.
        if (!TextUtils.isEmpty(key)) {
            if (!params.containsKey("appId")) {
                params.put("appId", requestParams.getAppId());
            }
            params.put("t", String.valueOf(System.currentTimeMillis()));
            sign = SignUtils.sign(params, key);
        }

        HttpRequest httpRequest = new HttpRequest(requestParams.getUrl(), HttpRequest.Method.POST);
        // Without a signature the page's params are not sent; only the file and headers go out.
        if (!TextUtils.isEmpty(sign) && params != null) {
            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry pair = (Entry) iterator.next();
                httpRequest.addParam(((String) pair.getKey()), (String) pair.getValue());
            }
            httpRequest.addParam("sign", sign);
        }
        httpRequest.addFile(requestParams.getFileKey(), path);
        if (this.activityDialog != null && this.activityDialog.getConfig() != null
                && this.activityDialog.getConfig().mHeaderInfo != null && this.activityDialog.getConfig().mHeaderInfo.size() > 0) {
            Iterator iterator = this.activityDialog.getConfig().mHeaderInfo.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry pair = (Entry) iterator.next();
                httpRequest.addHeader(((String) pair.getKey()), (String) pair.getValue());
            }
        }

        // Only the string "1" adds X-Client-Data, built from channel and media ids that stay null
        // when the dialog has no config.
        if ("1".equals(requestParams.getWithHeader())) {
            String cid = null;
            String pid = null;
            if (this.activityDialog != null && this.activityDialog.getConfig() != null) {
                cid = this.activityDialog.getConfig().mChannelId;
                pid = this.activityDialog.getConfig().mMediaId;
            }

            if (this.activityDialog != null) {
                String header = ClientDataHeader.getInstance().build(this.activityDialog.getActivity().getApplicationContext(), cid, pid).toString();
                LogUtils.debugWithTag("activitysdk_log", "Header=" + header);
                httpRequest.addHeader("X-Client-Data", header);
            }
        }

        // Both outcomes go through finishUpload, which deletes photoFile and the camera file and
        // clears the stored request.
        httpRequest.send(new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtils.infoWithTag("activitysdk_log", "end uploadImg success! path = " + s);
                finishUpload(s, photoFile);
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.infoWithTag("activitysdk_log", "end uploadImg error! throwable = " + throwable.toString());
                finishUpload(ErrorManager.getInstance().getErrorJson(-3), photoFile);
            }
        });
    }

    /**
     * Drops r once release has set the dialog to null, so replies after release are lost.
     */
    private void runOnUiThread(Runnable r) {
        if (activityDialog != null) {
            activityDialog.getActivity().runOnUiThread(r);
        }
    }

    /**
     * Handles a 10001 result. A result that is not OK ends the upload with -5; otherwise photoUri
     * is compressed to a file on a background thread and uploaded from the UI thread.
     */
    private void compressAndUpload(String path, boolean resultOk) {
        LogUtils.infoWithTag("activitysdk_log", "begin uploadImg path = " + photoPath);
        if (!resultOk) {
            finishUpload(ErrorManager.getInstance().getErrorJson(-5), null);
            return;
        }

        if (TextUtils.isEmpty(path)) {
            path = photoPath;
        }

        LogUtils.verbose("path = " + path);
        final String finalPath = path;
        runInBackground(new Runnable() {
            @Override
            public void run() {
                LogUtils.infoWithTag("activitysdk_log", "begin compress path = " + finalPath);
                // Read on the background thread, so they reflect the stored request at that
                // moment.
                int maxWidth = requestParams == null ? -1 : parseIntSafely(requestParams.getMaxWidth());
                int maxHeight = requestParams == null ? -1 : parseIntSafely(requestParams.getMaxHeight());
                int quality = requestParams == null ? -1 : parseIntSafely(requestParams.getQuality());
                if (activityDialog == null) {
                    LogUtils.error("activity dialog is null, can't create temp picture");
                    return;
                }

                // Reads photoUri, which is the returned URI or, for a camera capture without data,
                // the URI from launchPicker; finalPath is only logged.
                final File file = ImageUtils.compressUriToFile(activityDialog.getActivity(), photoUri, maxWidth, maxHeight, quality);
                LogUtils.debug("compressImgPath: " + (file == null ? "null" : file.getAbsolutePath()));
                LogUtils.infoWithTag("activitysdk_log", "end compress path = " + finalPath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null file replies with plain text and neither clears the stored
                        // request nor deletes files.
                        if (file != null) {
                            uploadFile(file);
                        } else if (uploadCallback != null) {
                            invokeCallback(uploadCallback, "img is null");
                        }
                    }
                });
            }
        });
    }

    // 10000: image picked for the page, 10001: image picked for upload.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned data URI replaces photoUri and is turned into a file path; a camera capture
        // that returns no data keeps the URI from launchPicker.
        LogUtils.verbose("onActivityResult resultCode = " + resultCode + ", requestCode = " + requestCode + ", data = "
                + (data != null ? data.getDataString() : "null"));
        String imgPath = "";
        if (data != null && !TextUtils.isEmpty(data.getDataString()) && activityDialog != null) {
            imgPath = UriUtils.getPath(activityDialog.getActivity(), Uri.parse(data.getDataString()));
            photoUri = Uri.parse(data.getDataString());
        }

        LogUtils.debug("onActivityResult imgPath = " + imgPath);
        LogUtils.debug("onActivityResult uri = " + photoUri);
        // On Android Q and above, a path is also sought for the kept URI when data gave none.
        if (TextUtils.isEmpty(imgPath) && ImageUtils.isAndroidQOrAbove() && photoUri != null) {
            imgPath = UriUtils.getPath(activityDialog.getActivity(), photoUri);
            LogUtils.debug("onActivityResult AndroidQ imgPath = " + imgPath);
        }

        // Other request codes are ignored.
        if (requestCode == 10000) {
            answerPickInBackground(imgPath, resultCode == Activity.RESULT_OK);
        } else if (requestCode == 10001) {
            compressAndUpload(imgPath, resultCode == Activity.RESULT_OK);
        }
    }

    /**
     * Entry for a page upload request; the work and all replies happen in handleUploadRequest and
     * later callbacks.
     */
    @Override
    public void handleUpload(Context context, JsRequest request, JsCallback callback) {
        LogUtils.debug("mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        handleUploadRequest(request, callback);
    }

    /**
     * Entry for a page pick request; the reply comes from the permission callback or the later
     * 10000 result.
     */
    @Override
    public void handlePick(Context context, JsRequest request, JsCallback callback) {
        LogUtils.debug("mActivityDialog " + (activityDialog == null ? "= null" : "!= null"));
        startImagePick(request, callback);
    }

    /**
     * Closes the dialog's activity but keeps the reference, unlike release.
     */
    @Override
    public void close() {
        if (activityDialog != null) {
            activityDialog.closeActivity();
        }
    }

    /**
     * Dismisses a showing dialog and drops the reference; afterward UI replies are dropped and
     * null-checked paths return early.
     */
    @Override
    public void release() {
        if (activityDialog != null) {
            if (activityDialog.isShowing()) {
                activityDialog.dismiss();
            }
            activityDialog = null;
        }
    }
}
