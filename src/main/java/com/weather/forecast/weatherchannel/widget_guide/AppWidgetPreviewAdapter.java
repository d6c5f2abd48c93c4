/*
 * A RecyclerView adapter that shows one card per GuideStep, each with a preview image and a label
 * that has an icon. The list is held by reference and its size is read on every getItemCount call.
 * Every card reports taps through one shared callback.
 */
package com.weather.forecast.weatherchannel.widget_guide;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;

import java.util.List;

public class AppWidgetPreviewAdapter extends RecyclerView.Adapter<AppWidgetPreviewAdapter.ViewHolder> {

    public interface CardClickListener {
        void onCardClick();
    }

    private final Context context;
    private final List<GuideStep> previews;
    private final CardClickListener listener;

    public AppWidgetPreviewAdapter(Context context, List<GuideStep> previews, CardClickListener listener) {
        this.context = context;
        this.previews = previews;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app_widget_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GuideStep preview = previews.get(position);
        holder.image.setImageResource(preview.imageRes);
        holder.label.setText(preview.label);
        holder.label.setCompoundDrawablesWithIntrinsicBounds(preview.iconRes, 0, 0, 0);
        // The callback receives no position, so every card triggers the same action. The listener
        // must be non-null, or a tap throws.
        holder.itemView.setOnClickListener(v -> listener.onCardClick());
    }

    @Override
    public int getItemCount() {
        return previews.size();
    }

    /**
     * Looks up the image and label views once, when the holder is created, so binding does not
     * search the view tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_widget_preview);
            label = itemView.findViewById(R.id.tv_widget_name);
        }
    }
}
