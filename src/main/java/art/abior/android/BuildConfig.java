package art.abior.android;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final int VERSION_CODE = 565;
  public static final String VERSION_NAME = "1.9.365-test";
  public static final boolean IS_TEST_BUILD = true;
  public static final String FLAVOR = "beta";
  public static final String BUILD_TYPE = "debug";
  public static final String APPLICATION_ID = "art.abior.android.test";
  // The backend's origin; -Dabior.api.base=http://127.0.0.1:PORT points the whole app at another server.
  public static final String API_BASE_URL = System.getProperty("abior.api.base", "https://drawing.example");
}
