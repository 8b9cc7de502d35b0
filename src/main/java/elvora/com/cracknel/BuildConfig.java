package elvora.com.cracknel;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final boolean EXTERNAL_API = Boolean.parseBoolean("false");
    public static final int VERSION_CODE = 1420061;
    public static final String VERSION_NAME = "1.77.0-9";
    public static final String APPLICATION_ID = "com.justlin.justlofr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "justlofr";
}
