/*
 * Base activity for the radar screens. It wraps its base context through ApiKeyProvider, hides the
 * soft keyboard when a tap ends outside a focused EditText, forwards activity results to its
 * fragments, and creates a loading dialog in onCreate. onCreate registers the activity with
 * TimeTickRegistry and ScreenStateRegistry, and onDestroy unregisters it, so those calls must stay
 * paired. BaseRadarWidget calls onReady when it is built with this activity as its context.
 */
package com.weather.forecast.weatherchannel.radar.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.weather.registry.ScreenStateRegistry;
import com.weather.forecast.weatherchannel.weather.registry.TimeTickRegistry;
import com.weather.forecast.weatherchannel.weather.observers.banner.BannerListener;
import com.weather.forecast.weatherchannel.weather.observers.home.HomeListener;

import java.util.List;

public abstract class BaseRadarActivity extends AppCompatActivity implements MvpView, BannerListener, HomeListener {

    private ProgressDialog progressDialog;
    private MaterialDialog loadingDialog;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ApiKeyProvider.wrapContext(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context the activity uses is built on the wrapped base, so the wrapping must
        // happen here, before any resources are read.
        super.attachBaseContext(ApiKeyProvider.wrapContext(newBase));
    }

    // Hides the soft keyboard when a touch ends outside the focused EditText.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before dispatch so the check only runs when an EditText already held focus
        // as the touch arrived and some view still holds it afterwards.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrCoords[] = new int[2];
            w.getLocationOnScreen(scrCoords);
            // Maps the raw screen point into the focused view's parent coordinates so it can be
            // compared with getLeft/getRight. For example, raw x 500, left 20 and screen x 120
            // give 500 + 20 - 120 = 400.
            float x = ev.getRawX() + w.getLeft() - scrCoords[0];
            float y = ev.getRawY() + w.getTop() - scrCoords[1];

            // Only a finished tap (ACTION_UP) that lands outside the view's bounds hides the
            // keyboard, so drags and taps inside the field keep it open.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                // Any exception from the input method service or the window focus lookup is
                // swallowed, so the dispatch result is still returned.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLoadingDialog();
        TimeTickRegistry.register(this);
        ScreenStateRegistry.register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to each fragment the support manager holds before the framework call;
        // null entries in the list are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f != null) f.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initLoadingDialog() {
        loadingDialog = WeatherFormatter.createLoadingDialog(this);
    }

    /**
     * The MvpView loading hooks are empty here, so calls to them do nothing unless a subclass
     * overrides them.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Dismisses only when a dialog exists and is currently showing, so calling this twice is
     * harmless.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    public Context getActivityContext() {
        return this;
    }

    /**
     * Any exception thrown by dismiss is swallowed, so teardown in onDestroy continues past it.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        hideProgressDialog();
        dismissLoadingDialog();

        // Dropping the references after dismissal stops the dialogs from keeping the destroyed
        // activity reachable through their context.
        loadingDialog = null;
        progressDialog = null;

        // Leaves both registries that onCreate joined, and does so before super.onDestroy.
        TimeTickRegistry.unregister(this);
        ScreenStateRegistry.unregister(this);
        super.onDestroy();
    }

    /**
     * Empty hook that BaseRadarWidget calls from its constructor when it is built with this
     * activity as its context.
     */
    public void onReady() {

    }
}
