/*
 * Binds listview_item6 rows from parallel arrays holding four text fields (images, data, results
 * and efresh) plus a Hetz favorite star taken from favoriates. Tapping the star adds or deletes
 * the favorite in sqliteDB, keyed by the row's comps and bibs values. It then updates the array
 * entry and the star, so later binds of that row agree with the database.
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

public class ListVieaAdapter6 extends ArrayAdapter<String> {
    int CurrentPlace = 0;
    String[] images;
    String[] data;
    String[] results;
    String[] efresh;
    Context mContext;
    int [] favoriates;
    int [] bibs;
    int comps[];
    SqliteDB sqliteDB;
    /**
     * Per-row comps and bibs arrays give the favorite key for each row; all arrays are indexed by
     * the same row position.
     */
    public ListVieaAdapter6(Context context, String[] images, String[] data, String[] results, String[] efresh,int CurrentPlace, int [] favoriates,int [] bibs,int [] comps,SqliteDB sqliteDB) {
        // No items go to the superclass, so getCount returns data.length, and the other arrays
        // must be at least that long.
        super(context, R.layout.listview_item6);
        this.images = images;
        this.data = data;
        this.results = results;
        this.efresh = efresh;
        mContext = context;
        this.CurrentPlace = CurrentPlace;
        this.favoriates = favoriates;
        this.bibs = bibs;
        this.comps = comps;
        this.sqliteDB = sqliteDB;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views cached in the tag; a recycled row reuses that
        // holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item6, parent, false);
            holder = new ViewHolder();
            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
            holder.mefresh = convertView.findViewById(R.id.textView12);
            holder.layout = convertView.findViewById(R.id.layout);
            holder.mHetz = convertView.findViewById(R.id.Hetz);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        // All four texts are set on every bind so a recycled view shows only the current row.
        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mefresh.setText(efresh[pos]);
        Integer.parseInt(images[pos]);
        // The star comes from favoriates on each bind, since the recycled view may show another
        // row's star.
        if(favoriates[pos]==0) {
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        }
        else{
            holder.mHetz.setBackgroundResource(R.mipmap.star1);
        }

        // Set on every bind so the captured pos is the row now displayed.
        holder.mHetz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (favoriates[pos]==0)
                {
                    // A return of maxNumberOfFavsError means the favorites list is full, so the row
                    // stays unstarred and a message is shown.
                    int res=sqliteDB.addData(comps[pos]+"",bibs[pos]+"");
                    // The comparison uses the shared constant from SqliteDB, so the limit check
                    // follows whatever value the database class defines.
                    if (res==SqliteDB.maxNumberOfFavsError)
                    {


                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The star and array entry change only after the add succeeds.
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // Clears the state shown in the row first, then deletes by bib and comp.
                    favoriates[pos]=0;
                    v.setBackgroundResource(R.mipmap.star0);
                    sqliteDB.delete(bibs[pos],comps[pos]);
                }

            }
        });

        return convertView;
    }








    static class ViewHolder {
        TextView mImage;
        TextView mData;
        TextView mefresh;
        TextView mresults;
        ImageView mHetz;
        RelativeLayout layout;
    }
}
