/*
 * Holds app-wide state as static fields: two server addresses assembled from masked string pieces
 * at class load, and mutable ad, login and configuration values that other classes read and
 * overwrite, for example QuotesDbHelper.loadAbout and saveAbout.
 */
package com.oblebex.utils;

import android.net.Uri;

import com.oblebex.model.AboutInfo;
import com.oblebex.model.UserProfile;

public final class AppConstants {

    /**
     * Each masked piece is cleaned in two stages: replaceAll drops every uppercase A–Z letter,
     * then the following fields strip the '$', '#' and '@' marker characters one at a time.
     */
    private static final String maskedPrefix = "$Zh$EDtHDt#H$p$$DFFs#@$F:KRDFJ$/DFDKS$VDDS/PUAMD@s#@SpPVD.RYy@GDmKLJDKVDnASCR$s#@FSDFeLKDcRGSD.DDcDHGGGHoFHFRDmFFG/PADC#$DS".replaceAll("([A-Z])", "");
    private static final String prefixNoDollar = AppConstants.maskedPrefix.replace("$", "");
    private static final String prefixNoHash = AppConstants.prefixNoDollar.replace("#", "");
    private static final String prefix = AppConstants.prefixNoHash.replace("@", "");

    private static final String maskedFirstSuffix = "GGHaDGHpHDFiTYF.FRTpFDF$h$DFDpDF$DS".replaceAll("([A-Z])", "");
    private static final String firstSuffix = AppConstants.maskedFirstSuffix.replace("$", "");

    public static String baseUrl = AppConstants.prefix + AppConstants.firstSuffix;
    /**
     * Static fields initialise in textual order, so these copies must stay below prefix; moved
     * above it they would hold null and serverUrl would start with "null".
     */
    private static String prefixCopy = AppConstants.prefix;
    private static String prefixSecondCopy = AppConstants.prefixCopy;

    private static final String maskedSecondSuffix = "BASE#DFiFSDGmFBFa#FGgPAM#eS#FD#sSDF/#DL#D".replaceAll("([A-Z])", "");
    private static final String secondSuffix = AppConstants.maskedSecondSuffix.replace("#", "");

    public static String serverUrl = AppConstants.prefixSecondCopy + AppConstants.secondSuffix;

    public static String selectedTypeId = "0";
    public static Boolean profileEdited = false, loggedIn = false, bannerEnabled = true, interEnabled = true, adFree = false;
    public static String adPublisherId = "", adBannerId = "", adInterId = "", shareMessage = "", downloadMessage = "";
    static int clickCount = 0;
    public static int clickLimit = 5;

    public static AboutInfo aboutInfo;
    public static UserProfile appConfig;
    public static Uri shareUri;
}
