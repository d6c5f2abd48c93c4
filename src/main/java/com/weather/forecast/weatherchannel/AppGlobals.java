/*
 * Holds one process-wide boolean flag, shared as mutable static state.
 */
package com.weather.forecast.weatherchannel;

public class AppGlobals {
    public static boolean statusFlag;
}
