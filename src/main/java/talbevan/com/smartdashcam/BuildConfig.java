package talbevan.com.smartdashcam;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "talbevan.com.smartdashcam";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "6.7";
  public static final int VERSION_CODE = 50;
}
