/*
 * Shows one slider page: an item's zoomable image and, when allowed, buy buttons. The image comes
 * from the item's in-memory bitmap, or is loaded from its URL while a spinner shows. While
 * resumed, the fragment listens for the local share broadcast and shares the bitmap currently in
 * its PhotoView. The "sliderableItem" and "canBuy" arguments must be set before onCreate reads
 * them.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.chrisbanes.photoview.PhotoView;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.SliderableItem;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

public class SliderPageFragment extends Fragment {

    private SliderableItem sliderableItem;
    private boolean canBuy;

    PhotoView photoView;
    ProgressBar progressBar;
    Button buyImageBtn;
    ImageButton buyImageIconBtn;

    private final BroadcastReceiver shareBtnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads whatever the view shows at broadcast time; when no bitmap is obtained, for
            // example before the image has loaded, nothing is shared.
            Bitmap bitmap = Utils.getBitmapFromImageView(photoView);
            if (bitmap == null) {
                return;
            }

            ShareManager.shareImageBitMap(bitmap, SliderPageFragment.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, so the fragment has to be created with its arguments
        // bundle.
        sliderableItem = (SliderableItem) getArguments().getSerializable("sliderableItem");
        canBuy = getArguments().getBoolean("canBuy");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered in onResume and removed in onPause on the same application-context manager,
        // so only resumed pages react to the share button.
        LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext()).registerReceiver(shareBtnReceiver,
                new IntentFilter(Utils.BroadcastMessage.shareBtnClickedInViewPager.name()));
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext()).unregisterReceiver(shareBtnReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);

        buyImageBtn = view.findViewById(R.id.buyImageBtn);
        buyImageIconBtn = view.findViewById(R.id.buyImageIconBtn);
        progressBar = view.findViewById(R.id.progressBar);
        photoView = view.findViewById(R.id.personalImg);

        // An item that already carries a bitmap is shown at once and skips the network load.
        if (sliderableItem.getImage() != null) {
            photoView.setImageBitmap(sliderableItem.getImage());
        } else {
            progressBar.setVisibility(View.VISIBLE);
            // The spinner is hidden in the load callback once the load completes.
            CacheManager.setImageFromUrl(photoView, sliderableItem.getImgUrl(), "", false, (v) -> {
                progressBar.setVisibility(View.GONE);
                return null;
            });
        }

        // Both buy controls share one visibility, so either both show or neither does.
        int visibility = canBuy ? View.VISIBLE : View.GONE;

        buyImageBtn.setVisibility(visibility);
        buyImageIconBtn.setVisibility(visibility);

        buyImageBtn.setOnClickListener((v -> {
            // Buying needs the item to be a Product; the cast throws for any other SliderableItem,
            // so canBuy must only be true for product items.
            Product product = (Product) sliderableItem;
            SqliteDB.getInstance().insertProduct(product);
            startActivity(new Intent(getActivity(), CartActivity.class));
        }));

        // The icon button reuses the text button's listener, so both run the same buy action.
        buyImageIconBtn.setOnClickListener(v -> buyImageBtn.callOnClick());

        return view;
    }
}
