/*
 * Bridges the game engine's native side to Android. jniCall maps a function-name string to a query
 * on the singleton, which reads device state, string resources, version parts and two asset
 * property files. init must run with the activity before any instance query, since it stores the
 * activity, loads the properties, splits the package version name and creates the shared
 * speech-recognition control and listener. The static _sg methods drive recording and playback
 * through those shared objects and report back to the engine's PlatformListener object through
 * UnityPlayer messages. Every answer returns as text, so numbers come back as decimal strings.
 */
package com.wm.shh.zx;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.evrovan.speech.framework.CoreControl;
import com.evrovan.speech.listener.AudioPlayListener;
import com.evrovan.speech.utils.CommonUtils;
import com.unity3d.player.UnityPlayer;
import com.tortatix.easdk_lib.EASdkPlatform;
import com.tortatix.pwim.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Pattern;

import tw.com.solnerex.pwm.R;

/**
 * Wrapper of platform sdk.
 */
public class PlatformHelper {
	private final static String TAG = "SDK";

	/**
	 * Set by init; every resource, system-service, settings and window query below reads through
	 * it, so those queries need init to have run first.
	 */
	private Activity activity = null;

	/**
	 * Created on the first getInstance call and reused by every later call, including each branch
	 * of jniCall.
	 */
	private static PlatformHelper instance;

	private PlatformHelper() {
	}

	/**
	 * Compares funcName against each known name in turn and returns the chosen query's string.
	 * Only setBrightness and getValue read param. The getValue match ignores case, while every
	 * other name must match exactly. Unknown names return "Miss Match".
	 */
	public static String jniCall(String funcName, String param) {
		Log.d(TAG, "----jniCall " + funcName + " " + param);

		if ("getBattaryLevel".equals(funcName)) {
			return getInstance().getBattaryLevel();
		} else if ("getNetworkState".equals(funcName)) {
			return getInstance().getNetworkState();
		} else if ("getDeviceUDID".equals(funcName)) {
			return getInstance().getDeviceUDID();
		} else if ("getGameVersion".equals(funcName)) {
			return getInstance().getGameVersion();
		} else if ("getProgramVersion".equals(funcName)) {
			return getInstance().getProgramVersion();
		} else if ("getBuildVersion".equals(funcName)) {
			return getInstance().getBuildVersion();
		} else if ("GetavailMem".equals(funcName)) {
			return getInstance().GetavailMem();
		} else if ("GetPss".equals(funcName)) {
			return getInstance().GetPss();
		} else if ("getBrightness".equals(funcName)) {
			return getInstance().getBrightness();
		} else if ("setBrightness".equals(funcName)) {
			// setBrightness queues its work on the UI thread and returns null, so this branch
			// gives null rather than text.
			return getInstance().setBrightness(param);
		} else if ("getChannelName".equals(funcName)) {
			return getInstance().getChannelName();
		} else if ("cellphoneTail".equals(funcName)) {
			return getInstance().cellphoneTail();
		} else if ("bindCellphoneIfNeed".equals(funcName)) {
			return getInstance().bindCellphoneIfNeed();
		} else if ("isEnableDebugMode".equals(funcName)) {
			return getInstance().isEnableDebugMode();
		} else if ("isEnableUpdate".equals(funcName)) {
			return getInstance().isEnableUpdate();
		} else if ("getAppUpdatePath".equals(funcName)) {
			return getInstance().getAppUpdatePath();
		} else if ("getServerListPath".equals(funcName)) {
			return getInstance().getServerListPath();
		} else if ("getNewServerListPath".equals(funcName)) {
			return getInstance().getNewServerListPath();
		} else if ("getResFolderPath".equals(funcName)) {
			return getInstance().getResFolderPath();
		} else if ("isLogToScreen".equals(funcName)) {
			return getInstance().isLogToScreen();
		}else if ("getCDNUrlList".equals(funcName)) {
			return getInstance().getCDNUrlList();
		} else if ("getCDNIP".equals(funcName)) {
			return getInstance().getCDNIP();
		} else if ("getNoticePath".equals(funcName)) {
			return getInstance().getNoticePath();
		} else if ("getRechargeGroup".equals(funcName)) {
			return getInstance().getRechargeGroup();
		} else if ("getServerStopTipPath".equals(funcName)) {
			return getInstance().getServerStopTipPath();
		} else if ("GetMediaID".equals(funcName)) {
			return getInstance().GetMediaID();
		} else if ("getResErrorTipPath".equals(funcName)) {
			return getInstance().getResErrorTipPath();
		} else if ("reqSource".equals(funcName)) {
			// Both names share reqSource: index 0 is the first cpuinfo line from its third field
			// on, and index 1 is the third field of the second line.
			return getInstance().reqSource(0);
		} else if ("reqOption".equals(funcName)) {
			return getInstance().reqSource(1);
		} else if ("reqContent".equals(funcName)) {
			return Build.getRadioVersion();
		} else if ("getAvailableInternalMemorySize".equals(funcName)) {
			return getAvailableInternalMemorySize();
		} else if ("getTotalInternalMemorySize".equals(funcName)) {
			return getTotalInternalMemorySize();
		} else if ("getAvailableExternalMemorySize".equals(funcName)) {
			return getAvailableExternalMemorySize();
		} else if ("getTotalExternalMemorySize".equals(funcName)) {
			return getTotalExternalMemorySize();
		}else if ("reqSubType".equals(funcName)) {
			return Build.VERSION.RELEASE;
		}else if ("getModle".equals(funcName)) {
			return Build.MODEL;
		}else if ("isAndroid5".equals(funcName)) {
			return getInstance().isAndroid5();
		} else if ("getValue".equalsIgnoreCase(funcName)) {
			// A null or empty key returns an empty string without touching either property table.
			return param != null && !"".equals(param) ? getInstance()
					.getValue(param) : "";
		} else if ("quitApplication".equals(funcName)) {
			// System.exit ends the process inside quitApplication, so this return is not expected
			// to reach the caller.
			return getInstance().quitApplication();
		} else {
			return "Miss Match";
		}
	}

	/**
	 * Reads the first two lines of /proc/cpuinfo, splitting each on runs of whitespace. For a
	 * first line "Processor : ARMv7 rev 1" the fields are Processor, :, ARMv7, rev and 1, so
	 * section 0 becomes "ARMv7 rev 1 " with a trailing space. Section 1 takes field 2 of the
	 * second line. An IOException keeps whatever was gathered so far, which is empty strings if
	 * the file could not be opened.
	 */
	private String reqSource(int whichSection) {
		String[] sourceData = { "", "" };
		// 读取CPU信息
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			String[] fields = reader.readLine().split(
					"\\s+");
			for (int i = 2; i < fields.length; i++) {
				sourceData[0] += fields[i] + " ";
			}
			fields = reader.readLine().split("\\s+");
			sourceData[1] += fields[2];
			reader.close();
		} catch (IOException e) {
		}
		Log.e(TAG, "cpuinfo :" + sourceData[0] + " " + sourceData[1]);

		return sourceData[whichSection];
	}
	private String getResErrorTipPath() {
		return activity.getResources().getString(R.string.getResErrorTipPath);
	}
	/**
	 * A constant -1 as text; no media id is looked up.
	 */
	public String GetMediaID() {
		return String.valueOf(-1);
	}
	private String getServerStopTipPath() {
		return activity.getResources().getString(R.string.getServerStopTipPath);
	}

	private String getRechargeGroup() {
		// The zx_type string resource must parse as an integer, or Integer.valueOf throws
		// NumberFormatException. Type 1 selects group 1010, and any other value selects 1011.
		int zx_type = Integer.valueOf(activity.getResources().getString(R.string.zx_type)).intValue();
		return zx_type == 1 ? String.valueOf(1010) : String.valueOf(1011);
	}
	/**
	 * This flag getter and the path and URL getters below each return one string resource
	 * unchanged, so their values are set per build in resources rather than in code.
	 */
	public String isEnableDebugMode() {
		return activity.getResources()
				.getString(R.string.isEnableDebugMode);
	}

	public String isEnableUpdate() {
		return activity.getResources()
				.getString(R.string.isEnableUpdate);
	}
	
	public String getAppUpdatePath() {
		return activity.getResources()
				.getString(R.string.getAppUpdatePath);
	}

	public String getServerListPath() {
		return activity.getResources()
				.getString(R.string.getServerListPath);
	}

	public String getNewServerListPath() {
		return activity.getResources()
				.getString(R.string.getNewServerListPath);
	}

	public String getResFolderPath() {
		return activity.getResources()
				.getString(R.string.getResFolderPath);
	}

	public String isLogToScreen() {
		return activity.getResources()
				.getString(R.string.isLogToScreen);
	}
	
	public String getCDNUrlList() {
		return activity.getResources()
				.getString(R.string.getCDNUrlList);
	}

	public String getCDNIP() { return activity.getResources()
			.getString(R.string.getCDNIP);
	}

	public String getNoticePath() { return activity.getResources()
			.getString(R.string.getNoticePath);
	}
	/**
	 * Shared by all the static recording methods and assigned in init, so recording calls need
	 * init first.
	 */
	private static CoreControl sgCoreControl;
	private static sgOutsideCallListener sgCallListener;
	/**
	 * Registers a completion listener and plays the given bytes. When playback finishes,
	 * PlatformListener receives the player-finished message with an empty argument. The listener
	 * is registered again on each call.
	 */
	public static void _sgPlayAudioBuffer(byte[] data){
		Log.e(TAG, "----_sgPlayAudioBuffer ");
		CommonUtils.init(new AudioPlayListener() {
			@Override
			public void completeAudioPlay() {
				UnityPlayer.UnitySendMessage("PlatformListener","OnSougouSpeechPlayerDidFinishPlaying","");
			}
		});
		CommonUtils.playAudio(data);

	}
	public static void _sgStartRecording(){
		// Starts listening only when the SDK service reports microphone permission; otherwise
		// nothing happens and no message is sent. The shared listener is attached again before
		// each start.
		if(SDKService.instance.CheckMicPermmision()) {
			sgCoreControl.setRecognizingListener(sgCallListener);
			sgCoreControl.startListening();
		}

	}
	public static void _sgStopRecording(){
		sgCoreControl.stopListening();
		// The result message is sent only when compressed audio exists. Its argument is a single
		// space, so the audio itself has to be read through _sgGetAudioBuffer.
		if(PlatformHelper._sgGetAudioBufferLength() > 0) {
			UnityPlayer.UnitySendMessage("PlatformListener", "OnSougouSpeechResult", " ");
		}
	}
	/**
	 * Stops and then cancels, and sends no result message, unlike _sgStopRecording.
	 */
	public static void _sgCancleRecording () {
		sgCoreControl.stopListening();
		sgCoreControl.cancelListening();
	}
	public static int _sgGetAudioBufferLength(){
		return CommonUtils.getCompressedAudioData().length;
	}
	public static byte[] _sgGetAudioBuffer(){
		return CommonUtils.getCompressedAudioData();
	}
	/**
	 * Converts a byte length to seconds by dividing by 1600, so 3200 bytes gives 2.0.
	 */
	public static double _sgGetSpeexDuration(int _lenth){
		return _lenth/1600.0;
	}
	private String GetavailMem() {
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryInfo(memoryInfo);
		// availMem is in bytes, and shifting right by 10 gives kilobytes, so 2147483648 becomes
		// 2097152.
		return String.valueOf(memoryInfo.availMem >> 10);
	}

	private String GetPss() {
		// Debug.getPss reports this process's proportional set size in kilobytes.
		return String.valueOf(Debug.getPss());
	}

   	/**
   	 * Dot-separated parts of versionName, filled in init. For "1.4.27" the three getters below
   	 * return 1, 4 and 27, and a part that is missing returns "0".
   	 */
   	String[] version;
	private String getGameVersion() {
		
		if(version.length>0){
			return version[0];
		}else{
			return "0";
		}
	}
	private String getProgramVersion() {
		if(version.length>1){
			return version[1];
		}else{
			return "0";
		}
	}
	private String getBuildVersion() {
		if(version.length>2){
			return version[2];
		}else{
			return "0";
		}
	}
	private String getDeviceUDID() {
		return EASdkPlatform.getInstance().getNDID(activity);
	}

	/**
	 * The activity must be stored before initProperties reads assets through it. A
	 * NameNotFoundException is only printed, and by that point the speech control and listener
	 * already exist.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		initProperties();
		try {
			// Both directory arguments are the app's private files directory with a trailing
			// slash.
			sgCoreControl = new CoreControl(0,5,0,1,5,0,1,0,2,"",activity,false,activity.getApplicationContext().getFilesDir().getAbsolutePath()+ "/",false,activity.getApplicationContext().getFilesDir().getAbsolutePath()+"/",20,false,false,30);
			sgCallListener = new  sgOutsideCallListener();
			// String.valueOf turns a null versionName into "null", which splits into a single
			// part.
			version = String.valueOf(activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0).versionName).split("\\.");
			Log.e(TAG, "version = "+getGameVersion()+getProgramVersion());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loaded from assets/gamecommon.properties. getValue checks it before prop, so its keys win.
	 */
	Properties gamecommonProp = null;

	Properties prop = null;

	/**
	 * Opens gamecommon.properties first, then config.properties. Any exception stops the sequence,
	 * so a failure on the first file leaves both tables unloaded. The finally block closes
	 * whichever streams were opened.
	 */
	private void initProperties() {
		InputStream config = null;
		InputStream gamecommon = null;
		try {
			AssetManager am = activity.getResources().getAssets();
			gamecommon = am.open("gamecommon.properties");
			Properties gamecommonProp = new Properties();
			gamecommonProp.load(gamecommon);
			this.gamecommonProp = gamecommonProp;
			Log.d(TAG, this.gamecommonProp.toString());

			config = am.open("config.properties");
			Properties prop = new Properties();
			prop.load(config);
			this.prop = prop;
			Log.d(TAG, this.prop.toString());
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (gamecommon != null) {
				try {
					gamecommon.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (config != null) {
				try {
					config.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static PlatformHelper getInstance() {

		if (instance == null) {
			instance = new PlatformHelper();
		}

		return instance;
	}

	/**
	 * Return the value for certain key.
	 */
	public String getValue(String key) {
		// A key present in both files returns the gamecommon value. A key present in neither
		// returns null from prop.
		if (this.gamecommonProp.containsKey(key)) {
			return this.gamecommonProp.getProperty(key);
		} else {
			return this.prop.getProperty(key);
		}

	}
	
    public String getChannelName() {
		// Uses the same zx_type switch as getRechargeGroup: 1 gives GooglePlay, and any other
		// value gives Platform.
		int zx_type = Integer.valueOf(activity.getResources().getString(R.string.zx_type)).intValue();
		return zx_type == 1 ? "GooglePlay" : "Platform";
    }
	public String getChannel() {
    	return "";
    }
	
	public String cellphoneTail() {
		return "";
	}

	public String bindCellphoneIfNeed() {
		return "";
	}

	public String roleEnterGame(String serverId) {
		// Passes the call to the SDK service's static instance and returns its answer unchanged;
		// the next two methods work the same way.
		return SDKService.instance.roleEnterGame(serverId);
	}

	/*
	 * 创建角色上报
	 */
	public String onRoleCreate(String roleId) {
		return SDKService.instance.onRoleCreate(roleId);
	}

	public String onAccountLogin(String account) {
		return SDKService.instance.onAccountLogin(account);
	}
    public String getBattaryLevel()
    {
        // Divides the activity's current battery level by its total as floats, so 45 of 100 gives
        // "0.45".
        return String.valueOf((float)UnityPlayerActivity.current / (float)UnityPlayerActivity.total);
    }

    /**
     * Result codes are 0 for no active network, 1, 2 or 3 from getTelephonyType for each
     * mobile-family type, 4 for Wi-Fi or WiMAX, and 5 for any other type.
     */
    public String getNetworkState()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        int i = 4;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (null == networkInfo)
            i = 0;
        else
        {
            switch (networkInfo.getType())
            {
            case ConnectivityManager.TYPE_MOBILE:
                i = getTelephonyType(networkInfo.getSubtype());
                break;
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                i = 4;
                break;
            case ConnectivityManager.TYPE_MOBILE_MMS:
                i = getTelephonyType(networkInfo.getSubtype());
                break;
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                i = getTelephonyType(networkInfo.getSubtype());
                break;
            case ConnectivityManager.TYPE_MOBILE_DUN:
                i = getTelephonyType(networkInfo.getSubtype());
                break;
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                i = getTelephonyType(networkInfo.getSubtype());
                break;
            default:
                i = 5;
                break;
            }
        }
        return ""+i;
    }

    /**
     * Maps GPRS, EDGE and CDMA to 1 and LTE to 3. Every other subtype, listed or not, falls
     * through to 2.
     */
    private int getTelephonyType(int subtype)
    {
        switch (subtype)
        {
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
            return 1;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return 3;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_IDEN:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        default:
            return 2;
        }
    }

    public String getDeviceType() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public String getDeviceVersion() {
        return "Android_" + Build.VERSION.RELEASE;
    }

    private String getMyUUID()
    {
    	return "";
    }

    /**
     * Counts entries named cpu plus exactly one digit. Pattern.matches must match the whole name,
     * so cpu0 to cpu9 count while cpufreq or cpu10 do not. Any exception gives 1.
     */
    private int getNumCores()
    {
        try
        {
            class CpuFilter implements FileFilter
            {
                @Override
                public boolean accept(File pathname)
                {
                    if (Pattern.matches("cpu[0-9]", pathname.getName()))
                    {
                        return true;
                    }
                    return false;
                }
            }
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e)
        {
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * Parses the first /proc/meminfo line, taking the kilobyte figure between ':' and 'k', and
     * divides it by 1024 to get megabytes. For example, "MemTotal: 2048000 kB" gives 2000.
     */
    private int getTotalMem()
    {
        String meminfo = null;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            meminfo = reader.readLine();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return Integer.parseInt(meminfo.substring(meminfo.indexOf(':') + 1,
                meminfo.indexOf('k')).trim()) / 1024;
    }

    /**
     * Returns 1 for at most one core or at most 512 MB, 2 for two cores, and 0 otherwise. Because
     * || short-circuits, memory is read only when more than one core is found.
     */
    public String shouldShowWarnning()
    {
        int numCores = getNumCores();
        if (numCores <= 1 || getTotalMem() <= 512)
        {
            return "1"; //low device;
        }
        if (numCores <= 2)
        {
            return "2"; //2 core
        }
        return "0"; // more than 2 cores
    }

    /**
     * An exception keeps the default 0.
     */
    private int getScreenMode()
    { // 0手动，1自动
        int mode = 0;
        try
        {
            mode = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e)
        {
        }

        return mode;
    }

    /**
     * Reads the system brightness. In automatic mode, a value below 125 is raised to 125 and
     * applied through setBrightness. Any exception keeps the last value, which is 255 if nothing
     * was read.
     */
    private String getBrightness()
    {
        int value = 255;
        try
        {
            value = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            if (getScreenMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                    && value < 125)
            {
                value = 125;
                setBrightness(String.valueOf(125));
            }
        } catch (Exception e)
        {
        }
        Log.d(TAG, "----getBrightness " + value);
        return value+"";
    }

    private void setScreenMode(int mode)
    {
        try
        {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void saveScreenBrightness(int brightness)
    {
        try
        {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * On the UI thread, parses value as a float, truncates it, sets window brightness to value/255
     * (200 gives about 0.784) and writes the same integer to the system setting. A value of 0 or
     * below makes the window fully bright at 1.0, though the setting still receives the raw value.
     * Returns null at once, before the runnable runs.
     */
    private String setBrightness(final String value)
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                int intValue = Float.valueOf(Float
                        .parseFloat(value)).intValue();
                Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window
                        .getAttributes();
                lp.screenBrightness = (intValue / 255.0F);
                if (lp.screenBrightness > 0.0F)
                {
                    lp.screenBrightness = (intValue / 255.0F);
                } else
                    lp.screenBrightness = 1.0F;
                window.setAttributes(lp);
                saveScreenBrightness(intValue);
            }
        };
        this.activity.runOnUiThread(runnable);
        return null;
    }
    /**
     * Returns "1" on API level 21 or higher and "0" below it.
     */
    private String isAndroid5() {
        Log.e(TAG, "Build.VERSION :"+Build.VERSION.SDK_INT);
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    		return "1";
    	}
    	return "0";
    }

	/**
	 * Finishes the activity if one was set, then exits the process with status 0.
	 */
	public String quitApplication() {
		if (activity != null) {
			activity.finish();
		}
		System.exit(0);
		return "";
	}	
	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED.
	 */
	public static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	// 获取手机内部可用空间大小，返回以M为单位的大小
	public static String getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = 0;
		long availableBlocks = 0;
		availableBlocks = stat.getAvailableBlocksLong();
		blockSize = stat.getBlockSizeLong();
		// Multiplies block size by available blocks to get bytes, then divides by 1024 twice to
		// get megabytes. For example, 4096-byte blocks with 262144 free blocks give 1024.
		return String.valueOf( blockSize * availableBlocks / 1024 / 1024);
	}
	// 获取手机内部空间大小，返回以M为单位的大小
	public static String getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = 0;
		long totalBlocks = 0;
		totalBlocks = stat.getBlockCountLong();
		blockSize = stat.getBlockSizeLong();
		return String.valueOf( blockSize * totalBlocks / 1024 / 1024);
	}
	// 获取手机外部可用空间大小，返回以M为单位的大小
	public static String getAvailableExternalMemorySize(){
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			// Returns "-1" when storage is not mounted, or when its path contains the data
			// directory's path, which would make it report internal storage.
			if(!path.getPath().contains(Environment.getDataDirectory().getPath())){
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSizeLong();
				long availableBlocks = stat.getAvailableBlocksLong();
				return String.valueOf(blockSize * availableBlocks / 1024 / 1024);
			}
		}
		return "-1";
	}
	// 获取手机外部空间大小，返回以M为单位的大小
	public static String getTotalExternalMemorySize(){
		// Uses the same mount and path checks as the available-size method, but counts all blocks
		// instead of free ones.
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			if( !path.getPath().contains(Environment.getDataDirectory().getPath())){
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSizeLong();
				long totalBlocks = stat.getBlockCountLong();
				return String.valueOf( blockSize * totalBlocks / 1024 / 1024);
			}
		}
		return "-1";
	}
	String getLocalMacAddress() {
		return "";
    }
}
