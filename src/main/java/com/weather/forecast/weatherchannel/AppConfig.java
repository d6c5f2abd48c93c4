/*
 * Holds fixed on/off flags read by the rest of the app. Each value comes from Boolean.parseBoolean
 * rather than a literal, so none is a compile-time constant: the compiler does not inline them
 * into other classes or drop code they guard.
 */
package com.weather.forecast.weatherchannel;

public final class AppConfig {
	public static final boolean optionOff = Boolean.parseBoolean("false");
	public static final boolean optionOn = Boolean.parseBoolean("true");
	public static final boolean featureOff = Boolean.parseBoolean("false");
	public static final boolean featureOn = Boolean.parseBoolean("true");
	public static final boolean isDebugMode = Boolean.parseBoolean("false");
	public static final boolean isTestMode = Boolean.parseBoolean("false");
	public static final boolean isShowAds = Boolean.parseBoolean("true");
	public static final boolean adsEnabled = Boolean.parseBoolean("true");
	public static final boolean shareLocationEnabled = Boolean.parseBoolean("true");
	public static final boolean lockScreenHidden = Boolean.parseBoolean("false");
	public static final boolean fullVersion = Boolean.parseBoolean("false");
}
