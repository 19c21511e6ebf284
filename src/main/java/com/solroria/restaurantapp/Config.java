/*
 * Holds the site's start URL and a flag that turns off the splash redirect.
 */
package com.solroria.restaurantapp;

public class Config {
    public static final String INITIAL_URL = "https://sample-restaurant.example/restauracje";
    public static final Boolean SKIP_SPLASH_TIMEOUT = false;
}
