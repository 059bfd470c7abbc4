package io.telvatec.panel.media;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.telvatec.panel.media";
  public static final String PANEL_NAME = "mediaPanel";
  public static final String PANEL_VERSION = "1.0.0";
}
