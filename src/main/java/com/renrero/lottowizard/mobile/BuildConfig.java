package com.renrero.lottowizard.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renrero.lottowizard.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2026.05.02.1";
  public static final String LOTTO_WIZARD_START_URL = "https://app-host.example/mobile-app/?shell=1&native=android";
  public static final int VERSION_CODE = 202605021;
}
