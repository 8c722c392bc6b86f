/*
 * Shows an array of TimeDistribution records in a RecyclerView, one row per element, with each row
 * showing the record's year and count as text. The RecyclerView calls onCreateViewHolder to
 * inflate a row and cache its two TextViews in a ViewHolder. It then calls onBindViewHolder to
 * fill those views for a given position.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.TimeDistribution;

public class TimeDistributionAdapter extends RecyclerView.Adapter<TimeDistributionAdapter.ViewHolder> {

    /**
     * Read by index on each bind, and its length is the row count.
     */
    private TimeDistribution[] timeDistributions;
    private LayoutInflater inflater;

    public TimeDistributionAdapter(TimeDistribution[] timeDistributions, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.timeDistributions = timeDistributions;
    }

    @Override
    public TimeDistributionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's params resolve against it.
        View view = inflater.inflate(R.layout.time_distribution_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TimeDistributionAdapter.ViewHolder holder, int position) {
        TimeDistribution timeDistribution = timeDistributions[position];
        holder.yearTextView.setText(String.valueOf(timeDistribution.year));
        holder.countTextView.setText(String.valueOf(timeDistribution.count));
    }

    @Override
    public int getItemCount() {
        return timeDistributions.length;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView yearTextView;
        TextView countTextView;
        public ViewHolder(View view) {
            super(view);
            yearTextView = view.findViewById(R.id.yearTextView);
            countTextView = view.findViewById(R.id.countTextView);
        }
    }
}
