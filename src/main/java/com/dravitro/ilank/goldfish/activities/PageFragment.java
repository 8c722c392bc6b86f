/*
 * Shows one page of a swipeable photo viewer: it displays a race image, shares it when the pager
 * broadcasts a share click for this page, and adds it to the cart on a buy click. The item and
 * page number travel in the fragment arguments and are restored in onCreate. The image comes from
 * CacheManager when a cached bitmap exists and otherwise from a URL built from the item. In both
 * cases bitmap holds what is shown once it has loaded. The share receiver is registered only
 * between onResume and onPause.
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
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.goldfish.MyApplication;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.enums.ProductKind;
import com.dravitro.ilank.goldfish.models.ImagePresnterItem;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.ShareManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;
import com.dravitro.ilank.goldfish.utils.Utils;

import java.io.FileNotFoundException;

public class PageFragment extends Fragment {


    private ImagePresnterItem imagePresnterItem;

    /**
     * Stays null until the image is read from cache or the download finishes, so share clicks
     * before that do nothing.
     */
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    private int page;

    // newInstance constructor for creating fragment with arguments
    public static PageFragment newInstance(int page,ImagePresnterItem imagePresnterItem) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putString("imagePresnterItem", new Gson().toJson(imagePresnterItem));
        args.putInt("page", page);
        fragment.setArguments(args);
        // Also set directly, so the value is present before onCreate reads it back from the
        // arguments.
        fragment.page = page;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemJson= getArguments().getString("imagePresnterItem");
        // The item is passed as a JSON string in the arguments so it survives recreation along
        // with the bundle, and the page number likewise.
        imagePresnterItem = new Gson().fromJson(itemJson,ImagePresnterItem.class);
        page = getArguments().getInt("page");
    }


    private BroadcastReceiver shareBtnReceiver =
            new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    // Every resumed page receives the same broadcast. The "page" extra, which
                    // defaults to -1 when absent, picks the one page that shares.
                    int clickedPage=intent.getIntExtra("page",-1);
                    if (clickedPage!=page) return;
                    if (bitmap==null)
                        return;
                    ShareManager.shareImageBitMap(bitmap,PageFragment.this);
                }
            };

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered here and removed in onPause, so only resumed pages react to share clicks.
        LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext()).registerReceiver((shareBtnReceiver), new IntentFilter(Utils.BroadcastMessage.shareBtnClickedInViewPager.name()));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        LocalBroadcastManager.getInstance(MyApplication.factory().getAppContext()).unregisterReceiver(shareBtnReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page, container, false);
        PhotoView personalImg = view.findViewById(R.id.personalImg);
        final Button buyImageBtn = view.findViewById(R.id.buyImageBtn);
        final ImageButton buyImageIconBtn = view.findViewById(R.id.buyImageIconBtn);
        try {
            // A cache miss surfaces as FileNotFoundException. That switches to loading from
            // baseImageUrl/access/imgName, with camholder shown as the placeholder.
            bitmap = CacheManager.readBitmap(imagePresnterItem.imgName);
            personalImg.setImageBitmap(bitmap);
        }
        catch (FileNotFoundException e)
        {
            UrlImageViewHelper.setUrlDrawable(personalImg, ImagePresnterItem.baseImageUrl+"/"+imagePresnterItem.access +"/"+imagePresnterItem.imgName, R.mipmap.camholder, new UrlImageViewCallback() {
                @Override
                public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                    // The downloaded bitmap is kept so the share receiver can use it later.
                    bitmap=loadedBitmap;
                }
            });
        }

        buyImageBtn.setVisibility(View.VISIBLE);
        buyImageIconBtn.setVisibility(View.VISIBLE);
        buyImageBtn.setOnClickListener((view1 -> {
            // Adds the image to the local product table and opens the cart. ProductKind.valueOf
            // throws if no constant is named "raceImage".
            Product product=new Product(ProductKind.valueOf("raceImage"),imagePresnterItem.imgName,imagePresnterItem.access,imagePresnterItem.imgName);
            SqliteDB.getInstance().insertProduct(product);
            startActivity(new Intent(getActivity(), CartActivity.class));
        }));
        buyImageIconBtn.setOnClickListener((view1 -> {
            // The icon only forwards to the text button's listener, so both add the same product.
            buyImageBtn.callOnClick();
        }));
        return view;
    }

}
