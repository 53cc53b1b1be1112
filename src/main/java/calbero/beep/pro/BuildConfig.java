package calbero.beep.pro;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "calbero.beep";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "DVBeep_Google";
  public static final int VERSION_CODE = 8000041;
  public static final String VERSION_NAME = "8.24";
  public static final boolean ALARM = false;
  public static final boolean FREE = true;
  public static final boolean HUAWEI = false;
  public static final boolean NASHSTORE = false;
  public static final boolean RUSTORE = false;
  public static final boolean SAMSUNG = false;
}
