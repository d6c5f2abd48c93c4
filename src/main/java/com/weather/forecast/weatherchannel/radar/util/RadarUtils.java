/*
 * Converts between radar kind names (RadarKind names such as "WIND") and short keys such as "wind"
 * or "rh". From these it derives what a radar layer needs: selectable RadarType entries, a display
 * label, a unit suffix and a URL query fragment. Units come from the SharedPreference keys
 * WIND_SPEED_UNIT, PRESSURE_UNIT and PRECIPITATION_UNIT and from WeatherFormatter.isFahrenheit.
 * getUnit and getUrlUnitParams branch the same way, so they must be changed together. openUrl
 * launches only the links that isAllowedUrl accepts.
 */
package com.weather.forecast.weatherchannel.radar.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.Precipitation;
import com.weather.forecast.weatherchannel.models.Pressure;
import com.weather.forecast.weatherchannel.models.WindSpeed;
import com.weather.forecast.weatherchannel.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarUtils {

    /**
     * Each constant's toString, its name such as "WIND", is the radar type string that the methods
     * below compare against; radarTypeKeys lists the matching short keys in the same order.
     */
    public enum RadarKind {
        WIND,
        RAIN,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS,
    }

    /**
     * Holds the enum name "WIND", not the key "wind"; toRadarTypeKey converts a name to its key.
     */
    public static String defaultRadarType = RadarKind.WIND.toString();
    /**
     * Short keys as found in activeRadarTypes and as returned by toRadarTypeKey.
     */
    public static String[] radarTypeKeys = new String[]{
            "wind", "rain", "temp", "clouds", "rh", "pressure", "waves", "currents"
    };

    /**
     * Adds one RadarType per known key present in activeRadarTypes, always in the fixed order of
     * the checks below and never in input order. Unknown keys are ignored, and a repeated key
     * still adds only one entry. For example, ["rh", "wind", "foo"] yields WIND, then HUMIDITY.
     */
    static List<RadarType> buildRadarTypes(Context context, List<String> activeRadarTypes) {
        // Returns a new empty list whenever UtilsLib.isEmptyList reports the input empty, before
        // any contains call.
        if (UtilsLib.isEmptyList(activeRadarTypes)) return new ArrayList<>();
        List<RadarType> radarTypes = new ArrayList<>();
        // Each entry pairs a label with the enum name and its normal and active icons; the wind
        // and humidity labels have every ':' removed by replaceAll.
        if (activeRadarTypes.contains("wind"))
        radarTypes.add(new RadarType(context.getString(R.string.lbl_wind).replaceAll("\\:", ""),
                        RadarKind.WIND.toString(), R.drawable.ic_wind, R.drawable.ic_wind_active));
        if (activeRadarTypes.contains("rain"))
        radarTypes.add(new RadarType(context.getString(R.string.lbl_rain_snow),
                        RadarKind.RAIN.toString(), R.drawable.ic_rain, R.drawable.ic_rain_active));
        if (activeRadarTypes.contains("temp"))
        radarTypes.add(new RadarType(context.getString(R.string.settings_temperature),
                        RadarKind.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        if (activeRadarTypes.contains("clouds"))
        radarTypes.add(new RadarType(context.getString(R.string.lbl_clouds),
                        RadarKind.CLOUDS.toString(), R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        if (activeRadarTypes.contains("rh"))
        radarTypes.add(new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""),
                        RadarKind.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        if (activeRadarTypes.contains("pressure"))
        radarTypes.add(new RadarType(context.getString(R.string.lbl_pressure),
                        RadarKind.PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));

        if (activeRadarTypes.contains("waves"))
        radarTypes.add(new RadarType(context.getString(R.string.lbl_waves),
                        RadarKind.WAVES.toString(), R.drawable.ic_waves, R.drawable.ic_waves_active));

        if (activeRadarTypes.contains("currents"))
        radarTypes.add(new RadarType(context.getString(R.string.lbl_currents),
                        RadarKind.CURRENTS.toString(), R.drawable.ic_currents, R.drawable.ic_currents_active));
        return radarTypes;
    }

    /**
     * Maps an enum name back to its short key. Null gives "", and any unrecognised string falls
     * back to "wind". WIND is matched case-sensitively while the other kinds ignore case, so
     * "wind" in lowercase reaches the fallback and still returns "wind".
     */
    public static String toRadarTypeKey(String radarType) {
        if (radarType == null) return "";
        if (radarType.equals(RadarKind.WIND.toString())) return "wind";
        if (radarType.equalsIgnoreCase(RadarKind.RAIN.toString())) return "rain";
        if (radarType.equalsIgnoreCase(RadarKind.TEMPERATURE.toString())) return "temp";
        if (radarType.equalsIgnoreCase(RadarKind.CLOUDS.toString())) return "clouds";
        if (radarType.equalsIgnoreCase(RadarKind.HUMIDITY.toString())) return "rh";
        if (radarType.equalsIgnoreCase(RadarKind.PRESSURE.toString())) return "pressure";
        if (radarType.equalsIgnoreCase(RadarKind.WAVES.toString())) return "waves";
        if (radarType.equalsIgnoreCase(RadarKind.CURRENTS.toString())) return "currents";
        return "wind";
    }

    /**
     * Returns the unit suffix for a kind name. Null context or radar, HUMIDITY and any
     * unrecognised name all give "".
     */
    public static String getUnit(Context context, String radar) {
        if (context == null || radar == null) return "";
        if (radar.equalsIgnoreCase(RadarKind.TEMPERATURE.toString())) {
            if (WeatherFormatter.isFahrenheit(context)) {
                return "°F";
            } else {
                return "°C";
            }
        } else if (radar.equalsIgnoreCase(RadarKind.WIND.toString())
                || radar.equalsIgnoreCase(RadarKind.CURRENTS.toString())) {
            // Wind and currents share the wind speed preference, which defaults to Kmh. A stored
            // value matching neither Mph nor Ms, compared case-insensitively, shows km/h.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        } else if (radar.equalsIgnoreCase(RadarKind.PRESSURE.toString())) {
            // The pressure preference defaults to mmHg; a stored value matching none of inHg, mmHg
            // or mbar shows hPa.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mBar";
            } else {
                return "hPa";
            }
        } else if (radar.equalsIgnoreCase(RadarKind.CLOUDS.toString())) {
            // Clouds read the wind speed preference rather than a cloud setting: only Mph switches
            // them to "in", and every other value gives "mm".
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (radar.equalsIgnoreCase(RadarKind.RAIN.toString())) {
            // Rain uses its own precipitation preference, defaulting to mm; only a
            // case-insensitive match with in gives inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else {
                return "mm";
            }
        } else if (radar.equalsIgnoreCase(RadarKind.WAVES.toString())) {
            // Waves also follow the wind speed preference: Mph gives feet and every other value
            // gives metres.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            } else {
                return "m";
            }
        } else return "";
    }

    /**
     * Builds a query fragment that starts with '&'. For example, TEMPERATURE with Fahrenheit gives
     * "&metric=F", and PRESSURE set to mbar gives "&metricPressure=mBar". It reads the same
     * preferences as getUnit, but wind and currents emit "ms" and "kmh" instead of "m/s" and
     * "km/h".
     */
    public static String getUrlUnitParams(Context context, String radar) {
        if (context == null || radar == null) return "";
        StringBuilder builder = new StringBuilder();
        // The '&' is added before any match, so a kind with no branch, such as HUMIDITY, returns
        // just "&".
        builder.append("&");

        // These are separate ifs rather than else-ifs, yet at most one can match because each kind
        // name differs.
        if (radar.equalsIgnoreCase(RadarKind.TEMPERATURE.toString())) {
            builder.append("metric=");
            if (WeatherFormatter.isFahrenheit(context)) {
                builder.append("F");
            } else {
                builder.append("C");
            }
        }

        if (radar.equalsIgnoreCase(RadarKind.WIND.toString()) || radar.equalsIgnoreCase(RadarKind.CURRENTS.toString())) {
            builder.append("metricWind=");
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                builder.append("mph");
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Ms.toString())) {
                builder.append("ms");
            } else {
                builder.append("kmh");
            }

        }
        if (radar.equalsIgnoreCase(RadarKind.PRESSURE.toString())) {
            builder.append("metricPressure=");
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.inHg.toString())) {
                builder.append("inHg");
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mmHg.toString())) {
                builder.append("mmHg");
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mbar.toString())) {
                builder.append("mBar");
            } else {
                builder.append("hPa");
            }
        }

        if (radar.equalsIgnoreCase(RadarKind.CLOUDS.toString())) {
            builder.append("metricClouds=");
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                builder.append("in");
            } else {
                builder.append("mm");
            }
        }

        if (radar.equalsIgnoreCase(RadarKind.RAIN.toString())) {
            builder.append("metricRain=");
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equalsIgnoreCase(Precipitation.in.toString())) {
                builder.append("in");
            } else {
                builder.append("mm");
            }
        }

        if (radar.equalsIgnoreCase(RadarKind.WAVES.toString())) {
            builder.append("metricWaves=");
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                builder.append("ft");
            } else {
                builder.append("m");
            }
        }
        // trim removes only surrounding whitespace, so the leading '&' stays in the result.
        return builder.toString().trim();
    }

    /**
     * Gives the display label for a kind name, using the same resources as buildRadarTypes except
     * WIND, which reads R.string.wind. Null inputs and unknown names give "".
     */
    public static String getLabel(Context context, String radarType) {
        if (context == null || radarType == null) return "";
        if (radarType.equals(RadarKind.WIND.toString()))
            return context.getString(R.string.wind).replaceAll("\\:", "");
        else if (radarType.equalsIgnoreCase(RadarKind.RAIN.toString()))
            return context.getString(R.string.lbl_rain_snow);
        else if (radarType.equalsIgnoreCase(RadarKind.TEMPERATURE.toString()))
            return context.getString(R.string.settings_temperature);
        else if (radarType.equalsIgnoreCase(RadarKind.CLOUDS.toString()))
            return context.getString(R.string.lbl_clouds);
        else if (radarType.equalsIgnoreCase(RadarKind.HUMIDITY.toString()))
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:", "");
        else if (radarType.equalsIgnoreCase(RadarKind.PRESSURE.toString()))
            return context.getString(R.string.lbl_pressure);
        else if (radarType.equalsIgnoreCase(RadarKind.WAVES.toString()))
            return context.getString(R.string.lbl_waves);
        else if (radarType.equalsIgnoreCase(RadarKind.CURRENTS.toString()))
            return context.getString(R.string.lbl_currents);
        else return "";
    }

    /**
     * Accepts only strings that begin with the Play Store or Windy https prefixes; the test is a
     * plain prefix match with no URL parsing.
     */
    public static boolean isAllowedUrl(String targetUrl) {
        if (targetUrl == null) return false;
        return targetUrl.startsWith("https://play.google.com") ||
                targetUrl.startsWith("https://www.windy.com");
    }

    // Play Store links are opened in the market app first, falling back to the original URL.
    public static boolean openUrl(Context context, String targetUrl) {
        if (isAllowedUrl(targetUrl) && context != null) {
            String link = targetUrl.contains("https://play.google.com/store/apps/details?id=") ?
                    targetUrl.replace("https://play.google.com/store/apps/details?id=",
                            "market://details?id=") : targetUrl;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work even when context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                intent.setData(Uri.parse(link));
                context.startActivity(intent);
            } catch (Exception e) {
                intent.setData(Uri.parse(targetUrl));
                context.startActivity(intent);
            }
            // Returns true once a launch has been attempted for an allowed URL; a disallowed URL
            // or a null context returns false without starting anything.
            return true;
        } else return false;
    }
}
