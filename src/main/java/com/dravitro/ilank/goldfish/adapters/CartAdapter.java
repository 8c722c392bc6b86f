/*
 * Lists a cart's Product entries in a RecyclerView, each row showing the product code and an image
 * fetched from a URL built from the product's access and code. Taps on a row and on its trash
 * button go to the delegate as adapter positions; the adapter never changes the products array
 * itself.
 */
package com.dravitro.ilank.goldfish.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.dravitro.ilank.goldfish.R;
import com.dravitro.ilank.goldfish.interfaces.CartAdapterInterface;
import com.dravitro.ilank.goldfish.models.Product;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Product[] products;
    private CartAdapterInterface delegate;

    // data is passed into the constructor
    public CartAdapter(Product[] products, CartAdapterInterface delegate) {

        // The delegate must be non-null here, because its context builds the inflater used for
        // every row.
        this.inflater = LayoutInflater.from(delegate.getContext());
        this.products = products;
        this.delegate = delegate;
    }


    // inflates the layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cart_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = products[position];

        holder.codeLabel.setText(product.code);

        // Path is access then code, e.g. access 12 and code "A7" give .../images/12/A7.
        String urlString = "http://www.racehost.example/cust/race/images/" + product.access + "/" + product.code;
        UrlImageViewHelper.setUrlDrawable(holder.imageView, urlString);
    }


    // total number of cells
    @Override
    public int getItemCount() {
        return products.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageButton trashBtn;
        ImageView imageView;
        TextView codeLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            trashBtn = itemView.findViewById(R.id.trashBtn);
            imageView = itemView.findViewById(R.id.imageView);
            codeLabel = itemView.findViewById(R.id.codeLabel);

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed or laid out, and that value is passed on unchanged.
            itemView.setOnClickListener((View view) -> {
                if (delegate != null)
                {
                    delegate.cellClicked(getAdapterPosition());
                }
            });

            // Same position rule as the row tap; the delegate tells the two apart only by which
            // callback fires.
            trashBtn.setOnClickListener((View view) -> {
                if (delegate != null)
                {
                    delegate.trashClicked(getAdapterPosition());
                }
            });
        }
    }
}
