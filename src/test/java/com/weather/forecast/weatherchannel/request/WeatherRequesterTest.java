/*
 * Checks WeatherRequester against the server StandInRule runs. Forecasts are parsed with
 * WeatherFormatter and checked for shape and plausible values. Several requests must fail at once
 * with -101: recent throttled ones, a duplicate while one is in flight, and an out-of-range
 * latitude. Requests must work again once the server is back, and the hourly call must return data
 * for a single day. The listener puts each payload or failure into results and the type plus
 * message into tags.
 */
package com.weather.forecast.weatherchannel.request;

import android.content.Context;

import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.models.weather.WeatherEntity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;
import standin.StandInServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeatherRequesterTest {
    @Rule
    public StandInRule relay = new StandInRule();
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    /**
     * onSuccess also records type and message in tags, which the hourly test uses to check the
     * request type and the time sent.
     */
    private final WeatherRequester requester = new WeatherRequester(new RequestListener() {
        @Override
        public void onSuccess(RequestType type, String data, String messages) {
            results.add(data);
            tags.add(type + " " + messages);
        }

        @Override
        public void onFailure(RequestType type, int errorCode, String messages) {
            results.add("failure " + errorCode);
        }
    });

    /**
     * Passing -1L as the last-update time means there is no earlier fetch, so no throttling
     * applies; results is cleared so get(0) is this call's answer.
     */
    private String forecast(double lat, double lng) throws InterruptedException {
        results.clear();
        requester.getWeatherData(context, lat, lng, -1L);
        StandInRule.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void twoCitiesGetTwoPlausibleForecasts() throws Exception {
        WeatherEntity hanoi = WeatherFormatter.parseWeather(forecast(21.03, 105.85));
        WeatherEntity london = WeatherFormatter.parseWeather(forecast(51.51, -0.13));
        // Hanoi is expected in the Etc/GMT-7 zone, with 8 daily entries; London with 49 hourly
        // entries.
        assertEquals("Etc/GMT-7", hanoi.getTimezone());
        assertEquals(8, hanoi.getDaily().getData().size());
        assertEquals(49, london.getHourly().getData().size());
        // The current temperatures of the two cities must differ by more than 0.01, so one answer
        // cannot simply have been reused for both.
        assertNotEquals(hanoi.getCurrently().getTemperature(), london.getCurrently().getTemperature(), 0.01);
        for (WeatherEntity weather : asList(hanoi, london)) {
            assertTrue(weather.getDaily().getData().get(0).getTemperatureMin() > -40);
            assertTrue(weather.getDaily().getData().get(0).getTemperatureMax() < 120);
        }
    }

    @Test
    public void throttledBusyAndMalformedRequestsFail() throws Exception {
        // A fetch 14 minutes ago and a throttled fetch 29 minutes ago are both refused at once;
        // both failures are already in results without any await.
        requester.getWeatherData(context, 21.03, 105.85, System.currentTimeMillis() - 14 * 60000L);
        requester.getWeatherDataThrottled(context, 21.03, 105.85, System.currentTimeMillis() - 29 * 60000L);
        assertEquals(asList("failure -101", "failure -101"), results);
        results.clear();
        // The second identical call arrives while the first is still running, so it fails
        // immediately, and the first later succeeds with hourly data.
        requester.getWeatherData(context, 21.03, 105.85, -1L);
        requester.getWeatherData(context, 21.03, 105.85, -1L);
        assertEquals(asList("failure -101"), results);
        StandInRule.await(() -> results.size() == 2);
        assertTrue(results.get(1).contains("hourly"));
        // A latitude of 100 is outside -90 to 90 and must fail.
        assertEquals("failure -101", forecast(100, 105.85));
    }

    @Test
    public void requestsAgainAfterTheRelayWasDown() throws Exception {
        relay.server.stop();
        assertEquals("failure -101", forecast(21.03, 105.85));
        // Port 0 starts the new server on any free port, and the property points requests at its
        // url().
        StandInServer again = StandInServer.start(0);
        System.setProperty("weather.standin", again.url());
        try {
            assertTrue(forecast(21.03, 105.85).contains("timezone"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            again.stop();
        }
    }

    @Test
    public void hourlyDataForADay() throws Exception {
        // The time is in seconds; the tags entry must carry it unchanged, and the reply must have
        // 24 hourly entries starting at it.
        long time = 1700000000L;
        requester.getHourlyWeatherData(context, 35.68, 139.65, time);
        StandInRule.await(() -> !results.isEmpty());
        WeatherEntity day = WeatherFormatter.parseWeather(results.get(0));
        assertEquals("WEATHER_REQUEST_HOURLY " + time, tags.get(0));
        assertEquals(24, day.getHourly().getData().size());
        assertEquals(time, day.getCurrently().getTime());
    }
}
