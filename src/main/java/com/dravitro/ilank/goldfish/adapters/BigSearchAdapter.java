/*
 * Feeds an array of LineInEnrollment records into list rows, one row per array element. The item
 * count and each row's data come straight from the array given to the constructor, while the
 * ArrayAdapter base holds no items of its own. Rows are recycled through a ViewHolder kept in the
 * row view's tag, so every bind sets each field again, including hiding poidumTextView.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.utils.Utils;

public class BigSearchAdapter extends ArrayAdapter<String> {

    Context mContext;
    /**
     * Rows indexed by position in getView; it must not be null, since getCount reads its length
     * without a check.
     */
    LineInEnrollment[] lineInEnrollment;

    // ---------- Inner Classes ---------- //
    static class ViewHolder {
        TextView resultTextView;
        TextView nameTextView;
        TextView eventDateTextView;
        TextView poidumTextView;
        TextView eventNameTextView;
        TextView categorieTextView;
    }

    public BigSearchAdapter(Context context, LineInEnrollment[] lineInEnrollment) {
        super(context, getResultLayoutCode());
        mContext = context;
        this.lineInEnrollment = lineInEnrollment;

    }


    // ---------- Layout Management ---------- //

    public static int getResultLayoutCode()
    {
        // Static so the constructor can pass it to super() before any field is set;
        // SharedPreferencesManager.appLanguage must already be non-null, because equals is called
        // on it.
        if(SharedPreferencesManager.appLanguage.equals("H")){
            return R.layout.bigsearch_listview_item;
        }
        return R.layout.bigsearch_listview_item;
    }


    /**
     * Overridden because the base was built with no objects list, so its own count would be zero
     * and no rows would show.
     */
    @Override
    public int getCount() {
        return lineInEnrollment.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This new holder is kept only for a freshly inflated row; a recycled row replaces it with
        // the one stored in its tag.
        ViewHolder viewHolder = new ViewHolder();

        LineInEnrollment lineInEnrollment = this.lineInEnrollment[position];

        if (convertView == null) {

            LayoutInflater mInflater =
                    (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = mInflater.inflate(getResultLayoutCode(), parent, false);

            viewHolder.resultTextView = convertView.findViewById(R.id.resultTextView);
            viewHolder.nameTextView = convertView.findViewById(R.id.nameTextView);
            viewHolder.eventDateTextView = convertView.findViewById(R.id.eventDateTextView);
            viewHolder.poidumTextView = convertView.findViewById(R.id.poidumTextView);
            viewHolder.eventNameTextView = convertView.findViewById(R.id.eventNameTextView);
            viewHolder.categorieTextView = convertView.findViewById(R.id.categorieTextView);


            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // ---------- Fill convertView with models data ---------- //

        viewHolder.resultTextView.setText(lineInEnrollment.score);
        // Pname comes first, then Fname, joined by one space, e.g. "A" and "B" give "A B".
        String fullName = lineInEnrollment.Pname + " " + lineInEnrollment.Fname;
        viewHolder.nameTextView.setText(fullName);
        viewHolder.eventDateTextView.setText(lineInEnrollment.CompDate);
        viewHolder.eventNameTextView.setText(lineInEnrollment.compName);

        viewHolder.categorieTextView.setText(lineInEnrollment.sectionName);

        // Only SectionPlace 1, 2 or 3 shows the marker, with the background from
        // Utils.getColorByPosition; 0, negatives and 4 or more hide it. The else branch is needed
        // because a recycled row may still show the marker from its last bind.
        if(lineInEnrollment.SectionPlace < 4 && lineInEnrollment.SectionPlace > 0){
            viewHolder.poidumTextView.setBackgroundResource(Utils.getColorByPosition(lineInEnrollment.SectionPlace));
            viewHolder.poidumTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.poidumTextView.setVisibility(View.GONE);
        }

        return convertView;

    }

}
