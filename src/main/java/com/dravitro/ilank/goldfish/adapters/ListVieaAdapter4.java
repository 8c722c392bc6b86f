/*
 * Binds listview_item4 rows from parallel arrays: the first field shows the 1-based row number,
 * followed by the data, results and efresh texts. The efresh text is green on the first row and
 * red on all the others. Each row has a Hetz star driven by favoriates. Tapping the star adds or
 * deletes the favorite in sqliteDB by the row's comps and bibs values and keeps the array and the
 * star in step.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

public class ListVieaAdapter4 extends ArrayAdapter<String> {

    String[] images;
    String[] data;
    String[] results;
    String[] efresh;

    Context mContext;
    int comp;
    SqliteDB sqliteDB;
    int[] bibs;
    int[] comps;
    int[] favoriates;

    public ListVieaAdapter4(Context context, String[] images, String[] data,String[] results, String[] efresh,int[] bibs,int comp,int[]favoriates,SqliteDB sqliteDB,int[] comps) {
        // No items go to the superclass, so getCount returns data.length instead. results, efresh,
        // favoriates, bibs and comps must each be at least that long.
        super(context, R.layout.listview_item4);
        this.images = images;
        this.data = data;
        this.results = results;
        this.efresh = efresh;
        mContext = context;
        this.favoriates=favoriates;
        this.comp = comp;
        this.sqliteDB=sqliteDB;
        this.bibs = bibs;
        this.comps = comps;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their views cached in the tag; recycled rows reuse the
        // cached holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item4, parent, false);
            holder = new ViewHolder();
            holder.mImage = convertView.findViewById(R.id.imageView);
            holder.mData = convertView.findViewById(R.id.textView);
            holder.mresults = convertView.findViewById(R.id.textView2);
            holder.mefresh = convertView.findViewById(R.id.textView12);
            holder.mHetz = convertView.findViewById(R.id.Hetz);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The row number is computed rather than read from images; for example pos 0 shows "1" and
        // pos 4 shows "5".
        holder.mImage.setText(""+(pos+1));
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mefresh.setText(efresh[pos]);
        // Both colors are set on every bind so a recycled view does not keep the green of the
        // first row. Only pos 0 is green, so the order of the arrays decides which row gets it.
        if (pos==0)
        {
            holder.mefresh.setTextColor(Color.GREEN);
        }
        else
        {
            holder.mefresh.setTextColor(Color.RED);
        }
        // The star is reset on every bind from favoriates, which the click handler below keeps
        // current.
        if(favoriates[pos]==0) {
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        }
        else{
            holder.mHetz.setBackgroundResource(R.mipmap.star1);
        }

        // Reattached on every bind so the captured pos belongs to the row currently shown.
        holder.mHetz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (favoriates[pos]==0)
                {
                    // Sends comp and then bib as strings; delete below takes bib and then comp.
                    int res=sqliteDB.addData(comps[pos]+"",bibs[pos]+"");
                    // 10 means the favorites list is full
                    if (res==10)
                    {

                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // The star switches on only after a successful add; on the maximum result
                        // the row stays unstarred.
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // Clears the array entry and the star first, then removes the favorite from
                    // the database.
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
    }
}
