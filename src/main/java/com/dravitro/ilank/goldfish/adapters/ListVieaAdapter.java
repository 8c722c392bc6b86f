/*
 * Fills a ListView from parallel arrays indexed by row position: images, data and results fill
 * three text fields, and favoriates says whether the Hetz star is on. Tapping the star adds or
 * deletes a favorite in sqliteDB, keyed by the row's comps and bibs values. The tap also updates
 * the star and the favoriates entry, so later binds of the same row show the new state.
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

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

public class ListVieaAdapter extends ArrayAdapter<String> {

    String[] images;
    String[] data;
    String[] results;
    Context mContext;
    int[] favoriates;
    int comp;
    SqliteDB sqliteDB;
    int[] bibs;
    int[] comps;

    public ListVieaAdapter(Context context , String[] images, String[] data,String[] results, int[] favoriates,int[] bibs,int comp,SqliteDB sqliteDB,int[] comps) {
        // The superclass is given no items, so getCount is overridden to return data.length. Every
        // other array must be at least that long, or getView throws
        // ArrayIndexOutOfBoundsException.
        super(context, R.layout.listview_item);
        this.images = images;
        this.data = data;
        this.results = results;
        this.favoriates = favoriates;
        mContext = context;
        this.comp = comp;
        this.sqliteDB = sqliteDB;
        this.bibs = bibs;
        this.comps = comps;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row arrives with its holder stored in the tag, so findViewById runs only when
        // a new row is inflated.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item, parent, false);
            holder = new ViewHolder();
            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
            holder.mHetz = convertView.findViewById(R.id.Hetz);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);


        // The star is set on every call because a recycled view may still show the previous row's
        // star.
        if(favoriates[pos]==0) {
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        }
        else{
            holder.mHetz.setBackgroundResource(R.mipmap.star1);
        }

        // A new listener is attached on each bind so the captured pos matches the row now shown,
        // not the row the recycled view held earlier.
        holder.mHetz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (favoriates[pos]==0)
                {
                    // The key is passed as strings built from the int arrays, comp first and then
                    // bib; delete below takes them as ints in the opposite order, bib then comp.
                    int res=sqliteDB.addData(comps[pos]+"",bibs[pos]+"");
                    // 10 means the favorites list is full
                    if (res==10)
                    {

                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The star and the array entry change only when the add succeeds, so a
                        // full list leaves the row unstarred.
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // Removal clears the array entry and the star before calling delete, and no
                    // result from delete is checked.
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
       TextView mresults;
        ImageView mHetz;
    }
}
