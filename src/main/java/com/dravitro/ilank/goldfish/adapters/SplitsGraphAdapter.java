/*
 * Draws race splits as an alternating list. Even positions are checkpoint rows built from splits,
 * odd positions are leg rows built from legs, and both read index position / 2. Each row's layout
 * resource id is also its view type, picked between Hebrew and English layouts by
 * SharedPreferencesManager.appLanguage. onCreateViewHolder and onBindViewHolder branch on those
 * ids. The delegate is used only to get the Context for the inflater.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.SplitsGraphAdapterInterface;
import com.dravitro.ilank.goldfish.models.Leg;
import com.dravitro.ilank.goldfish.models.LineInChipAllTimes;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public class SplitsGraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static class ViewHolderJunction extends RecyclerView.ViewHolder {
        TextView stepNameTextView;
        TextView raceTimeTextView;
        TextView distanceTextView;
        TextView israelTimeTextView;

        ViewHolderJunction(View itemView) {
            super(itemView);

            stepNameTextView = itemView.findViewById(R.id.stepNameTextView);
            raceTimeTextView = itemView.findViewById(R.id.raceTimeTextView);
            distanceTextView = itemView.findViewById(R.id.distanceTextView);
            israelTimeTextView = itemView.findViewById(R.id.israelTimeTextView);
        }
    }

    public static class ViewHolderEdge extends RecyclerView.ViewHolder {
        TextView legTimeTextView;
        TextView speedTextView;
        TextView distanceTextView;
        TextView fastestTextView;

        ViewHolderEdge(View itemView) {
            super(itemView);

            legTimeTextView = itemView.findViewById(R.id.legTimeTextView);
            speedTextView = itemView.findViewById(R.id.speedTextView);
            distanceTextView = itemView.findViewById(R.id.distanceTextView);
            fastestTextView = itemView.findViewById(R.id.fastestTextView);
        }
    }

    private LayoutInflater inflater;
    private LineInChipAllTimes[] splits;
    private Leg[] legs;

    /**
     * The arrays are kept by reference, and the delegate is not stored.
     */
    public SplitsGraphAdapter(LineInChipAllTimes[] splits, Leg[] legs, SplitsGraphAdapterInterface delegate) {
        inflater = LayoutInflater.from(delegate.getContext());

        this.splits = splits;
        this.legs = legs;
    }

    @Override
    public int getItemViewType(int position) {
        // Parity alone decides the row kind: position 4 is a checkpoint row for splits[2] and
        // position 3 is a leg row for legs[1]. The language is read on every call.
        if (position % 2 == 0)
            return SharedPreferencesManager.appLanguage.equals("H") ? R.layout.splits_graph_junction_item : R.layout.splits_graph_junction_english_item;
        else
            return SharedPreferencesManager.appLanguage.equals("H") ? R.layout.splits_graph_edge_item : R.layout.splits_graph_edge_english_item;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);

        // Both checkpoint layouts share ViewHolderJunction and both leg layouts share
        // ViewHolderEdge, so each language variant must use the same view ids.
        if (viewType == R.layout.splits_graph_junction_item || viewType == R.layout.splits_graph_junction_english_item)
            return new ViewHolderJunction(view);

        return new ViewHolderEdge(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's own view type is used, so the branch always matches the class created for
        // it in onCreateViewHolder.
        int viewType = viewHolder.getItemViewType();

        if (viewType == R.layout.splits_graph_junction_item || viewType == R.layout.splits_graph_junction_english_item) {
            // Example: positions 0, 2 and 4 read splits[0], splits[1] and splits[2].
            LineInChipAllTimes split = splits[position / 2];

            ViewHolderJunction holder = (ViewHolderJunction) viewHolder;

            String distanceText = split.getDistanceText();

            // A checkpoint with no distance text hides the distance view instead of showing it
            // empty. Otherwise the view is made visible again, because a recycled holder may have
            // hidden it.
            if (distanceText == null)
                holder.distanceTextView.setVisibility(View.GONE);
            else {
                holder.distanceTextView.setVisibility(View.VISIBLE);
                holder.distanceTextView.setText(distanceText);
            }

            holder.stepNameTextView.setText(split.stepName);
            holder.raceTimeTextView.setText(split.raceTime);
            holder.israelTimeTextView.setText(split.israelTime);

        }

        if (viewType == R.layout.splits_graph_edge_item || viewType == R.layout.splits_graph_edge_english_item) {
            ViewHolderEdge edgeHolder = (ViewHolderEdge) viewHolder;
            // Positions 1 and 3 read legs[0] and legs[1], so the leg after splits[i] sits at
            // position 2i + 1, between that checkpoint and the next.
            Leg leg = legs[position / 2];

            edgeHolder.distanceTextView.setText(leg.distanceDescription());
            edgeHolder.speedTextView.setText(leg.frequencyDescripyion());
            edgeHolder.legTimeTextView.setText(leg.time);

            // The quality badge shows a Hebrew or English label on green for the fastest leg and
            // on red for the slowest. Regular legs hide it, which also clears any badge left on a
            // recycled holder.
            switch (leg.quality) {
                case fastets:
                    String descFast = SharedPreferencesManager.appLanguage.equals("H") ? "קצב הכי מהיר" : "fastest speed";
                    edgeHolder.fastestTextView.setText(descFast);
                    edgeHolder.fastestTextView.setBackgroundResource(R.color.darkGreen);
                    edgeHolder.fastestTextView.setVisibility(View.VISIBLE);
                    break;
                case regular:
                    edgeHolder.fastestTextView.setVisibility(View.GONE);
                    break;
                case slower:
                    String descSlow = SharedPreferencesManager.appLanguage.equals("H") ? "קצב הכי איטי" : "slowest speed";
                    edgeHolder.fastestTextView.setText(descSlow);
                    edgeHolder.fastestTextView.setBackgroundResource(R.color.darkRed);
                    edgeHolder.fastestTextView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count matches the interleaving only when legs has one fewer element than splits, or
        // the same number. For example, 3 splits and 2 legs give 5 rows that start and end on a
        // checkpoint.
        return splits.length + legs.length;
    }
}
