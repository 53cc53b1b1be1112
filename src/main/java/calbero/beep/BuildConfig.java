package calbero.beep;

public final class BuildConfig {
    public static final String APPLICATION_ID = "calbero.beep";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "DVBeep_Google";
    public static final int VERSION_CODE = 9000007;
    public static final String VERSION_NAME = "9.4";
    // Field from build type: release
    public static final boolean DEBUG = false;
    // Field from product flavor: DVBeep_Google
    public static final boolean ALARM = false;
    // Field from product flavor: DVBeep_Google
    public static final boolean FREE = true;
    // Field from product flavor: DVBeep_Google
    public static final boolean HUAWEI = false;
    // Field from product flavor: DVBeep_Google
    public static final boolean NASHSTORE = false;
    // Field from product flavor: DVBeep_Google
    public static final boolean RUSTORE = false;
    // Field from product flavor: DVBeep_Google
    public static final boolean SAMSUNG = false;
}
