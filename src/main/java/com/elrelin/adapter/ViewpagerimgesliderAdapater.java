/*
 * Feeds a ViewPager one page per product image, each page inflating a layout whose image view
 * Glide fills from the image path. instantiateItem adds the inflated view to the container and
 * returns that same view as the page key, which isViewFromObject matches by identity and
 * destroyItem removes.
 */
package com.elrelin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elrelin.R;
import com.elrelin.modal.ProductList;

import java.util.List;

public class ViewpagerimgesliderAdapater extends PagerAdapter {
    private Activity activity;
    private List<ProductList.Product_image> imgarrayList;

    public ViewpagerimgesliderAdapater(Activity activity, List<ProductList.Product_image> images) {
        this.activity = activity;
        this.imgarrayList = images;
    }

    @Override
    public int getCount() {
        return imgarrayList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootview = inflater.inflate(R.layout.viewpager_item, container, false);

        ImageView imageView = rootview.findViewById(R.id.img_pager_item);

        Glide.with(activity).load(imgarrayList.get(position).getImagepath()).into(imageView);

        container.addView(rootview);
        return rootview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of viewpager_item to be a RelativeLayout, or removal throws
        // ClassCastException.
        container.removeView((RelativeLayout) object);

    }
}
