package com.ralrario.insapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralrario.insapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "insai";
  public static final boolean CONFIG_DEBUG = false;
  public static final String CHANNEL = "insai";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "1.2.0";
}
