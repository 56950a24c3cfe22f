package mywallpaper.livewallpaper.com.myapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrivel.spacelivewallpaper";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Space3DLiveWallpaper";
  public static final int VERSION_CODE = 160328;
  public static final String VERSION_NAME = "2.0";
}
