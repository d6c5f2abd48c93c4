package com.weather.forecast.weatherchannel;

public final class AppConfig {
	/**
	 * Parsed from strings, so these are not compile-time constants and are not copied into callers
	 * at compile time.
	 */
	public static final boolean optionOff = Boolean.parseBoolean("false");
	public static final boolean optionOn = Boolean.parseBoolean("true");
	public static final boolean featureOff = Boolean.parseBoolean("false");
	public static final boolean featureOn = Boolean.parseBoolean("true");
}
