/*
 * Shows the available radar layer types as a vertical list. The constructor builds radarTypes from
 * the given layer names and stores the listener before calling initialize, whose adapter reads
 * radarTypes. Tapping a row saves its type key to preferences and then forwards the type to the
 * listener. On each bind, a row is drawn as active when its key equals the saved one. The map,
 * settings, address and loading callbacks inherited from BaseRadarWidget do nothing here.
 */
package com.weather.forecast.weatherchannel.radar.menu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.models.AppSettings;
import com.weather.forecast.weatherchannel.models.Location.Address;
import com.weather.forecast.weatherchannel.models.radar.RadarType;
import com.weather.forecast.weatherchannel.radar.RadarTypeListener;
import com.weather.forecast.weatherchannel.radar.base.BaseRadarViewHolder;
import com.weather.forecast.weatherchannel.radar.base.BaseRadarWidget;
import com.weather.forecast.weatherchannel.radar.util.RadarTypes;

import java.util.List;

public class RadarOverlayMenu extends BaseRadarWidget {
    /**
     * Fixed for the menu's lifetime; the adapter reads it for the item count and for each row.
     */
    private final List<RadarType> radarTypes;
    private final RadarTypeListener listener;

    public RadarOverlayMenu(Context context, List<String> layers, RadarTypeListener listener) {
        super(context);
        this.radarTypes = RadarTypes.getRadarTypes(context, layers);
        this.listener = listener;
        initialize();
    }

    @Override
    protected void initialize() {
        // With attachToRoot set to true, inflate adds the layout under this view and returns this
        // view, so the lookup searches the whole menu.
        RecyclerView list = LayoutInflater.from(getContext()).inflate(R.layout.view_radar_overlay_menu, this, true)
                .findViewById(R.id.rv_radar_types);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new RecyclerView.Adapter<ItemHolder>() {
            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radar_type, parent, false));
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
                holder.bindPosition(position);
            }

            @Override
            public int getItemCount() {
                return radarTypes.size();
            }
        });
    }

    @Override
    public void onRadarTypeSelected(RadarType radarType) {
        // The key is saved before the listener runs, so the listener and later binds see the new
        // selection.
        PreferenceHelper.saveRadarType(getContext(), radarType.type);
        listener.onRadarTypeSelected(radarType);
    }

    /**
     * This menu only draws the type list, so the position, settings, address and loading callbacks
     * below are left empty.
     */
    @Override
    public void moveRadarTo(double latitude, double longitude) {
    }

    @Override
    public void onSettingsLoaded(AppSettings settings) {
    }

    @Override
    public void onAddressLoaded(Address address) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    class ItemHolder extends BaseRadarViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void onBindItem() {
            RadarType radarType = radarTypes.get(position);
            // The saved type is read again on every bind; equals is called on the row's type, so
            // each RadarType needs a non-null type.
            boolean active = radarType.type.equals(PreferenceHelper.getRadarType(getContext()));
            ((ImageView) itemView.findViewById(R.id.iv_radar_type)).setImageResource(active ? radarType.activeIcon : radarType.icon);
            ((TextView) itemView.findViewById(R.id.tv_radar_type)).setText(radarType.title);
            // Routes the tap through the menu's own onRadarTypeSelected, so the save and the
            // listener call stay in one place.
            itemView.setOnClickListener(v -> onRadarTypeSelected(radarType));
        }
    }
}
