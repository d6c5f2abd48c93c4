/*
 * Walks AppWidgetsGuideActivity through its gallery and its step-by-step guide. The first test
 * opens the guide from a gallery card and pages through all four steps. It then checks that the
 * final button closes the guide and restores the title and menu. The second test opens the guide
 * twice from the menu, closing it with back each time, and then checks that the settings menu item
 * starts AppWidgetSettingActivity.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void galleryCardOpensTheGuideWhichPagesThroughAndCloses() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        RecyclerView gallery = activity.findViewById(R.id.rv_app_widgets);
        // The gallery lists 16 widget cards.
        assertEquals(16, gallery.getAdapter().getItemCount());
        // Under Robolectric a RecyclerView has no child views until it is measured and laid out.
        // The 1080×4000 bounds give it room to bind the first cards, so getChildAt can reach them.
        gallery.measure(0, 0);
        gallery.layout(0, 0, 1080, 4000);
        TextView firstLabel = gallery.getChildAt(0).findViewById(R.id.tv_widget_name);
        assertEquals("Widget [4x1]", firstLabel.getText().toString());

        // Any card should open the guide; the fourth one, at index 3, is used here.
        gallery.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.lbl_how_to_add_widget), activity.getSupportActionBar().getTitle());
        // While the guide is shown, the guide menu item is hidden so that the guide cannot be
        // opened again on top of itself.
        assertFalse(toolbar.getMenu().findItem(R.id.action_widget_guide).isVisible());
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        TextView next = activity.findViewById(R.id.tv_next_guide);
        // The pager has four pages. Starting at page 0, three clicks on "next" move through pages
        // 1, 2 and 3.
        assertEquals(4, pager.getAdapter().getCount());
        // Before each click, the button shows the "next" label; only on the last page does it
        // change.
        for (int page = 1; page < 4; page++) {
            assertEquals(activity.getString(R.string.lbl_next), next.getText().toString());
            activity.findViewById(R.id.ll_next_page).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
        }
        // On page 3 the label becomes "ok got it", and clicking it closes the guide instead of
        // paging.
        assertEquals(activity.getString(R.string.lbl_ok_got_it), next.getText().toString());
        activity.findViewById(R.id.ll_next_page).performClick();
        ShadowLooper.idleMainLooper();

        // Closing the guide pops its fragment and restores the gallery's title and the guide menu
        // item. The activity itself stays open.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(activity.getString(R.string.lbl_app_widgets), activity.getSupportActionBar().getTitle());
        assertTrue(toolbar.getMenu().findItem(R.id.action_widget_guide).isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void menuReopensTheGuideAfterBackAndOpensTheWidgetSettings() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The guide is opened twice to show that it can be reopened after back has closed it.
        for (int round = 0; round < 2; round++) {
            activity.onOptionsItemSelected(menu.findItem(R.id.action_widget_guide));
            ShadowLooper.idleMainLooper();
            TextView step = activity.findViewById(R.id.tv_step_description);
            assertEquals(activity.getString(R.string.lbl_guide_app_widgets_step_0), step.getText().toString());
            assertTrue(step.isShown());
            // Back pops the guide fragment and leaves the activity at the gallery with an empty
            // back stack.
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertTrue(menu.findItem(R.id.action_widget_guide).isVisible());
        }
        // The settings item starts AppWidgetSettingActivity, which is read from the shadow's queue
        // of started activities.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_widget_settings));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetSettingActivity.class.getName(), started.getComponent().getClassName());
    }
}
