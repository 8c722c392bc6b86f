/*
 * Shows images in a swipeable pager with a title above it, and broadcasts a share request for the
 * page in view when the right button is pressed. The pages come either from a passed array of
 * ImagePresnterItem with a start position, or, when none is passed, from a run of numbered image
 * names built around the single name in the intent. The nested adapter turns each array entry into
 * a PageFragment. The page listener keeps the title and the current index in step with swiping. In
 * landscape the action bar is hidden.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.ImagePresnterItem;
import com.dravitro.ilank.goldfish.utils.Utils;

public class ImageActivity extends WithRightButtonActivity {

    TextView title;
    String imgName;
    String fullName;
    int access;
    /**
     * The page in view, which rightBtnClicked reads to say which page to share.
     */
    int index = 0;

    /**
     * Size of the generated run: half the names come before the given image and half start from
     * it.
     */
    private int numberOfImagesToShow = 100;

    FragmentPagerAdapter adapterViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        progressBar = findViewById(R.id.progressBar);
        title = findViewById(R.id.topTitle);
        imgName = getIntent().getStringExtra("imgName");
        access = getIntent().getIntExtra("access", 0);
        fullName = getIntent().getStringExtra("fullName");

        int currentPosition = getIntent().getIntExtra("currentPosition", 0);
        ImagePresnterItem[] imagePresnterItems = (ImagePresnterItem[]) getIntent().getSerializableExtra("imagePresnterItemsStr");

        if (imagePresnterItems == null){
            title.setText(fullName);

            // The last 8 characters are a 4-digit image number followed by the extension
            String last8 = imgName.substring(imgName.length() - 8);
            // For "pic0150.jpg" the last eight characters are "0150.jpg", giving index 150, suffix
            // ".jpg" and prefix "pic". A name shorter than eight characters, or without four
            // digits there, makes this throw.
            int currentImageIndex = Integer.parseInt(last8.substring(0, 4));
            String suffix = last8.substring(4);
            String urlWithoutLast8 = imgName.substring(0, imgName.length() - 8);


            imagePresnterItems = new ImagePresnterItem[numberOfImagesToShow];

            int j = 0;
            // With 100 images, i runs from index-50 to index+49, so j fills slots 0 to 99 and slot
            // 50 holds the given image.
            for (int i = currentImageIndex - numberOfImagesToShow / 2; i < currentImageIndex + numberOfImagesToShow / 2; i++) {
                String number = ImagePresnterItem.toImgNumberString(i);
                String name = urlWithoutLast8 + number + suffix;
                imagePresnterItems[j] = new ImagePresnterItem(name,access,null);
                j++;
            }

            // Only the given image gets the person's name as its title; the others fall back to
            // their image names when selected.
            currentPosition = numberOfImagesToShow / 2;
            imagePresnterItems[currentPosition].title = fullName;

        }
        else{
            // A passed array uses the caller's start position, which must fall within that array.
            title.setText(imagePresnterItems[currentPosition].title);
        }

        ViewPager vpPager = findViewById(R.id.vpPager);
        adapterViewPager = new MyPagerAdapter(getSupportFragmentManager());
        ((MyPagerAdapter) adapterViewPager).datasource = imagePresnterItems;

        vpPager.setAdapter(adapterViewPager);
        vpPager.setCurrentItem(currentPosition);
        // Set by hand because the page listener is only added after the jump to the start page.
        index = currentPosition;

        vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                index = position;
                ImagePresnterItem thisItem = ((MyPagerAdapter) adapterViewPager).datasource[position];
                if (thisItem .title != null)
                    title.setText(thisItem .title);
                else
                    title.setText(thisItem .imgName);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only when the activity handles the rotation itself instead of being recreated.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getSupportActionBar().hide();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().show();
        }
    }

    @Override
    protected void rightBtnClicked() {
        Intent broadcastMessage = new Intent(Utils.BroadcastMessage.shareBtnClickedInViewPager.name());
        broadcastMessage.putExtra("page", index);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastMessage);
    }

    /**
     * datasource must be set before the adapter is attached, since getCount reads its length.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public ImagePresnterItem[] datasource;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return datasource.length;
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(position, datasource[position]);
        }
    }


}
