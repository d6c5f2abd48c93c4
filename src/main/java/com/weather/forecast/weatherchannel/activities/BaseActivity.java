/*
 * Shared base for the app's activities. It wraps the base context through ApiKeyProvider, keeps a
 * static pointer to the latest created or resumed instance, and stays registered with
 * TimeTickRegistry from onCreate until onDestroy. A touch that ends outside a focused EditText
 * hides the soft keyboard. The back key goes through finishActivity, whose flag lets finish run
 * only once until onStop clears the flag. The request, Volley error and home callbacks are empty
 * hooks that subclasses override.
 */
package com.weather.forecast.weatherchannel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.weather.forecast.weatherchannel.request.RequestListener;
import com.weather.forecast.weatherchannel.request.RequestType;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.weather.home.HomeWatcher;
import com.weather.forecast.weatherchannel.weather.registry.TimeTickRegistry;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements Response.ErrorListener, RequestListener, HomeWatcher.HomeListener {
    /**
     * Set by finishActivity so that repeated back presses call finish only once. onStop resets it
     * to false.
     */
    private boolean finishCalled = false;
    /**
     * Static reference to the most recently created or resumed activity. It is cleared when that
     * activity is destroyed.
     */
    private static BaseActivity currentInstance;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The returned context is not used here; only attachBaseContext installs a wrapped
        // context.
        ApiKeyProvider.wrapContext(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ApiKeyProvider.wrapContext(base));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean dispatchResult = false;
        try {
            View view = this.getCurrentFocus();
            // Focus is read before dispatch, so the keyboard check applies only when an EditText
            // had focus when the touch began and some view still holds it afterwards.
            dispatchResult = super.dispatchTouchEvent(event);

            // x and y turn the raw screen point into the same parent coordinates that the view's
            // left, right, top and bottom use. Example: a view at screen x 100 with left 20 and
            // right 220, touched at raw x 350, gives x = 350 + 20 - 100 = 270. That is at least
            // 220, so an ACTION_UP there hides the keyboard.
            if (view instanceof EditText && this.getCurrentFocus() != null) {
                View w = this.getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                float x = event.getRawX() + w.getLeft() - scrcoords[0];
                float y = event.getRawY() + w.getTop() - scrcoords[1];

                // Hide the keyboard when a touch ends outside the focused text field.
                if (event.getAction() == MotionEvent.ACTION_UP
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {
                    // If the input service or the focused window is missing, the exception is
                    // swallowed and the dispatch result already computed is still returned.
                    try {
                        InputMethodManager imm = (InputMethodManager) this
                                .getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                                .getWindowToken(), 0);
                    } catch (Exception e) {

                    }
                }
            }
            return dispatchResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only if something above threw. The event is then handed to the framework's
        // dispatch and that result is returned.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onHomePressed() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        currentInstance = this;
        // Paired with the unregister call in onDestroy, so each instance stays registered for its
        // whole lifetime.
        TimeTickRegistry.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentInstance = this;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Results go to every non-null fragment before the activity's own handling. A null
            // list or an exception from a fragment is swallowed, so super still runs.
            List<android.support.v4.app.Fragment> list = this.getSupportFragmentManager().getFragments();
            for (android.support.v4.app.Fragment fragment : list) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (final Exception ignored) {
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the flag lets finishActivity work again if the activity is shown and closed
        // later.
        finishCalled = false;
    }

    @Override
    protected void onDestroy() {
        // Only the instance that still holds the pointer clears it, so a newer instance that was
        // created or resumed in between stays current.
        if (currentInstance == this) currentInstance = null;
        TimeTickRegistry.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the activity through finishActivity instead of the superclass key
                // handling. Every other key goes to the superclass.
                finishActivity();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public Context getContext() {
        return this;
    }

    public static BaseActivity getCurrentInstance() {
        return currentInstance;
    }

    /**
     * Synchronized together with the flag check, so a burst of back presses finishes the activity
     * once until onStop resets the flag.
     */
    protected synchronized void finishActivity() {
        if (finishCalled) {
            return;
        }
        finishCalled = true;
        super.finish();
    }

    @Override
    public void onFailure(RequestType requestType, int statusCode, String message) {

    }

    @Override
    public void onSuccess(RequestType requestType, String response, String message) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
