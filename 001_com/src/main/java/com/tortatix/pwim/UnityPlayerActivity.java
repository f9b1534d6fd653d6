/*
 * Hosts the Unity game view and bridges it to Android. onCreate registers a battery receiver,
 * starts the EASdkPlatform and SDKService hooks, makes a UnityPlayer the content view, requests
 * runtime permissions and starts the voice engine. Lifecycle, configuration, focus, key and motion
 * callbacks are passed to the UnityPlayer, and some also to EASdkPlatform. onActivityResult
 * handles screen-capture consent, album and camera picks and crop results; photos are rescaled
 * into one file in app storage and a path is sent to Unity. All permission requests share one
 * request code, so denials are mapped to settings dialogs through mPermissionMap, filled by
 * InitPermission.
 */
package com.tortatix.pwim;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.tortatix.activity.ActivitySDK;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.pwim.ScreenRecorder.ScreenRecorderService;
import com.tortatix.pwim.qcloud.image.UpLoadImageActivity;
import com.wm.shh.zx.SDKService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tw.com.solnerex.pwm.R;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
    /**
     * Request code matched in onActivityResult; such a result must carry the picked image uri in
     * data.getData().
     */
    public static final int START_ALBUM_REQUESTCODE = 100;
    /**
     * Request code whose handler expects the photo to be written already to TMP_PATH inside the
     * app files directory.
     */
    public static final int CAMERA_WITH_DATA = 200;
    /**
     * Handled in onActivityResult by reading the image at the resolved path of data.getData(),
     * with no crop step.
     */
    public static final int NOT_CROP_RESULT_CODE = 400;
    /**
     * Passed to UpLoadImageActivity.startActivity and matched in onActivityResult as a request
     * code; that result must carry UpLoadImageActivity.CROP_IMAGE holding the cropped file path.
     */
    private static final int CROP_RESULT_CODE = 300;
    private Button createUser, enterServer, init, login, pay, showUserInfo, logout;
    private TextView showInfo;
    private Context mContext;
    private AlertDialog mAlertDialog;
    /**
     * File name inside getFilesDir() shared by the camera branch and saveBitmap; it is public and
     * mutable, so changing it moves both.
     */
    public static String TMP_PATH = "head.jpg";
    /**
     * Registered in onCreate and unregistered in onDestroy; it writes current and total.
     */
    private BatteryReceiver receiver = null;
    private String TAG = "UnityPlayerActivity";
    private int mGameServerId = 1;
    private String mGameRoleId = "roleId";
    /**
     * Latest battery level and scale from BatteryReceiver; static, so they outlive this instance,
     * and they read 0 until the first battery broadcast.
     */
    public static int current;
    public static int total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, "onCreate!!!!!");
        Log.e(TAG, "InitMyActivity");
        // Must run before setContentView, otherwise the window throws AndroidRuntimeException for
        // requesting a feature after content was added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        Log.e(TAG, "InitMyActivity02");
        Log.e(TAG, "InitMyActivity04");
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering; registering before the early finish below keeps onDestroy's
        // unregisterReceiver valid on that path.
        receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
        // A launcher MAIN intent that lands in a task this activity does not root is finished at
        // once, leaving the existing task in front and skipping all setup below.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        Log.e(TAG, "InitMyActivity05");
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFormat(PixelFormat.RGBX_8888);
        // The SDK platform gets the launch intent before the Unity view exists.
        EASdkPlatform.getInstance().onCreate(this, getIntent());
        Log.e(TAG, "InitMyActivity06");
        SDKService service = new SDKService();
        Log.e(TAG, "InitMyActivity07");
        service.init(this);
        mContext = this;
        // The UnityPlayer view is the whole content view; focus is requested so key events reach
        // it.
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        initView();
        // Fills mPermissionMap before any permission result can arrive, then requests whatever is
        // missing.
        InitPermission();
        Log.e(TAG, "InitMyActivity06");
        GCloudVoiceEngine.getInstance().init(getApplicationContext(),this);
        Log.e(TAG, "InitMyActivity07");
    }

    private void initView() {
        mAlertDialog = new AlertDialog.Builder(mContext).setPositiveButton("OK", null).create();
        // 解决刘海屏手机问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;  // 关键代码
            getWindow().setAttributes(lp);
        }
    }

    /**
     * 通过uri获取文件的绝对路径
     */
    public String getFilePath(Uri uri) {
        // Only the file scheme is read directly; any other scheme goes through the content
        // resolver and may yield null. A uri with no scheme makes equals throw
        // NullPointerException, which this catch does not handle.
        try {
            String scheme = uri.getScheme();
            if (scheme.equals("file"))
                return uri.getPath();
            else
                return getFilePathByUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private String getFilePathByUri(Uri uri) throws FileNotFoundException {

        String path = null;
        // Reads the first row's DATA column; with no cursor, row or column the path stays null and
        // the crop screen reads the image through the uri.
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * 停止screen Record服务
     * */
    public void StopScreenRecorder(){
        // Stops ScreenRecorderService, which onActivityResult starts as a foreground service from
        // Android Q on.
        Intent stopIntent = new Intent(this, ScreenRecorderService.class);
        stopService(stopIntent);
        Log.e(TAG, "stopScreenRecord, stop service");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including cancelled ones, goes to the SDK platform first, so its own
        // request codes are handled even when the code below returns early.
        EASdkPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result ends here, so the capture, album, camera and crop branches only see
        // successful results.
        if (resultCode != RESULT_OK) {
            Log.e(TAG, "unityplayeractivity resultCode != RESULT_OK");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 录屏授权返回
            if (requestCode == 15001) {
                SDKService.instance.setConfig(SDKService.instance.metrics.widthPixels, SDKService.instance.metrics.heightPixels, SDKService.instance.metrics.densityDpi);
                // Android Q and later need a running foreground service for media projection, so
                // the result code and consent intent go to ScreenRecorderService as extras and the
                // method returns before the switch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Log.e(TAG, "unityplayeractivity startForegroundService begin");
                    Intent startIntent = new Intent(this, ScreenRecorderService.class);
                    startIntent.putExtra("code", resultCode);
                    startIntent.putExtra("data", data);
                    startForegroundService(startIntent);
                    Log.e(TAG, "unityplayeractivity startForegroundService end");
                    return;
                } else {
                    // Below Q the projection is obtained here and recording starts; control then
                    // falls into the switch, where 15001 matches no case.
                    SDKService.instance.mediaProjection = SDKService.instance.mediaProjectionManager.getMediaProjection(resultCode, data);
                    SDKService.instance.startRecord();
                }
            }
        }

        Log.e(TAG, "unityplayeractivity requestCode = " + requestCode);
        switch (requestCode) {

            case START_ALBUM_REQUESTCODE:
                // 从相册选取图片返回时调用
                if (data != null && data.getData() != null) {
                    // getFilePath can return null for content uris, so the uri itself is passed
                    // too, letting the crop screen read the image.
                    startCropImageActivity(getFilePath(data.getData()), data.getData());
                }
                break;
            case CAMERA_WITH_DATA:
                // 照相机程序返回的,再次调用图片剪辑程序去修剪图片
                startCropImageActivity(getApplicationContext().getFilesDir().getAbsolutePath() + "/" + TMP_PATH, null);
                break;
            case CROP_RESULT_CODE:
                // The cropped image is rescaled into TMP_PATH by saveBitmap, but Unity is sent the
                // crop path itself, not the saved file.
                String path = data.getStringExtra(UpLoadImageActivity.CROP_IMAGE);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                saveBitmap(bitmap);
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnPhotoBePickedUp", path);
                break;
            case NOT_CROP_RESULT_CODE:
                String notCropPath = data.getStringExtra(getFilePath(data.getData()));
                // Decodes the picked image from its resolved path, saves a rescaled copy, and
                // sends Unity that resolved source path.
                Bitmap notCropBitmap = BitmapFactory.decodeFile(getFilePath(data.getData()));
                saveBitmap(notCropBitmap);
                UnityPlayer.UnitySendMessage("AndroidHelper", "OnPhotoBePickedUp", getFilePath(data.getData()));
            default:
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The super call and the SDK platform see every result before this activity filters on its
        // own request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //SDK
        EASdkPlatform.getInstance().onRequestPermissionResult(this, requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays; those, and arrays of unequal length, are
        // ignored.
        if(permissions.length <= 0 ||
                grantResults.length != permissions.length)
        {
            return ;
        }

        switch (requestCode)
        {
            case MY_PERMISSION_REQUEST_CODE: {
                for (int i = 0; i < permissions.length; i++) {
                    Log.d(TAG, "onRequestPermissionsResult: " + permissions[i] + " res: " + grantResults[i]);
                    //Unity Callback
                    if (Manifest.permission.RECORD_AUDIO.equals(permissions[i]))
                    {
                        // Sends PlatformListener a speech-cancel message for every RECORD_AUDIO
                        // result, whether it was granted or denied.
                        UnityPlayer.UnitySendMessage("PlatformListener", "OnSougouSpeechCancel", "");
                    }

                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

                        // A denial with no rationale to show means the system will not prompt
                        // again, so the user is pointed to the app settings page instead.
                        final boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if(false==showRequestPermission)
                        {
                            String tip = getResources().getString(R.string.zx_permission_set_common);
                            // Only permissions in mPermissionMap get a dialog, using their
                            // settings hint; READ_EXTERNAL_STORAGE and POST_NOTIFICATIONS have no
                            // entry and are skipped. Each qualifying denial shows its own dialog.
                            if(mPermissionMap.containsKey(permissions[i])){
                                String []value = mPermissionMap.get(permissions[i]);
                                tip = value[1];
                            }else{
                                // Goes on to the later permissions in this result.
                                continue;
                            }

                            AlertDialog.Builder builder=new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                            //设置标题
                            builder.setTitle(R.string.zx_permission_errortip);
                            builder.setMessage(tip);

                            builder.setPositiveButton(R.string.zx_permission_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();

                                    // Opens this app's details page in system settings; NEW_TASK,
                                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of
                                    // this task and out of recents.
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addCategory("android.intent.category.DEFAULT");
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            });

                            builder.setNegativeButton(R.string.zx_permission_close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * 保存裁剪之后的图片数据
     */
    public void saveBitmap(Bitmap photo) {
        Log.e("--------","保存图片" +  this.getFilesDir().getAbsolutePath());
        if (null != photo) {
            // Output always lands at getFilesDir()/TMP_PATH and replaces any earlier photo there.
            File file = new File(this.getFilesDir().getAbsolutePath(), TMP_PATH);
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);
                int size = 500;
                // Forces 500 by 500 pixels whatever the shape, so a 1000x500 source has its width
                // halved while its height stays; quality 100 has no effect because PNG is
                // lossless.
                Bitmap bitmap = Bitmap.createScaledBitmap(photo, size, size, true);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

                outputStream.flush();
                Log.i(TAG, "已经保存");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed on every path, including when scaling or compression
                // throws.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            Log.e("--------","photo == null" );
        }
    }

    /**
     * 开始截图Activity
     *
     * @param path     原图路径
     */
    private void startCropImageActivity(String path, Uri uri) {
        // Passes CROP_RESULT_CODE, the code that onActivityResult's crop branch matches; path may
        // be null when only the uri is known.
        UpLoadImageActivity.startActivity(this, path, uri, CROP_RESULT_CODE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EASdkPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        // Announces the destroy by broadcast before Unity quits and the receiver is unregistered.
        Intent screenIntent = new Intent("com.tortatix.pwim.destroy");
        sendBroadcast(screenIntent);

        // mUnityPlayer is null when onCreate finished early for a duplicate launcher start, hence
        // the check here and in the other callbacks.
        if (mUnityPlayer != null)
            mUnityPlayer.quit();

        // Pairs with registerReceiver in onCreate, which runs even on the early-finish path.
        unregisterReceiver(receiver);
        super.onDestroy();
        EASdkPlatform.getInstance().onDestroy(this);
        // ActivitySDK is released after the platform's own onDestroy.
        ActivitySDK.getInstance().release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mUnityPlayer != null)
            mUnityPlayer.pause();

        EASdkPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mUnityPlayer != null)
            mUnityPlayer.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (mUnityPlayer != null)
            mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (mUnityPlayer == null)
            return super.dispatchKeyEvent(event);

        // Only ACTION_MULTIPLE events, such as multi-character input, are injected here; single
        // presses go through normal dispatch and reach Unity via onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     { if (mUnityPlayer == null) return super.onKeyUp(keyCode, event); return mUnityPlayer.injectEvent(event); }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   { if (mUnityPlayer == null) return super.onKeyDown(keyCode, event); return mUnityPlayer.injectEvent(event); }
    @Override public boolean onTouchEvent(MotionEvent event)          { if (mUnityPlayer == null) return super.onTouchEvent(event); return mUnityPlayer.injectEvent(event); }
    @Override public boolean onGenericMotionEvent(MotionEvent event)  { if (mUnityPlayer == null) return super.onGenericMotionEvent(event); return mUnityPlayer.injectEvent(event); }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EASdkPlatform.getInstance().onNewIntent(this, intent);
    }

    public View getRootView() {
        // Returns the UnityPlayer view, or null if onCreate finished early.
        return this.mUnityPlayer;
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Skips a missing intent or extras; absent level or scale extras would read as 0.
            if (intent == null || intent.getExtras() == null) {
                return;
            }
            // Together the two give the charge fraction, e.g. level 45 on scale 100 is 45 percent.
            current = intent.getExtras().getInt("level");// 获得当前电量
            total = intent.getExtras().getInt("scale");// 获得总电量

        }
    }

    /**
     * One request code for every permission request in this class, so onRequestPermissionsResult
     * handles them all in one branch.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 1000;
    List<String> mPermissionList = new ArrayList<String>();
    /**
     * Maps a permission to two messages: index 0 is the rationale tip used by CheckMyPerssion,
     * index 1 the settings hint shown after a permanent denial.
     */
    Map<String, String []> mPermissionMap = new HashMap<String, String []>();

    /**
     * Fills mPermissionMap and requests start-up permissions; before Android M it does nothing,
     * since permissions are then granted at install.
     */
    void InitPermission(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return ;
        }

        //内存卡权限
        mPermissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, new String[]{getResources().getString(R.string.zx_permission_tip_store), getResources().getString(R.string.zx_permission_set_store)});
        //录音权限
        mPermissionMap.put(Manifest.permission.RECORD_AUDIO, new String[]{getResources().getString(R.string.zx_permission_tip_audio), getResources().getString(R.string.zx_permission_set_audio)});
        //相机权限
        mPermissionMap.put(Manifest.permission.CAMERA, new String[]{getResources().getString(R.string.zx_permission_tip_camera), getResources().getString(R.string.zx_permission_set_camera)});

        List<String> permissionList = new ArrayList<String>();
        // zx_type must be a numeric string resource, else Integer.valueOf throws
        // NumberFormatException and onCreate fails. Type 1 asks only for notifications, and only
        // on Android 13 and later, so on older versions nothing is requested.
        int type = Integer.valueOf(getResources().getString(R.string.zx_type));
        if(type != 1){//type不为1时需要存储、麦克风与相机权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                //android13以下才需要存储权限
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); //写权限
                permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE); //读权限
            }

            permissionList.add(Manifest.permission.RECORD_AUDIO); //麦克风权限
            permissionList.add(Manifest.permission.CAMERA); //camera权限
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        CheckMyPerssions(permissionList);
    }

    void CheckMyPerssions(List<String> inPermissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return ;
        }
        // Only permissions not yet granted are requested, in one batch; when all are granted no
        // prompt appears and no result callback follows.
        if(!inPermissions.isEmpty())
        {
            List<String> requestPermissions= new ArrayList<String>();
            for (int i = 0; i < inPermissions.size(); i++) {
                int permissionCheck = ContextCompat.checkSelfPermission(this, inPermissions.get(i));
                if(permissionCheck!= PackageManager.PERMISSION_GRANTED)
                {
                    requestPermissions.add(inPermissions.get(i));
                }
            }
            if (requestPermissions.isEmpty() == false) {//如果申请列表不为空，申请权限
                ActivityCompat.requestPermissions(this, requestPermissions.toArray(new String[requestPermissions.size()]), MY_PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * Unlike InitPermission, storage is requested here on every version from M, together with the
     * microphone; results come back through onRequestPermissionsResult.
     */
    public void InitAudioPerssions()
    {
        List<String> audioPermissions= new ArrayList<String>();
        audioPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE); //写权限
        audioPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE); //读权限
        audioPermissions.add(Manifest.permission.RECORD_AUDIO); //麦克风权限
        CheckMyPerssions(audioPermissions);
    }
    /**
     * Returns true only when the permission is already granted or the device is below M. Otherwise
     * it starts a request, directly or after a rationale dialog, and returns false, so the outcome
     * must be read in onRequestPermissionsResult.
     */
    public boolean CheckMyPerssion(String inPermissions){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }


        String []ret = null;
        // Asking for write storage also asks for read storage, so both come back in one result.
        if(inPermissions.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            ret = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        else
        {
            ret = new String[]{inPermissions};
        }

        if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, inPermissions))
        {
            // When a rationale should be shown, the mapped tip at index 0 explains the permission
            // first, and the request starts only on allow; an unmapped permission returns false
            // with no request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, inPermissions))
            {
                String tip = getResources().getString(R.string.zx_permission_tip_common);
                if(mPermissionMap.containsKey(inPermissions)){
                    String []value = mPermissionMap.get(inPermissions);
                    tip = value[0];
                }
                else
                    return false;

                //弹出一个窗口
                AlertDialog.Builder builder=new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                //设置标题
                builder.setTitle(R.string.zx_permission_tip);
                builder.setMessage(tip);

                final String []permissions = ret;
                builder.setPositiveButton(R.string.zx_permission_allow, new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ActivityCompat.requestPermissions(UnityPlayerActivity.this, permissions, MY_PERMISSION_REQUEST_CODE);
                    }
                });


                builder.setNegativeButton(R.string.zx_permission_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
            else
            {
                // No rationale is needed, so the system prompt is requested at once; after a
                // permanent denial the system may refuse without a prompt, and
                // onRequestPermissionsResult then shows the settings dialog.
                ActivityCompat.requestPermissions(UnityPlayerActivity.this, ret, MY_PERMISSION_REQUEST_CODE);

            }
            return false;
        }
        else
            return true;
    }

}
