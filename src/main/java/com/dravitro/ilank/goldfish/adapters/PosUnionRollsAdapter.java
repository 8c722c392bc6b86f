/*
 * Lists the Description text of each LineInComproll in a RecyclerView. On each bind it aligns the
 * text right when SharedPreferencesManager.isHebrew() is true and left otherwise. No click
 * handling is attached.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInComproll;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public class PosUnionRollsAdapter extends RecyclerView.Adapter<PosUnionRollsAdapter.ViewHolder>{

    private LineInComproll[] lineInComprolls;
    private LayoutInflater inflater;

    public PosUnionRollsAdapter(LineInComproll[] lineInComprolls, Context context) {
        inflater = LayoutInflater.from(context);
        this.lineInComprolls = lineInComprolls;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.posuniontolls_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        LineInComproll lineInComproll = lineInComprolls[position];
        holder.rollTextView.setText(lineInComproll.Description);
        // Both branches set gravity, so a recycled holder never keeps the alignment from an
        // earlier language; absolute LEFT and RIGHT are used, not START and END.
        if (SharedPreferencesManager.isHebrew()) {
            holder.rollTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
        else {
            holder.rollTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so an empty array shows no rows.
        return lineInComprolls.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView rollTextView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rollTextView = itemView.findViewById(R.id.rollTextView);
        }
    }
}
