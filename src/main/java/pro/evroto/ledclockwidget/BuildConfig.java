package pro.evroto.ledclockwidget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean(null);
  public final static String APPLICATION_ID = "pro.evroto.ledclockwidgetlite";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "lite";
  public final static int VERSION_CODE = 3;
  public final static String VERSION_NAME = "1.20";
  public final static boolean DELUXE_VERSION = false;
}
