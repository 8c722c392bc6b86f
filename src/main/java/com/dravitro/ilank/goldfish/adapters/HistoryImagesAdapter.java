/*
 * Shows EnrollmentAndComp entries either as images or as video thumbnails, fixed by isVideos for
 * the adapter's whole life. For videos, Glide loads an .mp4 URL built from compline.access and
 * lineInEnrollment.number, showing the spinner until the load ends and the play button only when
 * it succeeds. For images, CacheManager loads a URL built from access and img, keyed by an
 * "access-img" id. Taps on a row or on its play button both reach the delegate as cellClicked with
 * the adapter position.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.goldfish.models.EnrollmentAndComp;
import com.dravitro.ilank.goldfish.repositories.CacheManager;

public class HistoryImagesAdapter extends RecyclerView.Adapter<HistoryImagesAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private EnrollmentAndComp[] enrollmentAndComps;
    private HistoryAdapterInterface delegate;
    /**
     * Set at construction; it picks both the row layout and the loading path.
     */
    private boolean isVideos;

    // data is passed into the constructor
    public HistoryImagesAdapter(EnrollmentAndComp[] enrollmentAndComps, HistoryAdapterInterface delegate, boolean isVideos) {

        // delegate must be non-null here, and its context also starts every Glide request.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.enrollmentAndComps = enrollmentAndComps;
        this.delegate = delegate;
        this.isVideos = isVideos;
    }


    // inflates the layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts must contain imageView, progress and playImage, because the ViewHolder
        // looks up all three and sets a listener on playImage whatever isVideos is.
        int layoutNumber = isVideos ? R.layout.history_video_recycler_item : R.layout.history_images_recycler_item;
        View view = inflater.inflate(layoutNumber, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EnrollmentAndComp line = enrollmentAndComps[position];


        int access = line.compline.access;
        String imageName = line.lineInEnrollment.img;

        if (isVideos) {
            // e.g. access 40 and number 7 give .../videoapp/40/7.mp4.
            String url = "http://www.racehost.example/video/videoapp/" + line.compline.access + "/" + line.lineInEnrollment.number + ".mp4";
            RequestOptions requestOptions = new RequestOptions();
            // A reused row starts over with the spinner and without the play button.
            holder.progress.setVisibility(View.VISIBLE);
            holder.playImage.setVisibility(View.GONE);
            // Both listener methods return false, so Glide still puts the result or the failure on
            // holder.imageView itself.
            Glide
                    .with(delegate.getContext())
                    .load(url)
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure only the spinner goes; the play button stays hidden.
                            holder.progress.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progress.setVisibility(View.GONE);
                            holder.playImage.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .apply(requestOptions)
                    .thumbnail(Glide.with(delegate.getContext()).load(url))
                    .into(holder.imageView);

        } else {
            String urlString = "http://am1.racehost.example/cust/race/images/" + access + "/" + imageName;
            // Cache key for the image, e.g. access 40 and img "p1.jpg" give "40-p1.jpg".
            String id = access + "-" + imageName;
            CacheManager.setImageFromUrl(holder.imageView, urlString, id, false, null);
        }


    }


    // total number of cells
    @Override
    public int getItemCount() {
        return this.enrollmentAndComps.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ProgressBar progress;
        ImageButton playImage;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            progress = itemView.findViewById(R.id.progress);
            playImage = itemView.findViewById(R.id.playImage);


            itemView.setOnClickListener((View view) -> {
                if (delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });

            // Uses the same callback as a row tap, so the delegate sees no difference between the
            // two.
            playImage.setOnClickListener((View view) -> {
                if (delegate != null) {
                    delegate.cellClicked(getAdapterPosition());
                }
            });
        }

    }

}
