/*
 * Drives RadarActivity under Robolectric and checks the URLs it loads into its WebView. It also
 * covers how a layer report sent through the JavaScript interface named "Android" fills the
 * overlay menu, how picking an overlay changes the page, and how back and touch handling behave. A
 * WebView shadow records every loadUrl call in a static list, and the tests read it with last() or
 * by index after clearing it. Before each test a Hanoi address at 21.03, 105.85 is saved as the
 * current address, and the StandInRule server's url() is the prefix of the expected radar page
 * URL.
 */
package com.weather.forecast.weatherchannel.radar;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.MainActivity;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.Location.Geometry;
import com.weather.forecast.weatherchannel.models.Location.Location;
import com.weather.forecast.weatherchannel.models.WindSpeed;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import standin.StandInRule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarActivityTest.RecordingWebView.class)
public class RadarActivityTest {
    /**
     * Sent as the ADDRESS_NAME extra and saved as the formatted address, so the address label can
     * be compared against one constant.
     */
    private static final String HANOI = "Hanoi, Vietnam";
    private final Context context = RuntimeEnvironment.getApplication();

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        static final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void currentAddress() {
        // Without this clear, URLs from an earlier test would stay in the list and last() or
        // get(0) could return them.
        RecordingWebView.urls.clear();
        Address address = new Address();
        address.setFormatted_address(HANOI);
        address.setGeometry(new Geometry(new Location(21.03, 105.85)));
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
        // Marks the saved address as the current location, which is where the expected lat and lng
        // in the radar URL come from.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, context);
    }

    private RadarActivity open() {
        Intent intent = new Intent(context, RadarActivity.class).putExtra("ADDRESS_NAME", HANOI);
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    /**
     * Throws if nothing was loaded, so a call before any page load fails the test instead of
     * returning null.
     */
    private static String last() {
        return RecordingWebView.urls.get(RecordingWebView.urls.size() - 1);
    }

    @Rule
    public StandInRule standIn = new StandInRule();

    @Test
    public void drawerOpensRadarPageForAddressOverlayAndUnit() {
        // With the wind unit set to mph, the expected URL carries metricWind=mph.
        SharedPreference.setString(context, "WIND_SPEED_UNIT", WindSpeed.Mph.toString());
        PreferenceHelper.saveStringSPR("KEY_REMEMBER", "true", context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the drawer's radar item only queues an activity start; idling the looper lets
        // it run, and the started Intent is then used to build the real RadarActivity.
        main.findViewById(R.id.llWeatherRadar).performClick();
        ShadowLooper.idleMainLooper();
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // The first overlay is wind, and the coordinates are the saved current address, not
        // geocoded from the name.
        assertEquals(standIn.server.url() + "/en/apiv2/weather.php?lat=21.03&lng=105.85&overlay=wind"
                + "&metricWind=mph&application_id=com.weather.forecast.weatherchannel", last());
        assertEquals(HANOI, activity.tvAddressRadar.getText().toString());
        // The drop-down menu stays hidden until a layer report arrives.
        assertEquals(View.GONE, activity.btnDropMenuRadar.getVisibility());
    }

    @Test
    public void layerReportFillsMenuAndChoiceDrivesPage() {
        RadarActivity activity = open();
        // Fetches the bridge object the activity registered on its WebView, so the test can call
        // it just as the page script would.
        LayerBridge bridge = (LayerBridge) shadowOf(activity.webViewRadar).getJavascriptInterface("Android");
        // Three layouts in the report become three adapter rows; the callback posts to the main
        // thread, hence the looper idle before the visibility check.
        bridge.returnAndroid("{\"layouts\":[{\"name\":\"wind\"},{\"name\":\"temp\"},{\"name\":\"rh\"}]}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.btnDropMenuRadar.getVisibility());

        activity.ivDropMenu.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.frDropMenuRadar.findViewById(R.id.rv_radar_types);
        // RecyclerView only creates view holders after measure and layout; without them
        // findViewHolderForAdapterPosition below would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 2000);
        assertEquals(3, list.getAdapter().getItemCount());

        // Cleared so that index 0 is the first URL caused by the row click.
        RecordingWebView.urls.clear();
        // Position 1 is the "temp" layout; the test expects the label "Temperature", the stored
        // radar type TEMPERATURE, the menu closed, then a store.set call followed by a setMetric
        // call for °C.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Temperature", activity.tvTypeRadar.getText().toString());
        assertEquals(View.GONE, activity.frDropMenuRadar.getVisibility());
        assertEquals("javascript:W.store.set('overlay', 'temp')", RecordingWebView.urls.get(0));
        assertEquals("javascript:W.overlays.temp.setMetric('°C')", last());
        assertEquals("TEMPERATURE", PreferenceHelper.getRadarType(context));

        RecordingWebView.urls.clear();
        activity.btnRadarReload.performClick();
        ShadowLooper.idleMainLooper();
        // Reload recenters the map on the saved coordinates, and that is the first URL loaded
        // after the click.
        assertEquals("javascript:W.maps.setView([21.03,105.85])", RecordingWebView.urls.get(0));
    }

    @Test
    public void emptyLayerReportKeepsControlsHidden() {
        RadarActivity activity = open();
        // A bridge built directly with unparsable text checks that a bad report leaves both the
        // menu and reload buttons hidden.
        new LayerBridge(activity, activity).returnAndroid("not json");
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.btnDropMenuRadar.getVisibility());
        assertEquals(View.GONE, activity.btnRadarReload.getVisibility());
    }

    @Test
    public void aTapThatLeavesNoFocusAfterATextFieldIsHandled() {
        RadarActivity activity = open();
        // A new EditText is added on top of the content so a tap at 10,10 reaches it.
        EditText field = new EditText(activity);
        activity.addContentView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        ShadowLooper.idleMainLooper();
        field.requestFocus();
        // Robolectric keeps the activity's current focus itself, so the tap updates it too.
        shadowOf(activity).setCurrentFocus(field);
        // Consumes every touch event, and on ACTION_UP clears focus both on the view and in the
        // shadow, so focus is gone by the time the activity finishes handling the tap.
        field.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.clearFocus();
                shadowOf(activity).setCurrentFocus(null);
            }
            return true;
        });

        // Both dispatches must report the events as handled, and afterwards the activity must
        // report no focused view.
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0)));
        assertNull(activity.getCurrentFocus());
    }

    @Test
    public void backClosesScreen() {
        RadarActivity activity = open();
        // Back goes through a posted action, so the looper is idled before checking isFinishing.
        activity.btnBackRadar.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
