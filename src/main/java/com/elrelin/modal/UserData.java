/*
 * Read-only profile holder: Gson sets each field from the same-named key of the reply object, and
 * SellerInfoActivity reads them back through the getters to fill its text views. A key the reply
 * lacks leaves that field null.
 */
package com.elrelin.modal;

/**
 * The seller's profile ("userdata" of the seller-info reply); Gson fills it by field name.
 */
public class UserData {
    private String business_name;
    private String seller_name;
    private String seller_country_code;
    private String seller_mobile;
    private String email;
    private String address;

    public String getBusiness_name() {
        return business_name;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getSeller_country_code() {
        return seller_country_code;
    }

    public String getSeller_mobile() {
        return seller_mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }
}
