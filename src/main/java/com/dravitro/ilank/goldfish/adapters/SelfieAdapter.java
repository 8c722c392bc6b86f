/*
 * Shows a LinkedList of SelfieImg entries as RecyclerView rows with a bitmap and a description. A
 * trash button appears only for images that delegate.issOwned reports as owned for that image's
 * name. Taps on the trash button or on the image go to the delegate as the adapter position, and
 * the delegate maps that back to its list. The constructor builds the inflater from
 * delegate.getContext(), so a delegate is required.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.SelfieAdapterInteface;
import com.dravitro.ilank.goldfish.models.SelfieImg;

import java.util.LinkedList;

public class SelfieAdapter extends RecyclerView.Adapter<SelfieAdapter.ViewHolder>{

    private LinkedList<SelfieImg> selfieImgs;
    private LayoutInflater inflater;
    private SelfieAdapterInteface delegate;

    public SelfieAdapter(LinkedList<SelfieImg> imgs, SelfieAdapterInteface deleg) {
        inflater = LayoutInflater.from(deleg.getContext());
        this.selfieImgs = imgs;
        this.delegate = deleg;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.selfie_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // LinkedList.get walks the list from one end, so each bind costs time in proportion to the
        // position.
        SelfieImg selfieImg = selfieImgs.get(position);
        holder.selfieImageView.setImageBitmap(selfieImg.bitmap);

        holder.descriptionTextView.setText(selfieImg.description);
        // Visibility is set in both cases, so a recycled holder never keeps the trash button from
        // an earlier owned image.
        int visibility = delegate.issOwned(selfieImg.name) ? View.VISIBLE : View.GONE;
        holder.trashBtn.setVisibility(visibility);
    }

    @Override
    public int getItemCount() {
        return selfieImgs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionTextView;
        ImageButton trashBtn;
        ImageView selfieImageView;

        /**
         * The listeners are attached once per holder, not on each bind, and read the position only
         * when tapped.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            descriptionTextView = itemView.findViewById(R.id.descriptionTextView);
            trashBtn = itemView.findViewById(R.id.trashBtn);
            selfieImageView = itemView.findViewById(R.id.selfieImageView);

            // getAdapterPosition gives the row's current place at tap time; it is NO_POSITION (-1)
            // while the item is being removed.
            trashBtn.setOnClickListener(view -> delegate.trashClicked(getAdapterPosition()));
            selfieImageView.setOnClickListener(view -> delegate.imgClicked(getAdapterPosition()));
        }
    }
}
