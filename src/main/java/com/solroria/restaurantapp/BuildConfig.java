package com.solroria.restaurantapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solroria.sample_restaurant_production";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1660914800;
  public static final String VERSION_NAME = "1660914800";
}
