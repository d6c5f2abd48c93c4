/*
 * Part of the stand-in server (see StandInServer): a forecast in the shape of the relay's upstream forecast
 * API (units "us": degrees F, mph, inches), computed from latitude, season, local solar hour and a repeatable
 * per-place, per-day variation.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Forecast {

    static String build(double lat, double lng, long time, boolean timeMachine) {
        // Time zone comes only from longitude rounded to whole hours (lng 105.8542 gives offset 7,
        // "Etc/GMT-7"), whereas the real forecast API names the place's own zone and its offset
        // follows daylight saving.
        int offset = (int) Math.round(lng / 15);
        long midnight = Math.floorDiv(time + offset * 3600L, 86400L) * 86400L - offset * 3600L;
        List<Object> hours = new ArrayList<>();
        long first = timeMachine ? midnight : time - Math.floorMod(time, 3600L);
        for (int i = 0; i < (timeMachine ? 24 : 49); i++) hours.add(point(lat, lng, first + i * 3600L));
        List<Object> days = new ArrayList<>();
        for (int i = 0; i < (timeMachine ? 1 : 8); i++) days.add(day(lat, lng, midnight + i * 86400L, offset));
        Map<String, Object> now = point(lat, lng, time);
        Map<String, Object> today = (Map<String, Object>) days.get(0);
        return StandInServer.json(StandInServer.map("latitude", lat, "longitude", lng,
                "timezone", offset == 0 ? "Etc/GMT" : "Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset),
                "offset", offset, "currently", now,
                "hourly", StandInServer.map("summary", now.get("summary"), "icon", now.get("icon"), "data", hours),
                "daily", StandInServer.map("summary", today.get("summary"), "icon", today.get("icon"), "data", days),
                "flags", StandInServer.map("units", "us")));
    }

    static Map<String, Object> point(double lat, double lng, long t) {
        double solarHour = Math.floorMod(t, 86400L) / 3600.0 + lng / 15;
        long day = Math.floorDiv(t + Math.round(lng / 15) * 3600L, 86400L);
        double cloud = noise(lat, lng, day, 1);
        double c = 27 - 0.006 * lat * lat
                + 0.2 * Math.abs(lat) * Math.signum(lat) * Math.cos(2 * Math.PI * (dayOfYear(t) - 200) / 365.2422)
                + 4 * Math.cos(2 * Math.PI * (solarHour - 15) / 24) + (noise(lat, lng, day, 2) - 0.5) * 6 - cloud * 2;
        double temperature = round(c * 9 / 5 + 32);
        double humidity = round(0.45 + 0.5 * cloud);
        double precipProbability = round(Math.max(0, cloud - 0.55) * 2);
        double windSpeed = round(3 + 12 * noise(lat, lng, day, 3));
        boolean daylight = Math.cos(2 * Math.PI * (solarHour - 12) / 24) > 0;
        String icon = precipProbability >= 0.5 ? (temperature <= 32 ? "snow" : "rain")
                : cloud >= 0.75 ? "cloudy" : cloud >= 0.4 ? (daylight ? "partly-cloudy-day" : "partly-cloudy-night")
                : daylight ? "clear-day" : "clear-night";
        Map<String, Object> p = StandInServer.map("time", t, "summary", summary(icon, precipProbability), "icon", icon,
                "temperature", temperature,
                "apparentTemperature", round(temperature < 50 ? temperature - 0.3 * (windSpeed - 3) : temperature + (humidity - 0.5) * 8),
                "dewPoint", round((c - (100 - humidity * 100) / 5) * 9 / 5 + 32), "humidity", humidity,
                "pressure", round(1013 + (0.5 - cloud) * 20), "windSpeed", windSpeed,
                "windBearing", Math.round(360 * noise(lat, lng, day, 4)), "cloudCover", round(cloud),
                "uvIndex", daylight ? Math.round(10 * Math.cos(Math.toRadians(lat)) * (1 - 0.6 * cloud) * Math.cos(2 * Math.PI * (solarHour - 12) / 24)) : 0,
                "precipProbability", precipProbability, "precipIntensity", round(precipProbability * 0.1),
                "ozone", round(280 + 40 * noise(lat, lng, day, 5)));
        if (precipProbability > 0) p.put("precipType", temperature <= 32 ? "snow" : "rain");
        return p;
    }

    private static Map<String, Object> day(double lat, double lng, long midnight, int offset) {
        long solarNoon = midnight + offset * 3600L + Math.round((12 - lng / 15) * 3600);
        Map<String, Object> noon = point(lat, lng, solarNoon);
        Map<String, Object> warmest = point(lat, lng, solarNoon + 3 * 3600L);
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear(midnight)) / 365);
        double cosH = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(declination)));
        long halfDay = Math.round(Math.toDegrees(Math.acos(cosH)) / 15 * 3600);
        String icon = ((String) noon.get("icon")).replace("-night", "-day");
        Map<String, Object> d = StandInServer.map("time", midnight,
                "summary", summary(icon, (Double) noon.get("precipProbability")) + " throughout the day.", "icon", icon,
                "sunriseTime", solarNoon - halfDay, "sunsetTime", solarNoon + halfDay,
                "moonPhase", round(((midnight - 947182440L) / 86400.0 / 29.530588853) % 1),
                "temperatureMin", point(lat, lng, solarNoon - 9 * 3600L).get("temperature"),
                "temperatureMax", warmest.get("temperature"),
                "apparentTemperatureMax", warmest.get("apparentTemperature"));
        for (String key : new String[]{"dewPoint", "humidity", "pressure", "windSpeed", "windBearing", "cloudCover",
                "uvIndex", "precipProbability", "precipIntensity", "precipType", "ozone"}) {
            if (noon.containsKey(key)) d.put(key, noon.get(key));
        }
        return d;
    }

    private static String summary(String icon, double precipProbability) {
        switch (icon) {
            case "rain":
                return precipProbability < 0.7 ? "Light Rain" : "Rain";
            case "snow":
                return precipProbability < 0.7 ? "Light Snow" : "Snow";
            case "cloudy":
                return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return "Partly Cloudy";
            default:
                return "Clear";
        }
    }

    private static double dayOfYear(long t) {
        return (t / 86400.0 - 10957) % 365.2422;
    }

    private static double noise(double lat, double lng, long day, int salt) {
        double x = Math.sin(lat * 12.9898 + lng * 78.233 + day * 0.731 + salt * 19.19) * 43758.5453;
        return x - Math.floor(x);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
