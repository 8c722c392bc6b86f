/*
 * Fills ListView rows with detailed result lines: swim, T1, bike, T2 and run splits, score,
 * overall and section places, name, section, a personal or laps column, and a time penalty.
 * getLayOut picks one of four layouts from the competition line and two flags. The same choice is
 * used for the base class and for every inflated row. All twelve view ids are set on every row, so
 * each of the four layouts must contain every id.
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
import com.dravitro.ilank.goldfish.models.LineInMain;

public class ResultsListLandAdapter extends ArrayAdapter<String> {

    private LineInEnrollment[] lineInEnrollment;
    private LineInMain compLine;
    private Context mContext;
    private boolean RollPersonal;
    private boolean showLaps;

    public ResultsListLandAdapter(Context context, LineInEnrollment[] lineInEnrollment,LineInMain compLine,
                                  boolean RollPersonal,boolean showLaps) {
        // getLayOut is static so that it can be called before super returns.
        super(context, getLayOut(compLine,RollPersonal,showLaps));
        this.mContext = context;
        this.lineInEnrollment = lineInEnrollment;
        this.compLine = compLine;
        this.RollPersonal=RollPersonal;
        this.showLaps=showLaps;
    }

    @Override
    public int getCount() {
        return lineInEnrollment.length;
    }

    static class ViewHolder {
        TextView runTextView;
        TextView T2TextView;
        TextView bikeTextView;
        TextView T1TextView;
        TextView swimTextView;
        TextView scoreTextView;
        TextView positionTextView;
        TextView nameTextView;
        TextView categorieTextView;
        TextView personalTextView;
        TextView positionCatTextView;
        TextView timePenaltyTextView;
    }

    /**
     * Triathlon lines get the T1/T2 layout when hasT1T2 is true, else the tri layout; other lines
     * get the personal layout when showPersonal is 1 and RollPersonal is set, or when showLaps is
     * set. For example, showPersonal 0, RollPersonal true and showLaps false gives the results
     * layout.
     */
    private static int getLayOut(LineInMain compLine,boolean RollPersonal,boolean showLaps)
    {
        if (compLine.isTri()) {
            if (compLine.hasT1T2())
                return R.layout.results_listview_land_t1_t2_item;
            else
                return R.layout.results_listview_land_tri_item;
        }
        return((compLine.showPersonal==1&&RollPersonal)||showLaps)?
                R.layout.results_listview_land_personal_item:R.layout.results_listview_land_results_item;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final LineInEnrollment player=lineInEnrollment[pos];
        if(v == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // getLayOut is called again here, and its inputs are fixed fields, so it picks the
            // same layout as the constructor.
            v = mInflater.inflate(getLayOut(compLine,RollPersonal,showLaps), parent,false);
            holder.runTextView = v.findViewById(R.id.runTextView);
            holder.T2TextView = v.findViewById(R.id.T2TextView);
            holder.bikeTextView = v.findViewById(R.id.bikeTextView);
            holder.T1TextView = v.findViewById(R.id.T1TextView);
            holder.swimTextView = v.findViewById(R.id.swimTextView);
            holder.scoreTextView = v.findViewById(R.id.scoreTextView);
            holder.positionTextView = v.findViewById(R.id.positionTextView);
            holder.nameTextView = v.findViewById(R.id.nameTextView);
            holder.categorieTextView = v.findViewById(R.id.categorieTextView);
            holder.personalTextView = v.findViewById(R.id.personalTextView);
            holder.positionCatTextView = v.findViewById(R.id.positionCatTextView);
            holder.timePenaltyTextView = v.findViewById(R.id.timePenaltyTextView);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }
        holder.runTextView.setText(player.run);
        holder.T2TextView.setText(player.T2);
        holder.bikeTextView.setText(player.bike);
        holder.T1TextView.setText(player.T1);
        holder.swimTextView.setText(player.swim);
        holder.scoreTextView.setText(player.score);
        // Concatenating with "" makes setText receive a String, so an int value is not read as a
        // resource id.
        holder.positionTextView.setText(""+player.RollPlaceSex);
        holder.nameTextView.setText(player.getFullNAme());
        holder.categorieTextView.setText(player.sectionName);
        // The personal column shows the lap count when showLaps is set, and personalRes()
        // otherwise.
        if (showLaps)
            holder.personalTextView.setText(""+player.laps);
        else
            holder.personalTextView.setText(player.personalRes());
        holder.positionCatTextView.setText(""+player.SectionPlace);
        // A penalty shows only when it is positive, with a plus prefix, so timeMinus 30 shows
        // "+30"; otherwise the text is cleared and hidden so a recycled row drops the old penalty.
        if (player.timeMinus>0) {
            holder.timePenaltyTextView.setText("+"+player.timeMinus);
            holder.timePenaltyTextView.setVisibility(View.VISIBLE);
        }
        else {
            holder.timePenaltyTextView.setText("");
            holder.timePenaltyTextView.setVisibility(View.GONE);
        }
        return v;
    }
}
