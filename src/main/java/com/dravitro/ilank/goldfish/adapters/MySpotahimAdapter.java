/*
 * Shows an array of NarrowParticipant entries as RecyclerView rows with a full name and a birth
 * year, and passes row taps to a HistoryAdapterInterface delegate. The constructor builds the
 * inflater from delegate.getContext(), so a delegate is required when the adapter is created. A
 * tap sends only the row position, and the delegate maps it back to its own data.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.NarrowParticipant;

public class MySpotahimAdapter extends RecyclerView.Adapter<MySpotahimAdapter.ViewHolder>{

    private NarrowParticipant[] narrowParticipants;
    private LayoutInflater inflater;
    private HistoryAdapterInterface delegate;

    public MySpotahimAdapter(NarrowParticipant[] narrowParticipants, HistoryAdapterInterface delegate) {
        inflater = LayoutInflater.from(delegate.getContext());
        this.narrowParticipants = narrowParticipants;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.my_spotahim_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        NarrowParticipant narrowParticipant = narrowParticipants[position];
        holder.nameTextView.setText(narrowParticipant.fullName());
        // The birth year is prefixed with a fixed Hebrew label, whatever language is set.
        holder.birthTextView.setText("שנת לידה: " + narrowParticipant.birth);
    }

    @Override
    public int getItemCount() {
        return narrowParticipants.length;
    }

    /**
     * A non-static inner class, so the click listener can reach the adapter's delegate.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        TextView birthTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            birthTextView = itemView.findViewById(R.id.birthTextView);

            itemView.setOnClickListener(view -> {
                if (delegate != null) {
                    // getAdapterPosition is read at tap time, so it reflects the row's current
                    // place; RecyclerView returns NO_POSITION (-1) while the item is being
                    // removed.
                    delegate.cellClicked(getAdapterPosition());
                }
            });
        }
    }
}
