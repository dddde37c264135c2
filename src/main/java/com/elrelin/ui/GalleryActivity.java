/*
 * Full-screen image pager: reads the image list and the start index from the launching Intent and
 * hands the list to a ViewpagerimgesliderAdapater.
 */
package com.elrelin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.elrelin.R;
import com.elrelin.adapter.ViewpagerimgesliderAdapater;
import com.elrelin.modal.ProductList;

import java.util.List;

/**
 * Shows a product's images ("imagelist") in a pager, starting at the "position" extra.
 */
public class GalleryActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Unchecked cast: the extra must be a Serializable list of Product_image; a missing extra
        // gives null, which goes straight to the adapter.
        List<ProductList.Product_image> images = (List<ProductList.Product_image>) getIntent().getSerializableExtra("imagelist");
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ViewpagerimgesliderAdapater(this, images));
        // Set after the adapter so the pager has pages to move to; with no position extra it opens
        // on the first image.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
