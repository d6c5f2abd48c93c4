/*
 * Shows a weather radar page in a WebView and steers it by running JavaScript against the page's
 * global W object. On create it reads the saved radar type and the address name, lets the
 * presenter resolve the address (which stores the coordinates through moveRadarTo), then builds
 * the first page URL from those coordinates and that type. The page reports its layers back
 * through LayerBridge, which reveals the type menu. Picking a type, pressing reload and the
 * one-time reapply after the first load all end in moveRadarTo, which sends position, overlay and
 * unit. A Handler carries the 90-second loading timeout and the delayed reapply steps.
 */
package com.weather.forecast.weatherchannel.radar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.AppSettings;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.radar.base.BaseRadarActivity;
import com.weather.forecast.weatherchannel.radar.menu.RadarOverlayMenu;
import com.weather.forecast.weatherchannel.radar.util.RadarUtils;
import com.weather.forecast.weatherchannel.request.UrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RadarActivity extends BaseRadarActivity implements LayersListener, RadarView {
    @BindView(R.id.btn_back_radar)
    LinearLayout btnBackRadar;

    @BindView(R.id.tv_address_radar)
    TextView tvAddressRadar;

    @BindView(R.id.tv_type_radar)
    TextView tvTypeRadar;

    @BindView(R.id.iv_drop_menu)
    ImageView ivDropMenu;

    @BindView(R.id.iv_close_radar)
    ImageView ivCloseRadar;

    @BindView(R.id.btn_drop_menu_radar)
    LinearLayout btnDropMenuRadar;

    @BindView(R.id.view_title_radar)
    LinearLayout viewTitleRadar;

    @BindView(R.id.web_view_radar)
    WebView webViewRadar;

    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    @BindView(R.id.tv_progress)
    TextView tvProgress;

    @BindView(R.id.rl_progress)
    RelativeLayout rlProgress;

    @BindView(R.id.btn_radar_reload)
    ImageView btnRadarReload;

    @BindView(R.id.btn_radar_gift)
    ImageView btnRadarGift;

    @BindView(R.id.fr_drop_menu_radar)
    FrameLayout frDropMenuRadar;

    @BindView(R.id.rl_content_radar)
    RelativeLayout rlContentRadar;

    private RadarPresenter presenter;
    private RadarOverlayMenu overlayMenu;

    private Context activityContext;

    private String addressName;

    /**
     * True while the overlay menu is shown; toggleDropMenu flips it and onRadarTypeSelected clears
     * it.
     */
    private boolean menuOpen = false;
    /**
     * Set on the first finished page load so the delayed reapply runs once, not after every later
     * load.
     */
    private boolean reloadScheduled = false;

    /**
     * Last position passed to moveRadarTo; starts at 0,0 and is what the first URL and the reload
     * button use.
     */
    private double latitude = 0, longitude = 0;

    /**
     * Created lazily on first use; carries the timeout and reapply tasks and is emptied in
     * onDestroy.
     */
    private Handler handler;

    /**
     * Current overlay key; replaced by the saved preference in onCreate and by each menu choice.
     */
    private String radarType = RadarUtils.defaultRadarType;
    /**
     * Names offered by the overlay menu, seeded with the built-in keys until the page reports its
     * own list.
     */
    private List<String> layers = new ArrayList<>(Arrays.asList(RadarUtils.radarTypeKeys));

    /**
     * Posted 90 seconds after a page starts; if no finish has cancelled it by then, loading is
     * stopped and the progress overlay dropped.
     */
    Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            if (webViewRadar != null) {
                webViewRadar.stopLoading();
                rlProgress.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        ButterKnife.bind(this);
        activityContext = this;
        // Must be read before initRadarWebView, which puts this type into the first page URL.
        radarType = PreferenceHelper.getRadarType(activityContext);

        readAddressFromIntent();

        presenter = new RadarPresenter(activityContext, addressName);
        presenter.attachView(this);

        // start() runs before initRadarWebView so moveRadarTo has already stored the address
        // coordinates that the first URL uses; without an address both stay 0.
        presenter.start();
        initRadarWebView();

        tvTypeRadar.setText(RadarUtils.getLabel(activityContext, radarType));
    }

    /**
     * Leaves addressName null when the extra is absent; the presenter looks the address up by this
     * name.
     */
    private void readAddressFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ADDRESS_NAME")) {
                addressName = getIntent().getStringExtra("ADDRESS_NAME");
            }
        }
    }

    @OnClick(R.id.btn_back_radar)
    void onBack() {
        onBackPressed();
    }

    @OnClick(R.id.btn_radar_reload)
    void onReload() {
        // Re-sends the stored position and, through moveRadarTo, the current overlay and its unit;
        // the page itself is not reloaded.
        moveRadarTo(latitude, longitude);
    }

    @OnClick({R.id.iv_drop_menu, R.id.iv_close_radar})
    void onShowMenuRadarOverlayType() {
        toggleDropMenu();
    }

    private void toggleDropMenu() {
        // Opening needs a network connection but closing does not; a refused open leaves menuOpen
        // unchanged.
        if (!menuOpen && !UtilsLib.isNetworkConnect(activityContext)) {
            UtilsLib.showToast(activityContext, activityContext.getString(R.string.network_not_found));
            return;
        }
        menuOpen = !menuOpen;
        if (menuOpen) {
            showDropMenu();
        } else {
            hideDropMenu();
        }
    }

    private void showDropMenu() {
        frDropMenuRadar.setVisibility(View.VISIBLE);
        ivCloseRadar.setVisibility(View.VISIBLE);
        ivDropMenu.setVisibility(View.GONE);
        if (frDropMenuRadar != null) {
            // A fresh menu is built on each open from the current layers, with this activity as
            // its selection listener; hideDropMenu removes it again.
            overlayMenu = new RadarOverlayMenu(getActivityContext(), layers, this);
            frDropMenuRadar.addView(overlayMenu);
        }
    }

    private void hideDropMenu() {
        frDropMenuRadar.removeAllViews();
        frDropMenuRadar.setVisibility(View.GONE);
        ivCloseRadar.setVisibility(View.GONE);
        ivDropMenu.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btn_radar_gift)
    void onShowGift() {
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // Clearing menuOpen keeps the next tap opening the menu; the stored type is what later
        // reloads and the reapply send.
        menuOpen = false;
        tvTypeRadar.setText(radarType.title);
        hideDropMenu();
        this.radarType = radarType.type;
        loadOverlay(radarType.type);
    }

    void loadOverlay(String radarTypeKey) {
        // The key is mapped by RadarUtils.toRadarTypeKey before being put into the page's overlay
        // setting; the matching unit is sent right after.
        final String changeLayer = "W.store.set('overlay', '" + RadarUtils.toRadarTypeKey(radarTypeKey) + "')";
        webViewRadar.loadUrl("javascript:" + changeLayer);
        DebugLog.loge("changeLayer\n" + changeLayer);

        setOverlayMetric(radarTypeKey);
    }

    void setOverlayMetric(String radarTypeKey) {
        String unit = RadarUtils.getUnit(getActivityContext(), radarTypeKey);
        // Nothing is sent when RadarUtils has no unit for this type, so such overlays keep the
        // page's current metric.
        if (unit.isEmpty()) return;

        final String changeMetric = "W.overlays." + RadarUtils.toRadarTypeKey(radarTypeKey) + ".setMetric('" + unit + "')";
        webViewRadar.loadUrl("javascript:" + changeMetric);
        DebugLog.loge("changeMetric:\n" + changeMetric);
    }

    // MARK: RadarView

    @Override
    public void onSettingsLoaded(AppSettings settings) {

    }

    @Override
    public void onLayersLoaded(List<String> layers) {
        // Called from the bridge thread; the list is refilled in place so the next menu built from
        // it shows the page's layers, and a null list leaves it empty.
        this.layers.clear();
        if (layers != null) {
            this.layers.addAll(layers);
        }
        // View changes are posted to tvTypeRadar so they run on the UI thread; an empty list hides
        // the type label, menu button and reload button, otherwise all three are shown. Skipped
        // when those view fields are null.
        if (btnDropMenuRadar != null && tvTypeRadar != null) {
            if (UtilsLib.isEmptyList(this.layers)) {
                tvTypeRadar.post(() -> hideRadarControls());
            } else {
                tvTypeRadar.post(() -> showRadarControls());
            }
        }
    }

    private void hideRadarControls() {
        tvTypeRadar.setVisibility(View.GONE);
        btnDropMenuRadar.setVisibility(View.GONE);
        btnRadarReload.setVisibility(View.GONE);
    }

    private void showRadarControls() {
        btnDropMenuRadar.setVisibility(View.VISIBLE);
        tvTypeRadar.setVisibility(View.VISIBLE);
        btnRadarReload.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAddressLoaded(Address address) {
        tvAddressRadar.setText(address.getFormatted_address());
        // The type label is re-read from the saved preference rather than from the radarType
        // field.
        tvTypeRadar.setText(RadarUtils.getLabel(activityContext, PreferenceHelper.getRadarType(activityContext)));
    }

    @Override
    public void moveRadarTo(double latitude, double longitude) {
        try {
            // Coordinates are stored before the script is built, so reload and the reapply reuse
            // them even if this call throws.
            this.latitude = latitude;
            this.longitude = longitude;
            // With 21.03 and 105.85 this builds W.maps.setView([21.03,105.85]) from the doubles'
            // default text; loadOverlay then follows so position, layer and unit are sent
            // together.
            String moveMap = "W.maps.setView([" +
                    latitude +
                    "," +
                    longitude +
                    "])";
            webViewRadar.loadUrl("javascript:" + moveMap);
            DebugLog.loge("moveRadarToPosition:\n" + moveMap);

            loadOverlay(radarType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void initRadarWebView() {
        // The first URL carries the stored position, the mapped overlay key and the unit query
        // parameters from RadarUtils, and is passed through UrlBuilder.route.
        String linkRadar = UrlBuilder.route("https://radar.radar-host.example/en/apiv2/weather.php?lat=" + latitude + "&lng=" + longitude
                + "&overlay=" + RadarUtils.toRadarTypeKey(radarType)
                + RadarUtils.getUrlUnitParams(getActivityContext(), radarType)
                + "&application_id=com.weather.forecast.weatherchannel");

        // Type label, menu and reload stay hidden until LayerBridge reports a non-empty layer
        // list.
        tvTypeRadar.setVisibility(View.GONE);
        btnDropMenuRadar.setVisibility(View.GONE);
        btnRadarReload.setVisibility(View.GONE);
        DebugLog.loge(linkRadar);

        WebSettings settings = webViewRadar.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        // Registered before the first loadUrl so the page's script can call Android.returnAndroid
        // with its layers; this needs JavaScript enabled above.
        webViewRadar.addJavascriptInterface(new LayerBridge(this, this), "Android");
        webViewRadar.loadUrl(linkRadar);
        try {
            webViewRadar.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webViewRadar.setWebChromeClient(new WebChromeClient() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onProgressChanged(WebView view, int progress) {
                try {
                    // Shows the 0 to 100 progress as text such as 42%; any exception here is
                    // swallowed.
                    tvProgress.setText(String.format("%d%%", progress));
                } catch (Exception ignored) {
                }
            }
        });

        webViewRadar.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.loge("shouldOverrideUrlLoading: "+url);
                // Returning true stops the WebView from loading the URL itself, so
                // RadarUtils.openUrl decides which links stay in the page.
                return RadarUtils.openUrl(getActivityContext(), url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // URLs accepted by RadarUtils.isAllowedUrl skip the overlay and timeout; any other
                // start hides the page behind the progress overlay and arms the 90-second timeout.
                if (RadarUtils.isAllowedUrl(url)) return;
                super.onPageStarted(view, url, favicon);
                webViewRadar.setVisibility(View.INVISIBLE);
                rlProgress.setVisibility(View.VISIBLE);
                scheduleProgressTimeout();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                try {
                    // Cancels the pending timeout so it cannot stop a page that has already
                    // finished.
                    if (handler == null) handler = new Handler();
                    handler.removeCallbacks(hideProgressTask);
                } catch (Exception ignored){
                }

                if (rlProgress != null){
                    rlProgress.setVisibility(View.GONE);
                    webViewRadar.setVisibility(View.VISIBLE);
                }

                // Only the first finish schedules the reapply, 2.5 seconds later.
                if (!reloadScheduled) {
                    reloadScheduled = true;
                    handler.postDelayed(() -> reapplyRadarView(), 2500);
                }
            }

            // Re-applies the metric and position once after the first page load.
            private void reapplyRadarView() {
                if (rlProgress != null) {
                    // When the current type is temperature, moveRadarTo already sends its unit
                    // through loadOverlay; for any other type the temperature overlay's unit is
                    // sent here first.
                    if(!radarType.equalsIgnoreCase(RadarUtils.RadarKind.TEMPERATURE.toString())){
                        setOverlayMetric(RadarUtils.RadarKind.TEMPERATURE.toString());
                    }
                    moveRadarTo(latitude, longitude);
                    // The position is sent once more 1.5 seconds later, about 4 seconds after the
                    // first load finished.
                    handler.postDelayed(() ->  moveToCurrentPosition(),1500);
                }
            }

            private void moveToCurrentPosition() {
                moveRadarTo(latitude, longitude);
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                super.onReceivedError(view, req, rerr);
                DebugLog.loge("");
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                DebugLog.loge("");
            }
        });
    }

    private void scheduleProgressTimeout() {
        // Removing first means a new page start restarts the 90,000 ms countdown instead of adding
        // a second one.
        if (handler == null) handler = new Handler();
        handler.removeCallbacks(hideProgressTask);
        handler.postDelayed(hideProgressTask, 90000);
    }

    @Override
    protected void onDestroy() {
        try {
            // Stops loading, drops the pending timeout and reapply tasks, detaches the presenter
            // so late callbacks do not reach a destroyed view, and releases the page.
            if (handler != null) handler.removeCallbacksAndMessages(null);
            webViewRadar.stopLoading();
            presenter.detachView();
            webViewRadar.destroy();
        }catch (Exception ignored){
        }
        super.onDestroy();
    }
}
