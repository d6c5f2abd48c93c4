/*
 * Connects RadarActivity's annotated fields and click handlers to the views of its layout. The
 * constructor looks up each id in the source view, casts it to the field's type and throws if a
 * view is missing or of the wrong type, using the description strings in the message. Each
 * clickable view gets a debouncing listener that calls the matching activity method; iv_drop_menu
 * and iv_close_radar both call onShowMenuRadarOverlayType, so one toggle serves both icons. unbind
 * clears every field and listener, and may be called only once.
 */
package com.weather.forecast.weatherchannel.radar;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.MPL.DriftRacerMPLTournament.R;

public class RadarActivity_ViewBinding implements Unbinder {
    /**
     * Non-null until unbind; null marks the bindings as already cleared.
     */
    private RadarActivity target;

    /**
     * Clickable views are kept so unbind can remove their listeners after the fields are nulled.
     */
    private View backView;
    private View giftView;
    private View dropMenuView;
    private View reloadView;
    private View closeView;

    public RadarActivity_ViewBinding(final RadarActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException naming the field and method when the id is
        // absent, so a layout change fails at bind time instead of on first use.
        view = Utils.findRequiredView(source, R.id.btn_back_radar, "field 'btnBackRadar' and method 'onBack'");
        target.btnBackRadar = Utils.castView(view, R.id.btn_back_radar, "field 'btnBackRadar'", LinearLayout.class);
        backView = view;
        // DebouncingOnClickListener ignores clicks until it re-enables itself on the next
        // main-thread pass, so a double tap calls onBack once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBack();
            }
        });
        // Views without a click method use findRequiredViewAsType, which does the lookup and the
        // cast in one step.
        target.tvAddressRadar = Utils.findRequiredViewAsType(source, R.id.tv_address_radar, "field 'tvAddressRadar'", TextView.class);
        target.tvTypeRadar = Utils.findRequiredViewAsType(source, R.id.tv_type_radar, "field 'tvTypeRadar'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_drop_menu, "field 'ivDropMenu' and method 'onShowMenuRadarOverlayType'");
        target.ivDropMenu = Utils.castView(view, R.id.iv_drop_menu, "field 'ivDropMenu'", ImageView.class);
        dropMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_close_radar, "field 'ivCloseRadar' and method 'onShowMenuRadarOverlayType'");
        target.ivCloseRadar = Utils.castView(view, R.id.iv_close_radar, "field 'ivCloseRadar'", ImageView.class);
        closeView = view;
        // Same handler as iv_drop_menu; the activity swaps the two icons' visibility when the menu
        // opens or closes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowMenuRadarOverlayType();
            }
        });
        target.btnDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.btn_drop_menu_radar, "field 'btnDropMenuRadar'", LinearLayout.class);
        target.viewTitleRadar = Utils.findRequiredViewAsType(source, R.id.view_title_radar, "field 'viewTitleRadar'", LinearLayout.class);
        target.webViewRadar = Utils.findRequiredViewAsType(source, R.id.web_view_radar, "field 'webViewRadar'", WebView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.rlProgress = Utils.findRequiredViewAsType(source, R.id.rl_progress, "field 'rlProgress'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_radar_reload, "field 'btnRadarReload' and method 'onReload'");
        target.btnRadarReload = Utils.castView(view, R.id.btn_radar_reload, "field 'btnRadarReload'", ImageView.class);
        reloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onReload();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_radar_gift, "field 'btnRadarGift' and method 'onShowGift'");
        target.btnRadarGift = Utils.castView(view, R.id.btn_radar_gift, "field 'btnRadarGift'", ImageView.class);
        giftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShowGift();
            }
        });
        target.frDropMenuRadar = Utils.findRequiredViewAsType(source, R.id.fr_drop_menu_radar, "field 'frDropMenuRadar'", FrameLayout.class);
        target.rlContentRadar = Utils.findRequiredViewAsType(source, R.id.rl_content_radar, "field 'rlContentRadar'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        RadarActivity target = this.target;
        // A second call throws because target was set to null by the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulled fields make the activity's own null checks on webViewRadar and its view fields
        // see the views as unbound.
        target.btnBackRadar = null;
        target.tvAddressRadar = null;
        target.tvTypeRadar = null;
        target.ivDropMenu = null;
        target.ivCloseRadar = null;
        target.btnDropMenuRadar = null;
        target.viewTitleRadar = null;
        target.webViewRadar = null;
        target.progressBar = null;
        target.tvProgress = null;
        target.rlProgress = null;
        target.btnRadarReload = null;
        target.btnRadarGift = null;
        target.frDropMenuRadar = null;
        target.rlContentRadar = null;

        // Listeners are cleared so the views no longer hold references to the activity.
        backView.setOnClickListener(null);
        backView = null;
        dropMenuView.setOnClickListener(null);
        dropMenuView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        reloadView.setOnClickListener(null);
        reloadView = null;
        giftView.setOnClickListener(null);
        giftView = null;
    }
}
