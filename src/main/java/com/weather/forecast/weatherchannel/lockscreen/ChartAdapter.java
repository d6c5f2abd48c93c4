/*
 * Feeds a RecyclerView with one daily temperature bar per ChartBarData item. Each row shows the
 * minimum and maximum as text. applyChartSizes converts the day's values into pixel sizes: bar
 * height, top margin of the max label and container height. The list given to the constructor is
 * used directly, so its size and order are exactly what the chart shows.
 */
package com.weather.forecast.weatherchannel.lockscreen;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.MPL.DriftRacerMPLTournament.R;
import com.utility.DebugLog;
import com.utility.UtilsLib;
import com.weather.forecast.weatherchannel.custom.ChartBarData;

import java.util.List;

public class ChartAdapter extends RecyclerView.Adapter<ChartAdapter.DailyChartViewHolder> {

	private Context context;
	private List<ChartBarData> items = null;

	public ChartAdapter(Context context, List<ChartBarData> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public DailyChartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return inflateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(DailyChartViewHolder holder, int position) {
		bindDay(holder, position);
	}

	public DailyChartViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
		return new DailyChartViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chart_daily, parent, false));
	}

	/**
	 * The text is the temperature followed by a degree-style mark; trim() removes the leading
	 * space added before it.
	 */
	public void bindDay(DailyChartViewHolder viewHolder, int position) {
		StringBuilder minInfo = new StringBuilder();
		StringBuilder maxInfo = new StringBuilder();
		minInfo.append(" ").append(items.get(position).minTemperature);
		maxInfo.append(" ").append(items.get(position).maxTemperature);
		// The mark is only added from Lollipop (API 21) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			minInfo.append("ᵒ");
			maxInfo.append("ᵒ");
		}
		viewHolder.minTempView.setText(minInfo.toString().trim());
		viewHolder.maxTempView.setText(maxInfo.toString().trim());
		applyChartSizes(viewHolder.chartIcon, viewHolder.maxTempView, viewHolder.chartContainer, items.get(position));
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Sizes are worked out in integer pixels. A cast or divide error is caught and logged, and the
	 * row keeps whatever sizes were set before the failure.
	 */
	private void applyChartSizes(final View chartView, final View statusChartView, final LinearLayout container, final ChartBarData dailyGraph) {
		try {
			// Pixels per degree is 120 dp in pixels divided by maxRange, truncated. Example: 120
			// dp = 360 px and maxRange 20 give 18 px per degree, so a range of 8 makes a 144 px
			// bar. If maxRange is 0 this throws and is caught below.
			int statusChartHeight = (UtilsLib.convertDPtoPixel(context, 10 * 12) / dailyGraph.maxRange) * dailyGraph.range;
			// The bar is pushed down by the gap to the week's highest maximum. Example: highest
			// 30, this day 25, 18 px per degree gives a 90 px top margin.
			int statusChartTopMargin = (UtilsLib.convertDPtoPixel(context, 10 * 12) / dailyGraph.maxRange) * Math.abs(dailyGraph.highestMaxTemperature - dailyGraph.maxTemperature);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chartView.getLayoutParams();
			layoutParams.height = statusChartHeight;
			chartView.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams) statusChartView.getLayoutParams();
			layoutParams.topMargin = statusChartTopMargin;
			statusChartView.setLayoutParams(layoutParams);
			layoutParams = (LinearLayout.LayoutParams) container.getLayoutParams();
			// chartHeight is applied as given, with no dp conversion here.
			layoutParams.height = dailyGraph.chartHeight;
			container.setLayoutParams(layoutParams);
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	/**
	 * The views are found once per inflated row and reused on each bind.
	 */
	public class DailyChartViewHolder extends RecyclerView.ViewHolder {
		public TextView maxTempView;
		public TextView minTempView;
		public LinearLayout chartContainer;
		public ImageView chartIcon;


		public DailyChartViewHolder(View view) {
			super(view);
			maxTempView = (TextView) view.findViewById(R.id.tv_temp_max);
			minTempView = (TextView) view.findViewById(R.id.tv_temp_min);
			chartContainer = (LinearLayout) view.findViewById(R.id.ll_container_chart_daily);
			chartIcon = (ImageView) view.findViewById(R.id.iv_chart_item_daily);

		}
	}
}
