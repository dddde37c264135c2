/*
 * Data holders for one listed product and its images, filled by Gson through the field names and
 * read only through getters. A key missing from the reply leaves its field null, product_image
 * included.
 */
package com.elrelin.modal;

import java.io.Serializable;
import java.util.List;

/**
 * One product of the listing; Gson fills it by field name.
 */
public class ProductList {
    private String pid;
    private String desc;
    private String seller_country_code;
    private String seller_mobile;
    /**
     * The whole list is put into the gallery Intent as one extra, so every element must stay
     * Serializable or the Intent cannot carry it.
     */
    private List<Product_image> product_image;

    public String getPid() {
        return pid;
    }

    public String getDesc() {
        return desc;
    }

    public String getSeller_country_code() {
        return seller_country_code;
    }

    public String getSeller_mobile() {
        return seller_mobile;
    }

    public List<Product_image> getProduct_image() {
        return product_image;
    }

    /**
     * Serializable because the image list travels to the gallery in an Intent.
     */
    public static class Product_image implements Serializable {
        private String imagepath;
        private String outpath;

        public String getImagepath() {
            return imagepath;
        }

        public String getOutpath() {
            return outpath;
        }
    }
}
