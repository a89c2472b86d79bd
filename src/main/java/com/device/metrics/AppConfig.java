/*
 * Plain string constants that the program looks up by name. decryptParam returns its argument, so
 * decryptParam(appName) is "appName".
 */
package com.device.metrics;

/**
 * The program's hidden setting names. Their plain values are not part of this tree: each constant
 * is an opaque token, its own field name, and decryptParam hands its argument back unchanged.
 */
public class AppConfig {
	public static final String	appName					= "appName";
	public static final String	appNameVersioned		= "appNameVersioned";
	public static final String	encryptedSetting132		= "encryptedSetting132";
	public static final String	encryptedSetting088		= "encryptedSetting088";
	public static final String	lastSyncKey				= "lastSyncKey";
	public static final String	lastErrorKey			= "lastErrorKey";
	public static final String	admobDeveloperKey		= "admobDeveloperKey";
	public static final String	admobBannerKey			= "admobBannerKey";
	public static final String	admobInterstitialKey	= "admobInterstitialKey";
	public static final String	admobEnableAdsKey		= "admobEnableAdsKey";
	public static final String	checkAdBlockersAction	= "checkAdBlockersAction";
	public static final String	adBlockersKey			= "adBlockersKey";
	public static final String	checkSniffersAction		= "checkSniffersAction";
	public static final String	appsKey					= "appsKey";
	public static final String	encodedPathA			= "encodedPathA";

	/**
	 * The fields are compile-time constants, so other classes inline their values and must be
	 * recompiled when one changes.
	 */
	public static String decryptParam(String value) {
		return value;
	}
}
