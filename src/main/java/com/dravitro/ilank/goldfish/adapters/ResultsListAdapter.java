/*
 * Fills ListView rows from LineInEnrollment results: score, full name, a position label, section,
 * a podium marker, a comment badge, a selfie marker and a favorite star. The layout is chosen by
 * SharedPreferencesManager.appLanguage, both for the base class and when each row is inflated. The
 * position label depends on isUnion and on the language. Favorite state lives on each
 * LineInEnrollment object, and the star listener keeps it in step with SqliteDB.getInstance().
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.LineInEnrollment;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

public class ResultsListAdapter extends ArrayAdapter<String> {

    private LineInEnrollment[] lineInEnrollment;
    private Context mContext;
    private boolean isUnion;

    public ResultsListAdapter(Context context, LineInEnrollment[] lineInEnrollment, boolean isUnion) {
        // The layout must come from a static method because no instance member can be used before
        // super returns.
        super(context, getResultLayoutCode());
        this.mContext = context;
        this.lineInEnrollment = lineInEnrollment;
        this.isUnion = isUnion;
    }

    private static int getResultLayoutCode() {
        // Only the exact value "H" selects the Hebrew layout, and any other value selects the
        // English one; equals is called on appLanguage, so it must not be null.
        return SharedPreferencesManager.appLanguage.equals("H") ? R.layout.results_listview_item : R.layout.results_english_listview_item;
    }

    @Override
    public int getCount() {
        // The row count comes from the array passed in; the base class's own list stays empty.
        return lineInEnrollment.length;
    }

    /**
     * Caches the row's child views and is stored as the row's tag for reuse.
     */
    static class ViewHolder {
        ImageView starImg;
        TextView resultTextView;
        TextView poidumTextView;
        TextView positionTextView;
        TextView nameTextView;
        TextView categorieTextView;
        TextView badgeLabel;
        ImageView commentLogo;
        ImageView selfieImageView;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        final LineInEnrollment player = lineInEnrollment[pos];
        if(v == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = mInflater.inflate(getResultLayoutCode(), parent,false);
            holder.starImg = v.findViewById(R.id.starImg);
            holder.resultTextView = v.findViewById(R.id.resultTextView);
            holder.poidumTextView = v.findViewById(R.id.poidumTextView);
            holder.positionTextView = v.findViewById(R.id.positionTextView);
            holder.nameTextView = v.findViewById(R.id.nameTextView);
            holder.categorieTextView = v.findViewById(R.id.categorieTextView);
            holder.badgeLabel = v.findViewById(R.id.badgeLabel);
            holder.commentLogo = v.findViewById(R.id.commentLogo);
            holder.selfieImageView = v.findViewById(R.id.selfieImageView);
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        holder.resultTextView.setText(player.score);
        String fullname = player.Pname + " " + player.Fname;
        // isUnion chooses MainPlaceSex, otherwise RollPlaceSex, and isHebrew chooses the label
        // language; for example, isUnion false, English and RollPlaceSex 3 give "General position:
        // 3".
        String position = isUnion ? SharedPreferencesManager.isHebrew() ? "מיקום מאוחד: " + player.MainPlaceSex
                                                                        : "union position: " + player.MainPlaceSex: SharedPreferencesManager.isHebrew() ? "מיקום כללי: " + player.RollPlaceSex
                                                                                                                                                         : "General position: " + player.RollPlaceSex;
        holder.nameTextView.setText(fullname);
        holder.positionTextView.setText(position);
        holder.categorieTextView.setText(player.sectionName);
        // The podium cell's background comes from the section place, and its text color is white
        // only for a podium finish; otherwise the text is transparent, which hides it.
        holder.poidumTextView.setBackgroundResource(Utils.getColorByPosition(player.SectionPlace));
        int color = player.havePodium() ? R.color.myWhite : R.color.transperent;
        holder.poidumTextView.setTextColor(ContextCompat.getColor(MyApplication.factory().getAppContext(), color));
        // The badge and the comment logo appear together only when the comment count is positive;
        // GONE also removes their space from the row.
        if (player.comments > 0) {
            holder.badgeLabel.setVisibility(View.VISIBLE);
            holder.commentLogo.setVisibility(View.VISIBLE);
        } else {
            holder.badgeLabel.setVisibility(View.GONE);
            holder.commentLogo.setVisibility(View.GONE);
        }

        if (player.isHaveSelfie()) {
            holder.selfieImageView.setVisibility(View.VISIBLE);
        }
        else {
            holder.selfieImageView.setVisibility(View.GONE);
        }

        // The count text is set even while hidden, so it is already correct when the badge becomes
        // visible.
        holder.badgeLabel.setText(String.valueOf(player.comments));

        // The star icon is set on every bind because recycled rows keep their old image.
        if(player.isFavorite)
            holder.starImg.setImageResource(R.mipmap.star1);
        else
            holder.starImg.setImageResource(R.mipmap.star0);

        // The listener reads the entry again from the array at tap time and changes that object,
        // so the new state survives later rebinds.
        holder.starImg.setOnClickListener(view -> {
            ImageView tappedStar=(ImageView)view;
            LineInEnrollment tappedPlayer = lineInEnrollment[pos];
            if(tappedPlayer.isFavorite) {
                // Removal updates the database, then the flag and icon, with no check on the
                // outcome of delete.
                SqliteDB.getInstance().delete(tappedPlayer.number, tappedPlayer.comp);
                tappedPlayer.isFavorite = false;
                tappedStar.setImageResource(R.mipmap.star0);
            }
            else {
                // addData takes the competition then the participant number, both as strings.
                final int addedNum = SqliteDB.getInstance().addData("" + tappedPlayer.comp, "" + tappedPlayer.number);
                // Here addData uses -1 for an error and 1 for the 10-favorite limit.
                if (addedNum == SqliteDB.unkownError) {
                    Toast.makeText(mContext, "Unknown Error occurred", Toast.LENGTH_LONG).show();
                }
                else if (addedNum == SqliteDB.maxNumberOfFavsError) {
                    Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                }
                else {
                    // The flag and icon change only when addData reported neither known error.
                    tappedPlayer.isFavorite = true;
                    tappedStar.setImageResource(R.mipmap.star1);
                }
            }
        });

        return v;
    }

}
