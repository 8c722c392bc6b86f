/*
 * Feeds an array of LineInMain entries into list rows showing an event-type icon, a description, a
 * date and a registration label. The count and the row data come from the array, not from the
 * ArrayAdapter base, and rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInMain;

public class EventsAdapter extends ArrayAdapter<String> {

    LineInMain[] lineInMain;
    Context context;

    // ---------- Inner Classes ---------- //
    static class ViewHolder {
        ImageView eventTypeImageView;
        TextView eventNameTextView;
        TextView datetextView;
        TextView registrationLabel;
    }

    /**
     * The events_item passed to super is not what creates rows here; getView inflates the layout
     * itself.
     */
    public EventsAdapter(Context context, LineInMain[] lineInMain) {
        super(context, R.layout.events_item);
        this.lineInMain = lineInMain;
        this.context = context;
    }


    @Override
    public int getCount() {
        // Overridden because the base holds no items and would report zero rows.
        return lineInMain.length;
    }

        @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();

        if (convertView == null) {

            LayoutInflater mInflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(R.layout.events_item, parent, false);

            viewHolder.eventTypeImageView = convertView.findViewById(R.id.eventTypeImageView);
            viewHolder.eventNameTextView = convertView.findViewById(R.id.eventNameTextView);
            viewHolder.datetextView = convertView.findViewById(R.id.datetextView);
            viewHolder.registrationLabel = convertView.findViewById(R.id.registrationLabel);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


            // This local shadows the array field of the same name, so from here on lineInMain is
            // the single entry for position.
            LineInMain lineInMain = this.lineInMain[position];

            viewHolder.eventTypeImageView.setImageResource(lineInMain.getEventTypeImageResource());
            viewHolder.eventNameTextView.setText(lineInMain.description);
            viewHolder.datetextView.setText(lineInMain.date);

            // Both branches are needed, since a recycled row may still show the label from an
            // earlier registration entry.
            if (lineInMain.isRegistration()) {
                viewHolder.registrationLabel.setVisibility(View.VISIBLE);
            } else {
                viewHolder.registrationLabel.setVisibility(View.GONE);
            }


        return convertView;
    }
}
