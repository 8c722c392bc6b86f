/*
 * Lists EnrollmentAndComp results in a RecyclerView, each row taking score, place and section name
 * from lineInEnrollment, and description and date from compline. Row taps go to the delegate as
 * cellClicked with the adapter position.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.EnrollmentAndComp;

public class HistoryResultsAdapter extends RecyclerView.Adapter<HistoryResultsAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private EnrollmentAndComp[] enrollmentAndComps;
    private HistoryAdapterInterface delegate;

    // data is passed into the constructor
    public HistoryResultsAdapter(EnrollmentAndComp[] enrollmentAndComps, HistoryAdapterInterface delegate) {

        // delegate must be non-null here, since its context builds the inflater.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.enrollmentAndComps = enrollmentAndComps;
        this.delegate = delegate;
    }


    // inflates the layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.history_results_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextViews in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each entry needs non-null lineInEnrollment and compline, as both are read without a
        // check.
        EnrollmentAndComp enrollmentAndComp = enrollmentAndComps[position];

        holder.scoreTextView.setText(enrollmentAndComp.lineInEnrollment.score);
        holder.descriptionTextView.setText(enrollmentAndComp.compline.description);
        // Prefixing "" makes the value a String; an int passed straight to setText would be read
        // as a string resource id.
        holder.positionTextView.setText("" + enrollmentAndComp.lineInEnrollment.RollPlaceSex);
        holder.dateTextView.setText(enrollmentAndComp.compline.date);
        holder.categorieTextView.setText(enrollmentAndComp.lineInEnrollment.sectionName);
    }


    // total number of cells
    @Override
    public int getItemCount() {
        return enrollmentAndComps.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView scoreTextView;
        TextView descriptionTextView;
        TextView positionTextView;
        TextView poidumTextView;
        TextView dateTextView;
        TextView categorieTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            scoreTextView = itemView.findViewById(R.id.scoreTextView);
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
            positionTextView = itemView.findViewById(R.id.positionTextView);
            poidumTextView = itemView.findViewById(R.id.poidumTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            categorieTextView = itemView.findViewById(R.id.categorieTextView);


            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row's item is
            // being removed, and it is passed on as is.
            itemView.setOnClickListener((View view) -> {
                if (delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });
        }
    }

}
