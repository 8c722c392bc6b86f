/*
 * Read-only adapter that shows listview_item7 rows with four text fields from the parallel arrays
 * images, data, results and th4; it has no click handling or database access.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.R;

public class ListVieaAdapter7 extends ArrayAdapter<String> {

    String[] images;
    String[] data;
    String[] results;
    String[] th4;
    Context mContext;

    public ListVieaAdapter7(Context context, String[] images, String[] data, String[] results, String[] th4) {
        // The superclass gets no items, so getCount returns data.length. images, results and th4
        // must be at least that long, or getView throws ArrayIndexOutOfBoundsException.
        super(context, R.layout.listview_item7);
        this.images = images;
        this.data = data;
        this.results = results;
        this.th4 = th4;
        mContext = context;

    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item7, parent, false);
            holder = new ViewHolder();
            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
            holder.mth4 = convertView.findViewById(R.id.textView7);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        // All four fields are written on every call, so a recycled view never keeps text from the
        // row it showed before.
        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mth4.setText(th4[pos]);

        return convertView;
    }








    static class ViewHolder {
        TextView mImage;
        TextView mData;
        TextView mth4;
        TextView mresults;
    }
}
