/*
 * Shows a horizontal list of products, each with an image, name, love count, price and discount,
 * and opens IxtadexWebViewActivity when a product is tapped. Binding the last position calls
 * loadMore on the registered PageIndexInterface. The owner can then append to the same list object
 * it passed in and notify the adapter. Page count, list index, loading and more-products values
 * are only stored here, for the owner to read and update. Each holder keeps the product, activity
 * and base path from its last bind, and its click handler sends them on as intent extras.
 */
package com.ixtadex.gsrtc.bus.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.IxtadexWebViewActivity;
import com.ixtadex.gsrtc.bus.helpers.PageIndexInterface;
import com.ixtadex.gsrtc.bus.models.TabbedProduct;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;

public class TabbedProductHorizontalRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by reference with the owner, so products the owner appends show after it notifies the
     * adapter. A null list gives zero rows.
     */
    private ArrayList<TabbedProduct> productList;
    /**
     * Starts true, and only noMoreProducts changes it, to false.
     */
    private boolean isMoreProducts = true;
    private boolean isLoading;

    private Activity activity;

    private PageIndexInterface pageIndexInterface;
    /**
     * Starts at 1, and productListIndex starts at 0. This adapter never changes either itself;
     * only the owner does, through the setters.
     */
    private int pageCount = 1;
    private int productListIndex = 0;
    private String dtashionBasePath;

    TabbedProductHorizontalRecyclerAdapter(Activity activity, ArrayList<TabbedProduct> productList, String basePath) {
        this.activity = activity;
        this.productList = productList;
        this.dtashionBasePath = basePath;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // There is a single view type, so every row uses the same product layout.
            return new TabbedProductHorizontalViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.affiliate_item_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof TabbedProductHorizontalViewHolder) {
            TabbedProductHorizontalViewHolder itemHolder = (TabbedProductHorizontalViewHolder) holder;

            // End of the list reached: ask for more items
            if(position >= getItemCount()-1) {
                if(pageIndexInterface != null)
                    pageIndexInterface.loadMore();
            }

            // A null entry is allowed and shows a blank row with the error image.
            TabbedProduct product = productList.get(position);
            // A recycled row may still be loading the previous product's image.
            Picasso.with(activity).cancelRequest(itemHolder.productImage);
            if(product != null) {
                // The progress bar stays visible until Picasso reports success or failure. An
                // empty image URL sets the error drawable and hides the bar at once.
                itemHolder.progressBar.setVisibility(View.VISIBLE);
                if(!Utils.isNullOrEmpty(product.getMainImage())) {
                    Picasso.with(activity)
                            .load(product.getMainImage())
                            .placeholder(R.drawable.placeholder_loading)
                            .error(R.drawable.placeholder_error)
                            .into(itemHolder.productImage, new Callback() {

                                @Override
                                public void onSuccess() {
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    itemHolder.progressBar.setVisibility(View.GONE);
                                }
                            });
                } else {
                    itemHolder.productImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder_error));
                    itemHolder.progressBar.setVisibility(View.GONE);
                }
                itemHolder.productName.setText(product.getName());
                // Love count and discount use format strings from resources, which supply the
                // surrounding text.
                itemHolder.totalLoves.setText(activity.getString(R.string.format_love_count, product.getLoveCount()));
                itemHolder.productPrice.setText(product.getDiscountPriceFormatted());
                itemHolder.actualPrice.setText(product.getPriceFormatted());
                // Only a positive discount shows the discount text and the original price with a
                // strike-through line. For example, 20 shows both, while 0 hides them. The strike
                // flag is added with OR and not cleared, but the else branch hides the price view,
                // so a recycled row does not show it.
                if(product.getDiscountPercentage() > 0) {
                    itemHolder.discountText.setText(activity.getString(R.string.format_discount_price, product.getDiscountPercentage()));
                    itemHolder.discountText.setVisibility(View.VISIBLE);
                    itemHolder.actualPrice.setVisibility(View.VISIBLE);
                    itemHolder.actualPrice.setPaintFlags(itemHolder.actualPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    itemHolder.discountText.setVisibility(View.GONE);
                    itemHolder.actualPrice.setVisibility(View.GONE);
                }

            } else {
                // A null product clears the text fields so a recycled row shows none of the
                // previous product's details.
                itemHolder.productImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.placeholder_error));
                itemHolder.productName.setText("");
                itemHolder.totalLoves.setText("");
                itemHolder.productPrice.setText("");
                itemHolder.actualPrice.setText("");
                itemHolder.discountText.setVisibility(View.GONE);
            }

            // These are stored for onClick, which runs later and reads whatever the most recent
            // bind left here.
            itemHolder._product = product;
            itemHolder.activity = activity;
            itemHolder.dtashionBasePath = dtashionBasePath;
        }
    }

    @Override
    public int getItemCount() {
        // Returns zero for a null list, so a null list never reaches productList.get.
        return (productList == null) ? 0 : productList.size();
    }

    int getPageCount() {
        return pageCount;
    }
    void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    int getProductListIndex() {
        return productListIndex;
    }

    void setProductListIndex(int productListIndex) {
        this.productListIndex = productListIndex;
    }

    /**
     * Until this is called, reaching the end of the list requests nothing.
     */
    void setLoadProductsIndicator(PageIndexInterface loadInterface) {
        this.pageIndexInterface = loadInterface;
    }

    /**
     * There is no way to set this back to true on the same adapter.
     */
    public void noMoreProducts() {
        this.isMoreProducts = false;
    }

    public boolean isMoreProducts() {
        return isMoreProducts;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Inner, not static. The holder keeps its own activity and base path fields, which each bind
     * fills.
     */
    class TabbedProductHorizontalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView productImage;
        private TextView discountText, productName, totalLoves, actualPrice, productPrice;
        private ProgressBar progressBar;

        private TabbedProduct _product;
        private Activity activity;
        private String dtashionBasePath;

        TabbedProductHorizontalViewHolder(@NonNull View view) {
            super(view);

            productImage = view.findViewById(R.id.productImage);
            discountText = view.findViewById(R.id.discountText);
            productName = view.findViewById(R.id.productName);
            totalLoves = view.findViewById(R.id.totalLoves);
            actualPrice = view.findViewById(R.id.actualPrice);
            productPrice = view.findViewById(R.id.productPrice);
            progressBar = view.findViewById(R.id.dtashion_loader);
            // The whole row is the click target, not only the image or the name.
            view.setOnClickListener(this);
        }

        /**
         * The extras carry the product and base path from the last bind. The key names must match
         * what IxtadexWebViewActivity reads.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(activity, IxtadexWebViewActivity.class);
            intent.putExtra("PRODUCT", _product);
            intent.putExtra("DTASHION_BASE_PATH", dtashionBasePath);
            activity.startActivity(intent);
        }
    }
}
