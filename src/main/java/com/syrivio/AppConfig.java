/*
 * Keeps private static build settings, such as the package name, build type and version, fixed by
 * their initializers.
 */
package com.syrivio;

public final class AppConfig {

  private static boolean flag;
  private static String packageName = "com.xm";
  private static String buildType = "debug";
  private static int versionCode = 1;
  private static String versionName = "1.0";

  static {
    Boolean.parseBoolean("true");
  }
}
