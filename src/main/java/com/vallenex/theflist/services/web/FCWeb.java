/*
 * Builds absolute HTTPS URLs from the configured app domain and domain suffix, choosing staging
 * hosts when not in production mode.
 */
package com.vallenex.theflist.services.web;

import com.vallenex.theflist.FCConfig;

public class FCWeb {

  public static String getCompleteURL(String path) {

    // Production picks the "app1" or "app" host by the APP1 flag. Outside production, "/login"
    // becomes the staging-mobapp host, then APP_DOMAIN, DOMAIN and "/login".
    return !FCConfig.PROD_MODE ? "https://staging-mobapp." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + path :
        "https://" + (FCConfig.APP1 ? "app1" : "app") + "." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + path;
  }

  static String getCompletePayURL(String path) {

    // Payment URLs always put "/mobapp" before the path, on the stgsecure or secure host.
    return !FCConfig.PROD_MODE ?
        "https://stgsecure." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + "/mobapp" + path :
        "https://secure." + FCConfig.APP_DOMAIN + FCConfig.DOMAIN + "/mobapp" + path;
  }
}
