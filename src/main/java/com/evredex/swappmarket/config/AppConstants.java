package com.evredex.swappmarket.config;

import com.evredex.swappmarket.network.ApiClient;

import java.io.File;

/**
 * Addresses and folders the screens read. The two web pages live on the API server, so they
 * follow the server ApiClient is set to when this class loads.
 */
public class AppConstants {

    /** Registration page, opened by RegisterH5Activity. */
    public static String registerApiUrl = ApiClient.getBaseUrl() + "front/swpaysdk/register/indexForHtml5.jsp";

    /** Account security page, posted with the user's token by SafeSettingActivity. */
    public static String secureApiUrl = ApiClient.getBaseUrl() + "front/swpaysdk/myAccount.htm";

    /** Folder for the user's photo. */
    public static String headDownloadDir = AppSettings.cacheDir + File.separator + "head";
}
