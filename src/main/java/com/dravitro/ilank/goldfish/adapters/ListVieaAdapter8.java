/*
 * Binds a set of parallel arrays into rows of listview_item8 and lets the star in each row add or
 * remove a favorite through SqliteDB. Every array is read at the same row index: images, data and
 * results fill three text views, favoriates picks the star icon, and comps with bibs form the key
 * passed to addData and delete. A click writes the new state back into the favoriates array, so
 * the star is drawn correctly when the row is rebound later.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

public class ListVieaAdapter8 extends ArrayAdapter<String> {
    String[] images;
    String[] data;
    String[] results;
    Context mContext;
    int[] bibs;
    /**
     * Per-row favorite flag: 0 means not a favorite and any other value means favorite; the star
     * click listener changes it in place.
     */
    int[] favoriates;
    int comp;
    SqliteDB sqliteDB;
    int[] comps;

    public ListVieaAdapter8(Context context, String[] images, String[] data,String results[],int[] bibs, int[] favoriates,int comp, SqliteDB sqliteDB,int[] comps) {
        // Only the layout is given to the base class, so its own item list stays empty and the row
        // count comes from the getCount override.
        super(context, R.layout.listview_item8);
        this.images = images;
        this.data = data;
        this.results = results;
        this.mContext = context;
        this.bibs=bibs;  this.favoriates=favoriates; this.comp=comp;this.sqliteDB=sqliteDB; this.comps=comps;
    }


    @Override
    public int getCount() {
        // The row count comes from data alone, so every other array must hold at least data.length
        // entries, or getView fails with an index error.
        return data.length;
    }

    /**
     * Caches the row's child views; it is stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView mImage;
        TextView mData;
        TextView mresults;
        TextView mefresh;
        RelativeLayout layout;
        ImageView mHetz;
    }

    @Override
    public View getView(final int pos, View v, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        if(v == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned row itself.
            v = mInflater.inflate(R.layout.listview_item8, parent,false);
            holder.mImage = v.findViewById(R.id.imageView);
            holder.mData = v.findViewById(R.id.textView);
            holder.mresults = v.findViewById(R.id.textView2);
            holder.mefresh = v.findViewById(R.id.textView12);
            holder.layout= v.findViewById(R.id.layout);
            holder.mHetz=v.findViewById(R.id.Hetz) ;
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);


        Integer.parseInt(images[pos]);
        // The icon is set on every bind because a recycled row still shows the previous row's
        // star.
        if(favoriates[pos]==0)
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        else
            holder.mHetz.setBackgroundResource(R.mipmap.star1);

        // The listener is replaced on each bind so that it captures this row's pos and acts on
        // this row's entries.
        holder.mHetz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(favoriates[pos]==0) {
                    // A return of maxNumberOfFavsError from addData means the limit was hit, and
                    // then the star and favoriates stay unchanged.
                    final int addedNum = sqliteDB.addData("" + comps[pos], "" + bibs[pos]);
                    if (addedNum == SqliteDB.maxNumberOfFavsError) {
                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    } else {
                        view.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // The local flag and icon change before the row is removed; delete takes bib
                    // then comp as ints, while addData takes comp then bib as strings.
                    favoriates[pos]=0;
                    view.setBackgroundResource(R.mipmap.star0);
                    sqliteDB.delete(bibs[pos],comps[pos]);
                }
            }
        });

        return v;
    }


}
