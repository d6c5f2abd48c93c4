/*
 * Checks that the chosen app language starts as "auto" and otherwise follows the device locale.
 * Once set, the language applies to the application context itself and to translated weather
 * summaries.
 */
package com.weather.forecast.weatherchannel.WidgetUtils;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ApiKeyProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @Config(qualifiers = "en-rUS")
    public void chosenLanguageWrapsResources() {
        assertEquals("auto", ApiKeyProvider.getLanguage(context));
        assertEquals("en-US", ApiKeyProvider.getAppLanguage(context));
        // After this call the same context, not a new wrapper, must report "vi", so the setting
        // has to act on the context that is passed in; a region such as "pt-BR" is kept whole.
        ApiKeyProvider.setLanguage(context, "vi");
        assertSame(context, ApiKeyProvider.wrapContext(context));
        assertEquals("vi", ApiKeyProvider.getAppLanguage(context));
        assertEquals("Mưa", WeatherFormatter.getSummaryText("Rain", context));
        ApiKeyProvider.setLanguage(context, "pt-BR");
        assertEquals("pt-BR", ApiKeyProvider.getAppLanguage(context));
    }
}
