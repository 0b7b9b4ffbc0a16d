package com.lannonex.communityassistant;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lannonex.communityassistant";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vivo";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.56.1";
  public static final String REQUEST_BASE_URL = System.getProperty("REQUEST_BASE_URL", "http://203.0.113.10:8090/");
  public static final String FILEPROVIDER = "com.lannonex.communityassistant.fileprovider";
  public static final String FRONT_END_URL = System.getProperty("FRONT_END_URL", "http://203.0.113.10:9092");
  public static final String GEO_BASE_URL = System.getProperty("GEO_BASE_URL", "https://apis.map.qq.com/");
}
