/*
 * Base activity that puts a right-side navigation drawer behind a custom action bar with a drawer
 * toggle button and a back button. On each resume it re-titles the menu items and fills the drawer
 * header from compLine, or shows a default image and app name when compLine is null. Each menu
 * selection goes through ItemType to one of three outcomes: a new activity, a WebViewActivity
 * given a built URL and title, or a language toggle that re-renders the screen in place.
 * drawerLayout, navigationView and compLine are read but not assigned in this class, so
 * drawerLayout and navigationView must be set before onResume runs.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.models.ItemType;
import com.dravitro.ilank.goldfish.models.LineInMain;
import com.dravitro.ilank.goldfish.repositories.CacheManager;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;

public class WithMenuActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Number of leading menu items that renderMenu re-titles; subclasses change the count by
     * overriding getNumberOfMenuItems.
     */
    private static final int numberOfMenuItems = 6;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ImageButton togBtn;
    /**
     * Source of the header image, title and subtitle and of the web URL parameters; null makes the
     * header show default branding.
     */
    LineInMain compLine;

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilding the titles and header on every resume picks up a language toggled on another
        // screen, and closing the drawer afterwards means returning to this screen never leaves it
        // open.
        renderMenu();
        renderHeader();

        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        ItemType item_clicked = ItemType.getItemType(item);

        switch (item_clicked) {
            case eventDetailsItem:
            case findResultsItem:
            case privacyPolicyItem:
            case berorimItem:
            case cartItem:
                goToItemActivity(item_clicked);
                break;
            case languageItem:
                // The preference is toggled before the hooks and renderMenu run, so they all read
                // the new language; the drawer closes once the UI is redrawn.
                SharedPreferencesManager.toggleLan();
                setLanguageUI();
                renderLanguageUI();
                renderMenu();
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
        }

        // Returning false leaves the tapped item unhighlighted in the NavigationView.
        return false;
    }

    /**
     * Empty hook that runs after setLanguageUI on a language toggle, for subclasses to redraw
     * their own views.
     */
    protected void renderLanguageUI() {

    }

    /**
     * Empty hook that runs first on a language toggle, right after the preference changes.
     */
    protected void setLanguageUI() {

    }

    @Override
    protected void setActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.with_menu_action_bar);

        topTitle = getActionBarView().findViewById(R.id.topTitle);

        backBtn = getActionBarView().findViewById(R.id.backBtn);

        togBtn = getActionBarView().findViewById(R.id.togBtn);
        togBtn.setOnClickListener(v -> {
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        });

        setBackBtnVisibility();

        // super inside the lambda refers to BaseActivity's onBackPressed, so this button leaves
        // the screen even while the drawer is open.
        backBtn.setOnClickListener(v -> super.onBackPressed());
    }

    public void renderHeader() {
        View headerView = navigationView.getHeaderView(0);
        ImageView imageView = headerView.findViewById(R.id.imageView);
        TextView headerTitle = headerView.findViewById(R.id.headerTitle);
        TextView headerSubTitle = headerView.findViewById(R.id.headerSubTitle);

        // Without a line, the subtitle keeps whatever text it already had.
        if (compLine == null) {
            imageView.setImageResource(R.mipmap.back8);
            headerTitle.setText(SharedPreferencesManager.isHebrew() ? "גולדפיש" : "Goldfish");
            return;
        }

        CacheManager.setImageFromUrl(imageView, compLine.comp, compLine.v);

        headerTitle.setText(compLine.description);
        headerSubTitle.setText(compLine.date);
    }

    public void renderMenu() {
        // Only the exact code "H" counts as Hebrew; any other value gives a left-to-right drawer.
        boolean lanIsHebrew = SharedPreferencesManager.appLanguage.equals("H");
        Menu menu = navigationView.getMenu();

        if (lanIsHebrew) {
            navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        else {
            navigationView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        // The menu must hold at least getNumberOfMenuItems items, because getItem is called for
        // every index below that count.
        for (int i = 0; i < getNumberOfMenuItems(); i++) {
            MenuItem item = menu.getItem(i);
            item.setTitle(ItemType.getItemType(item).getDescription());
        }
    }

    private void goToItemActivity(ItemType currentItem) {
        switch (currentItem) {
            case eventDetailsItem:
            case berorimItem:
                String urlStr = "";

                // Event details sends comp and union as two event parameters, while the berorim
                // page passes the description through Uri.encode, so a space in it becomes %20.
                if (currentItem == ItemType.eventDetailsItem) {
                    urlStr = "https://www.scoreboard.example/results/statisticDJ/?event1=" + compLine.comp + "&event2=" + compLine.union + "&lan=" + SharedPreferencesManager.appLanguage + "&clean=1&hideBtns=1";
                }
                else {
                    urlStr = "https://www.scoreboard.example/results/berorim/?event=" + compLine.comp + "&lan=" + SharedPreferencesManager.appLanguage + "&eventname=" + Uri.encode(compLine.description);
                }

                startIntentToWebActivity(urlStr, currentItem.getDescription());

                break;
            case findResultsItem:
                goToBigSearchActivity();
                break;
            case cartItem:
                goToCartActivity();
                break;
            case privacyPolicyItem:
                startIntentToWebActivity("https://docs.scoreboard.example/policy_goldfish.html", currentItem.getDescription());

                break;
        }
    }

    protected void goToBigSearchActivity() {
        Intent i = new Intent(WithMenuActivity.this, BigSearchActivity.class);
        startActivity(i);
    }

    protected void goToCartActivity() {
        Intent i = new Intent(WithMenuActivity.this, CartActivity.class);
        startActivity(i);
    }

    private void startIntentToWebActivity(String urlStr, String topTitleStr) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The receiving activity must read the URL and title under these same two keys.
        intent.putExtra("url", urlStr);
        intent.putExtra("topTitleStr", topTitleStr);

        startActivity(intent);
    }

    protected int getNumberOfMenuItems() {
        return numberOfMenuItems;
    }

    /**
     * Empty hook called at the end of setActionBar, after backBtn has been looked up, so
     * subclasses can show or hide it.
     */
    protected void setBackBtnVisibility() {

    }

}
