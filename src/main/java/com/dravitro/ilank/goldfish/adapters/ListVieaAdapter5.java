/*
 * Binds listview_item4 rows from parallel arrays with place, data, results and efresh texts, plus
 * a Hetz favorite star. The row whose images value, read as an integer, equals CurrentPlace gets a
 * yellow background. The efresh text is green on the first row and red on the rest. Star taps add
 * or delete the favorite in sqliteDB by the row's comps and bibs values and keep favoriates and
 * the star image in step.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.content.Context;
import android.graphics.Color;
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

public class ListVieaAdapter5 extends ArrayAdapter<String> {
    int CurrentPlace = 0;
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

    public ListVieaAdapter5(Context context, String[] images, String[] data, String[] results, String[] efresh,int CurrentPlace,int [] favoriates,int [] bibs,int comp,SqliteDB sqliteDB,int[] comps) {
        // The superclass holds no items, so getCount uses data.length, and every other array must
        // cover that many rows. CurrentPlace is fixed for the adapter's life.
        super(context, R.layout.listview_item4);
        this.images = images;
        this.data = data;
        this.results = results;
        this.efresh = efresh;
        mContext = context;
        this.CurrentPlace = CurrentPlace;
        this.comp = comp;
        this.sqliteDB = sqliteDB;
        this.bibs = bibs;
        this.favoriates = favoriates;
        this.comps = comps;
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and lookups happen only for a new row; recycled rows take their holder from
        // the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.listview_item4, parent, false);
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


        // images is also parsed as an integer just below, so each entry must be a decimal integer
        // string or Integer.parseInt throws NumberFormatException.
        holder.mImage.setText(images[pos]);
        holder.mData.setText(data[pos]);
        holder.mresults.setText(results[pos]);
        holder.mefresh.setText(efresh[pos]);
        // Example: with CurrentPlace 3, the row whose images entry is "3" gets a yellow
        // background. Other rows are reset, so a recycled view does not keep the yellow.
        if (Integer.parseInt(images[pos])==CurrentPlace)
        {
            holder.layout.setBackgroundColor(Color.YELLOW);
        }
        else
        {
            holder.layout.setBackgroundColor(Color.TRANSPARENT);
        }

        // The green color depends on pos 0, not on CurrentPlace, so the highlighted row and the
        // green row can differ. For example, with CurrentPlace 3, the first row is green and the
        // row showing "3" is yellow.
        if (pos==0)
        {
            holder.mefresh.setTextColor(Color.GREEN);
        }
        else
        {
            holder.mefresh.setTextColor(Color.RED);
        }
        // The star is set on every bind because recycled views carry the previous row's image.
        if(favoriates[pos]==0) {
            holder.mHetz.setBackgroundResource(R.mipmap.star0);
        }
        else{
            holder.mHetz.setBackgroundResource(R.mipmap.star1);
        }

        // A fresh listener per bind binds the click to the current pos.
        holder.mHetz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (favoriates[pos]==0)
                {
                    // A return of maxNumberOfFavsError means the favorites list is full, so the star
                    // and array stay unchanged.
                    int res=sqliteDB.addData(comps[pos]+"",bibs[pos]+"");
                    if (res==SqliteDB.maxNumberOfFavsError)
                    {

                        Toast.makeText(mContext, "10 favorites is the maximum", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // On success the star and array entry change together, so a later rebind
                        // shows the same state.
                        v.setBackgroundResource(R.mipmap.star1);
                        favoriates[pos] = 1;
                    }
                }
                else {
                    // Clears the local state, then deletes by bib and comp, the reverse of the
                    // argument order used by addData.
                    favoriates[pos]=0;
                    v.setBackgroundResource(R.mipmap.star0);
                    sqliteDB.delete(bibs[pos],comps[pos]);
                }

            }
        });

        return convertView;
    }








    /**
     * layout is kept so that getView can set the row background for the CurrentPlace highlight.
     */
    static class ViewHolder {
        TextView mImage;
        TextView mData;
        TextView mefresh;
        TextView mresults;
        ImageView mHetz;
        RelativeLayout layout;
    }
}
