/*
 * Binds a list of products to card rows in a RecyclerView, showing each product's code, its
 * description and up to four image thumbnails loaded with Glide. onCreateViewHolder inflates a
 * row, and its ViewHolder caches the child views and the image rows' original sizes.
 * onBindViewHolder resets those rows, then lays them out by the product's image count. Taps on an
 * image and on the share, download or WhatsApp icons are all forwarded to the single
 * OnItemClickListener as the tapped view's id plus the row position, so the caller decides the
 * action. The product list is held by reference, not copied.
 */
package com.elrelin.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrelin.R;
import com.elrelin.modal.ProductList;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    /**
     * Backing list read on every count and bind; it must be non-null before the RecyclerView asks
     * for items.
     */
    List<ProductList> products;
    /**
     * Supplies the layout inflater for new rows and the context for Glide loads.
     */
    private Activity vContext;

    private final OnItemClickListener listener;

    /**
     * Replaces the list reference only; no notify call is made here, so visible rows change once
     * the caller notifies the adapter.
     */
    public void SetSearchData(List<ProductList> productList) {
        this.products = productList;
    }

    public ProductListAdapter(Activity activity, List<ProductList> Products, OnItemClickListener listener) {
        vContext = activity;
        products = Products;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id shifts whenever the list is reordered or filtered.
        return position;
    }

    // Each position gets its own view type, so rows are never reused across positions.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = vContext.getLayoutInflater();
        View row = inflater.inflate(R.layout.product_item, parent, false);
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Views are only ever switched to VISIBLE below. A held row may have shown another
        // product at this position, so its image rows start again as inflated.
        holder.layout1.setVisibility(View.GONE);
        holder.layout1.setLayoutParams(holder.layout1Params);
        holder.layout2.setVisibility(View.GONE);
        holder.layout2.setLayoutParams(holder.layout2Params);
        holder.card2.setVisibility(View.GONE);
        holder.card4.setVisibility(View.GONE);
        holder.moreImages.setVisibility(View.GONE);
        // Prefixes the product id with '#', e.g. id 42 shows as #42.
        holder.productCode.setText("#" + products.get(position).getPid());
        // Turns literal backslash-n and backslash-t pairs in the stored text into real line breaks
        // and tabs.
        holder.description.setText(products.get(position).getDesc().replace("\\n", "\n").replace("\\t", "\t"));
        // A null or empty image list leaves both image rows hidden, so only the code and text
        // show.
        if (products.get(position).getProduct_image() != null && products.get(position).getProduct_image().size() > 0) {
            holder.layout1.setVisibility(View.VISIBLE);
            // Four or more images: both rows and both right-hand cards are shown, and the first
            // four paths are loaded into image1 to image4 in order.
            if (products.get(position).getProduct_image().size() > 3) {
                holder.card4.setVisibility(View.VISIBLE);
                holder.layout2.setVisibility(View.VISIBLE);
                holder.card2.setVisibility(View.VISIBLE);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(3).getImagepath()).into(holder.image4);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(2).getImagepath()).into(holder.image3);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(1).getImagepath()).into(holder.image2);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(0).getImagepath()).into(holder.image1);
            } else if (products.get(position).getProduct_image().size() == 3) {
                holder.card2.setVisibility(View.VISIBLE);
                holder.layout2.setVisibility(View.VISIBLE);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(1).getImagepath()).into(holder.image2);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(0).getImagepath()).into(holder.image1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1200, 1);
                holder.layout2.setLayoutParams(params);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(2).getImagepath()).into(holder.image3);
            } else if (products.get(position).getProduct_image().size() == 2) {
                holder.card2.setVisibility(View.VISIBLE);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(1).getImagepath()).into(holder.image2);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(0).getImagepath()).into(holder.image1);
            } else if (products.get(position).getProduct_image().size() == 1) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1200, 1);
                holder.layout1.setLayoutParams(params);
                Glide.with(vContext).load(products.get(position).getProduct_image().get(0).getImagepath()).into(holder.image1);
            }
            // The overlay counts the images beyond the four shown, e.g. 6 images gives " + 2".
            if (products.get(position).getProduct_image().size() > 4) {
                holder.moreImages.setVisibility(View.VISIBLE);
                holder.moreImages.setText(" + " + (products.get(position).getProduct_image().size() - 4));
            }
        }
        // Each listener captures the position this row was bound at; the receiver tells the
        // buttons apart by the view id.
        holder.whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.image3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.image4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
    }

    /**
     * Receives the clicked view's resource id and the adapter position of its product.
     */
    public interface OnItemClickListener {
        void onItemClick(int id, int position);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView productCode;
        TextView moreImages;
        TextView description;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView whatsapp;
        ImageView download;
        ImageView share;
        CardView card1;
        CardView card2;
        CardView card3;
        CardView card4;
        LinearLayout layout1;
        LinearLayout layout2;
        // The image rows' sizes as inflated, before a bind fixes their heights.
        ViewGroup.LayoutParams layout1Params;
        ViewGroup.LayoutParams layout2Params;

        /**
         * Looks up every child once per inflated row and saves the image rows' inflated layout
         * params, which each bind restores before changing any heights.
         */
        public ViewHolder(View vitem) {
            super(vitem);
            productCode = vitem.findViewById(R.id.tv_productcode);
            moreImages = vitem.findViewById(R.id.tv_moreimage);
            description = vitem.findViewById(R.id.tv_description);
            image1 = vitem.findViewById(R.id.iv_1);
            image2 = vitem.findViewById(R.id.iv_2);
            image3 = vitem.findViewById(R.id.iv_3);
            image4 = vitem.findViewById(R.id.iv_4);
            share = vitem.findViewById(R.id.iv_share);
            download = vitem.findViewById(R.id.iv_download);
            whatsapp = vitem.findViewById(R.id.iv_seller_whatsapp);
            card1 = vitem.findViewById(R.id.cv_1);
            card2 = vitem.findViewById(R.id.cv_2);
            card3 = vitem.findViewById(R.id.cv_3);
            card4 = vitem.findViewById(R.id.cv_4);
            layout1 = vitem.findViewById(R.id.ll_1);
            layout2 = vitem.findViewById(R.id.ll_2);
            layout1Params = layout1.getLayoutParams();
            layout2Params = layout2.getLayoutParams();
        }
    }
}
