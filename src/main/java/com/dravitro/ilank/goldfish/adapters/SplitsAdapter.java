/*
 * Fills a list with one row per LineInChipAllTimes entry, showing its clock time, race time, split
 * name and distance text. Rows use the view-holder pattern. The four TextViews are looked up once,
 * when a row view is inflated, and stored in the view's tag. They are reused when the list passes
 * that view back as convertView.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;

public class SplitsAdapter extends ArrayAdapter<String> {

    private Context context;
    private LineInChipAllTimes[] lineInChipAllTimes;

    static class ViewHolder {
        TextView israelTimeTextView;
        TextView raceTimeTextView;
        TextView splitNameTextView;
        TextView distanceTextView;
    }

    public SplitsAdapter(Context context, LineInChipAllTimes[] lineInChipAllTimes) {
        // No backing list is given to ArrayAdapter. getCount and getView read lineInChipAllTimes
        // directly, so the array's length alone sets the row count.
        super(context, R.layout.splits_item);
        this.lineInChipAllTimes = lineInChipAllTimes;
        this.context = context;
    }

    @Override
    public int getCount() {
        return lineInChipAllTimes.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is used only when a view is inflated below. For a recycled view, it is
        // replaced by the holder stored in the view's tag.
        SplitsAdapter.ViewHolder holder = new SplitsAdapter.ViewHolder();
        LineInChipAllTimes lineInChipAllTime = lineInChipAllTimes[position];

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.splits_item, parent, false);

            holder.israelTimeTextView = convertView.findViewById(R.id.israelTimeTextView);
            holder.raceTimeTextView = convertView.findViewById(R.id.raceTimeTextView);
            holder.splitNameTextView = convertView.findViewById(R.id.splitNameTextView);
            holder.distanceTextView = convertView.findViewById(R.id.distanceTextView);

            convertView.setTag(holder);
        } else {
            holder = (SplitsAdapter.ViewHolder) convertView.getTag();
        }

        holder.israelTimeTextView.setText(lineInChipAllTime.israelTime);
        holder.raceTimeTextView.setText(lineInChipAllTime.raceTime);
        holder.splitNameTextView.setText(lineInChipAllTime.stepName);
        holder.distanceTextView.setText(lineInChipAllTime.getDistanceText());

        return convertView;
    }
}
