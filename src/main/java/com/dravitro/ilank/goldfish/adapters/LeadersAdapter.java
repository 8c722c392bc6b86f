/*
 * Shows an array of Winner entries in a RecyclerView, where each row is either a section header or
 * a winner line with name, score, club, place text and a favorite star. One layout serves both
 * kinds, so onBindViewHolder switches which part is visible on every bind. Star taps and row taps
 * are passed to the delegate by position. A row tap also moves the single selected row tracked in
 * selectedPos and refreshes both the old and the new row.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.LeadersAdapterInteface;
import com.dravitro.ilank.goldfish.models.Winner;

public class LeadersAdapter extends RecyclerView.Adapter<LeadersAdapter.ViewHolder> {
    /**
     * Position of the row last tapped, or NO_POSITION when no row is selected. Binding marks only
     * this row as selected.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private LayoutInflater inflater;
    private Winner[] winners;
    private LeadersAdapterInteface delegate;

    /**
     * Keeps the given array reference without copying it, so edits to the array appear on the next
     * bind, and getItemCount reads its length. The delegate must not be null here, because its
     * context is read to build the inflater.
     */
    public LeadersAdapter(Winner[] winners,LeadersAdapterInteface delegate) {
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.winners=winners;
        this.delegate=delegate;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row's layout params apply.
        View view = inflater.inflate(R.layout.leaders_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Set on every bind because views are recycled; otherwise a reused view would keep the
        // selected state of the row it showed before.
        holder.itemView.setSelected(selectedPos == position);
        Winner winner=winners[position];
        // Each branch sets the visibility of both headerTitle and winnerLay, so a recycled view
        // that switches between header and winner never shows both parts.
        if(winner.type == Winner.WinnerType.header)
        {
            holder.headerTitle.setText(winner.headerTitle);
            holder.headerTitle.setVisibility(View.VISIBLE);
            holder.winnerLay.setVisibility(View.GONE);
        }else {
            holder.headerTitle.setVisibility(View.GONE);
            holder.winnerLay.setVisibility(View.VISIBLE);
            holder.nameTextView.setText(winner.getFullNAme());

            String additionalMsg="";
            // Stays transparent for winner types other than rollWinners and
            // sectionWinners, which hides the efresh text. Place 1 is green and every other place
            // is red.
            int winnerRowColor=Color.TRANSPARENT;
            // Only these two types fill the position text. For any other type additionalMsg stays
            // empty, so the position line is blank.
            if(winner.type == Winner.WinnerType.rollWinners)
            {
                additionalMsg="מיקום כללי: "+winner.winnerRow;
                winnerRowColor=winner.winnerRow==1?Color.GREEN:Color.RED;
            }else if(winner.type == Winner.WinnerType.sectionWinners)
            {
                additionalMsg="מיקום קטגוריה: "+winner.SectionPlace;
                winnerRowColor=winner.SectionPlace==1?Color.GREEN:Color.RED;
            }
            holder.efreshTextView.setTextColor(winnerRowColor);
            holder.efreshTextView.setText(winner.efresh);
            holder.positionTextView.setText(additionalMsg);
            holder.resultTextView.setText(winner.getLeaderScore());
            String txtPre="מועדון: "+winner.getTextForClubLabel();
            holder.clubTextView.setText(txtPre);
            // The star shows isFavorite only as it was at bind time. A star tap just informs the
            // delegate, so the image changes only when the row is bound again.
            int imgId = winner.isFavorite ? R.mipmap.star1 : R.mipmap.star0;
            holder.starImg.setImageResource(imgId);

        }
    }

    @Override
    public int getItemCount() {
        return winners.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView headerTitle,nameTextView,resultTextView,efreshTextView,positionTextView,clubTextView;
        ImageView starImg;
        RelativeLayout winnerLay;

        public ViewHolder(View itemView) {
            super(itemView);
            headerTitle = itemView.findViewById(R.id.headerTitle);
            resultTextView = itemView.findViewById(R.id.resultTextView);
            nameTextView = itemView.findViewById(R.id.nameTextView);
            efreshTextView = itemView.findViewById(R.id.efreshTextView);
            positionTextView = itemView.findViewById(R.id.positionTextView);
            starImg = itemView.findViewById(R.id.starImg);

            winnerLay = itemView.findViewById(R.id.winnerLay);
            clubTextView = itemView.findViewById(R.id.clubTextView);
            starImg.setOnClickListener(v -> {
                if(delegate != null)
                {
                    // getAdapterPosition returns NO_POSITION while adapter updates are pending, so
                    // the delegate can receive -1.
                    delegate.imgClicked(getAdapterPosition());
                }
            });

            // The previous row is refreshed before selectedPos moves, so its highlight clears. At
            // the very first tap this call receives NO_POSITION.
            itemView.setOnClickListener(view -> {
                // Updating old as well as new positions
                notifyItemChanged(selectedPos);
                // Selection uses the layout position, which is where the row is drawn, while the
                // delegate below receives the adapter position.
                selectedPos = getLayoutPosition();
                notifyItemChanged(selectedPos);

                if (delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });
        }
    }
}
