/*
 * Shopping cart screen. It loads the stored products from SqliteDB once when created, lists them,
 * and shows a payment button labelled with the total. Each resume rebuilds the list and the button
 * from the in-memory array. Removing an item shrinks that array, deletes the row by product code
 * and refreshes both. Tapping an item opens SliderActivity on it with canBuy set to false, and the
 * second button returns to the previous screen.
 */
package com.dravitro.ilank.goldfish.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.adapters.CartAdapter;
import com.dravitro.ilank.goldfish.interfaces.CartAdapterInterface;
import com.dravitro.ilank.goldfish.models.Product;
import com.dravitro.ilank.goldfish.repositories.SharedPreferencesManager;
import com.dravitro.ilank.goldfish.repositories.SqliteDB;

public class CartActivity extends BaseActivity  implements CartAdapterInterface {
    RecyclerView recyclerView;
    private Product[] products;
    Button goToPaymentBtn;
    Button addImageBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cart);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        goToPaymentBtn = findViewById(R.id.goToPaymentBtn);
        addImageBtn = findViewById(R.id.addImageBtn);

        String text = SharedPreferencesManager.isHebrew() ? "עגלת קניות" : "Shopping Cart";
        topTitle.setText(text);

        goToPaymentBtn.setOnClickListener( v -> {
            Intent intent = new Intent(this,PaymentActivity.class);
            startActivity(intent);
        });

        addImageBtn.setOnClickListener( v -> {
          onBackPressed();
        });

        // Read only here, so onResume shows this array rather than reading the database again.
        products = SqliteDB.getInstance().getAllProducts();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    public void onResume() {
        super.onResume();
        setAdapter();
        setGoToPaymentUI();
    }

    private void setGoToPaymentUI() {
        // A flat price per product: three products give 45, shown as "המשך לתשלום 45 ₪".
        int productPrice = 15;
        int sum = products.length * productPrice;
        String text = "המשך לתשלום " + sum + " ₪";
        goToPaymentBtn.setText(text);

        // Hidden when the cart is empty, so no payment is offered for an empty cart.
        int visibility = products.length > 0 ? View.VISIBLE : View.GONE;
        goToPaymentBtn.setVisibility(visibility);
    }

    private void setAdapter() {
        if (products == null) {
            return;
        }
        CartAdapter myAdapter = new CartAdapter(products, this);
        recyclerView.setAdapter(myAdapter);
    }

    @Override
    public void cellClicked(int position) {
        Intent intent = new Intent(this, SliderActivity.class);
        intent.putExtra("sliderableItems", products);
        intent.putExtra("startPosition", position);
        intent.putExtra("canBuy", false);
        startActivity(intent);
    }

    @Override
    public void trashClicked(int position) {
        Product product = products[position];

        // Copies every element except the removed one; with three products and position 1, the new
        // array is [p0, p2].
        Product[] productArray = new Product[products.length - 1];
        int j = 0;
        for (int i = 0; i < products.length; i++) {
            if (i != position) {
                productArray[j] = products[i];
                j++;
            }
        }
        products = productArray;

        // The database row is deleted by code after the in-memory array is updated, then the list
        // and the total are redrawn from that array.
        SqliteDB.getInstance().deleteProduct(product.code);
        setAdapter();
        setGoToPaymentUI();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
