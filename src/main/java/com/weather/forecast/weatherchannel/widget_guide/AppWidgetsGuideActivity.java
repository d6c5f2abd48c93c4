/*
 * Shows a two-column grid of sixteen widget preview cards. A card click or the guide menu item
 * lays a step-by-step guide fragment over the grid. The activity keeps the options menu it
 * inflated, so showWidgetGuide can hide the guide item and onBackPressed can show it again, while
 * the toolbar title switches between the guide title and the widgets title. A dark background
 * image is shown or hidden from a stored boolean, and a banner is requested on every resume while
 * the feature flag is on. The settings menu item starts AppWidgetSettingActivity.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.AppConfig;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.FragmentNavigator;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.WidgetUtils.ads.AdHelper;
import com.weather.forecast.weatherchannel.weather.ForecastType;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.CardClickListener {
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;
    /**
     * Set once in onCreate to this activity and used as the Context for preferences, the adapter
     * and the settings intent.
     */
    private Context context;
    private AppWidgetPreviewAdapter adapter;
    /**
     * Backing list for the grid adapter; loadWidgetPreviews fills it before setupRecyclerView
     * passes it to the adapter.
     */
    private List<GuideStep> widgetPreviews = new ArrayList<>();
    /**
     * Null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, because binding looks up the annotated view ids
        // inside it.
        setContentView(R.layout.activity_weather_widget);
        context = AppWidgetsGuideActivity.this;
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Preview data is loaded first so the adapter is built over the full list.
        loadWidgetPreviews();
        setupRecyclerView();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // Defaults to false, so with no stored value the dark image stays gone.
        boolean isDarkBackground = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isDarkBackground) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base is wrapped here, before onCreate, so every later use of this activity as a
        // Context reads through the wrapped base.
        super.attachBaseContext(ApiKeyProvider.wrapContext(base));
    }

    public void setupRecyclerView() {
        adapter = new AppWidgetPreviewAdapter(context, widgetPreviews, this);
        // Two columns, so the sixteen previews fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(adapter);
    }

    private void loadWidgetPreviews() {
        // Clearing first keeps a repeat call from doubling the list to 32 cards.
        widgetPreviews.clear();
        String normalWidget = getString(R.string.lbl_widget);
        String transparentWidget = getString(R.string.lbl_transparent_widget);
        // Each card title is a label plus its size, such as the normal label followed by " [4x2]".
        // The first eight cards use the normal label for 4x1 through 5x4, and the last eight use
        // the transparent label in the same order.
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_4x1, normalWidget + " [4x1]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_4x2, normalWidget + " [4x2]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_4x3, normalWidget + " [4x3]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_4x4, normalWidget + " [4x4]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_5x1, normalWidget + " [5x1]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_5x2, normalWidget + " [5x2]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_5x3, normalWidget + " [5x3]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.widget_preview_5x4, normalWidget + " [5x4]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_4x1, transparentWidget + " [4x1]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_4x2, transparentWidget + " [4x2]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_4x3, transparentWidget + " [4x3]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_4x4, transparentWidget + " [4x4]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_5x1, transparentWidget + " [5x1]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_5x2, transparentWidget + " [5x2]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_5x3, transparentWidget + " [5x3]",
                WeatherFormatter.getPreviewState()));
        widgetPreviews.add(new GuideStep(R.drawable.preview_transparent_widget_5x4, transparentWidget + " [5x4]",
                WeatherFormatter.getPreviewState()));
    }

    public synchronized void showWidgetGuide() {
        // The back stack is cleared before the guide is added, so at most one guide sits on it and
        // a single back press returns to the grid.
        FragmentNavigator.clearBackStack(getSupportFragmentManager());
        FragmentNavigator.addFragment(AppWidgetsGuideFragment.newInstance(), true, "AppWidgetsGuideFragment",
                getSupportFragmentManager(), R.id.fragment_container);
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        if (menu != null) {
            // The guide item stays hidden while the guide shows; onBackPressed makes it visible
            // again.
            menu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    private void loadAds() {
        // Called from onResume, so a banner is requested again each time the activity returns to
        // the foreground, but only while the flag is on.
        if (AppConfig.featureOn) {
            AdHelper.showBannerIn(frAdsContainer, ForecastType.bannerId);
        }
    }

    @Override
    public void onCardClick() {
        // Every card opens the same guide; which card was tapped is not used.
        showWidgetGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Kept so showWidgetGuide and onBackPressed can toggle the guide item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;
        } else if (id == R.id.action_widget_settings) {
            Intent intent = new Intent(context, AppWidgetSettingActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // A non-empty back stack means the guide is showing, so the title and menu item are
        // restored before super pops it. With an empty stack, super finishes the activity.
        if (backStackEntryCount > 0) {
            if (menu != null) {
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back logic, so the title and menu item are restored the same
        // way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
