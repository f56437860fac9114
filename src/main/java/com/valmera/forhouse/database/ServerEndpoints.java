package com.valmera.forhouse.database;

/**
 * Script names of the PHP server; a request is Splash.getBaseUrl() + script + phpExtension.
 */
public class ServerEndpoints {

    // The app's own version; Splash.Check_update compares it with the server's.
    public static final String version = "1.0";

    public static final String phpExtension = ".php";

    public static final String get_version = "get_version";
    public static final String g_reg = "g_reg";
    public static final String get_user_holati = "get_user_holati";
    public static final String gt_menu = "gt_menu";
    public static final String gt_tovarlar = "gt_tovarlar";
    public static final String gt_klentlar = "gt_klentlar";
    public static final String gt_postavshik = "gt_postavshik";
    public static final String in_svl = "in_svl";
    public static final String gt_jvb = "gt_jvb";
}
