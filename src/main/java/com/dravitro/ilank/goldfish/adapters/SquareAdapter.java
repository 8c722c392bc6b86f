/*
 * Shows a list of Square items, each row holding an image loaded by Glide, a registration label
 * and a date. Binding starts an asynchronous bitmap load and keeps its target in the holder. When
 * the bitmap arrives, its corners are rounded, the cell is made visible and SquareAdapterInterface
 * is told through imageDidLoad. Row clicks are reported through click with the adapter position.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.SquareAdapterInterface;
import com.dravitro.ilank.goldfish.models.Square;
import com.dravitro.ilank.goldfish.utils.ImageHelper;
import com.dravitro.ilank.goldfish.utils.Utils;

public class SquareAdapter extends RecyclerView.Adapter<SquareAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView eventImageView;
        TextView registrationTextView;
        TextView dateTextView;
        RelativeLayout cellView;
        CustomTarget<Bitmap> imageTarget;

        public ViewHolder(View itemView) {
            super(itemView);

            eventImageView = itemView.findViewById(R.id.eventImageView);
            registrationTextView = itemView.findViewById(R.id.registrationTextView);
            dateTextView = itemView.findViewById(R.id.dateTextView);
            cellView = itemView.findViewById(R.id.cellView);

            // The listener is set once per holder and reads the position only when clicked, so it
            // follows whichever row the holder is bound to then.
            itemView.setOnClickListener(view -> squareAdapterInterface.click(getAdapterPosition()));
        }
    }

    private final Square[] squares;
    private final SquareAdapterInterface squareAdapterInterface;

    public SquareAdapter(Square[] squares, SquareAdapterInterface squareAdapterInterface) {
        this.squares = squares;
        this.squareAdapterInterface = squareAdapterInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the application context from MyApplication, not the parent's context.
        View view = LayoutInflater.from(MyApplication.factory().getAppContext()).inflate(R.layout.square_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Square square = squares[position];

        // The image loads asynchronously into the holder captured at bind time; a recycled holder's
        // earlier request is cancelled first, so it cannot receive a bitmap for an earlier row.
        Glide.with(MyApplication.factory().getAppContext()).clear(holder.imageTarget);
        // The target keeps a reference to this holder, so the bitmap is drawn into the views this
        // holder owns when the load finishes.
        holder.imageTarget = Glide.with(MyApplication.factory().getAppContext()).asBitmap().load(square.getImageUrl()).into (new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                final int width = resource.getWidth();
                final int height = resource.getHeight();

                final int minimum = Math.min(width, height);

                // Corners are rounded with a 7dp radius, converted to pixels for the device
                // density.
                Bitmap roundedSquareImage = ImageHelper.getRoundedCornerBitmap(resource, Utils.convertDpToPixel(7));

                // The cell is set visible only here, after an image has loaded; onLoadCleared
                // leaves the views as they are.
                holder.cellView.setVisibility(View.VISIBLE);
                holder.eventImageView.setImageBitmap(roundedSquareImage);

                // imageDidLoad fires once per successful load, so it runs again each time a row is
                // rebound and its image reloads.
                squareAdapterInterface.imageDidLoad();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        holder.registrationTextView.setText(square.getRegistrationLabel());
        holder.dateTextView.setText(square.getDate());

        // The registration view is hidden when the square has no label. It is shown again
        // otherwise, because an earlier bind of this holder may have hidden it.
        int regVis = (square.getRegistrationLabel() == null) ? View.GONE : View.VISIBLE;
        holder.registrationTextView.setVisibility(regVis);

        int dateVis = (square.date == null) ? View.GONE : View.VISIBLE;
        holder.dateTextView.setVisibility(dateVis);
    }

    @Override
    public int getItemCount() {
        return squares.length;
    }
}
