package tw.com.solnerex.pwm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "tw.com.solnerex.pwm";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ZS_Release";
  public static final int VERSION_CODE = 158;
  public static final String VERSION_NAME = "1.700.7";
}
