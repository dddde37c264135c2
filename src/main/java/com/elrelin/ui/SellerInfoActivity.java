/*
 * Profile screen: onCreate shows the progress dialog and asks ServiceAPI for Const.getSellerInfo,
 * and the reply comes back to this activity's own onResponse, which closes the dialog and copies
 * the userdata fields into the text views. The views must be bound before the request starts,
 * because onResponse writes to them.
 */
package com.elrelin.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrelin.R;
import com.elrelin.api.ServiceAPI;
import com.elrelin.listener.ResponseListener;
import com.elrelin.modal.UserData;
import com.elrelin.utils.Const;
import com.elrelin.utils.Utils;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Loads the seller's profile and shows the business name and contact details.
 */
public class SellerInfoActivity extends ABaseActivity implements ResponseListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tv_business_name)
    TextView tv_business_name;
    @BindView(R.id.tv_seller_name)
    TextView tv_seller_name;
    @BindView(R.id.tv_mobile)
    TextView tv_mobile;
    @BindView(R.id.tv_email)
    TextView tv_email;
    @BindView(R.id.tv_address)
    TextView tv_address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_info);
        // Binding comes first: toolbar and title are null until ButterKnife fills them, and the
        // next two calls use both.
        ButterKnife.bind(this);
        // setupToolBar goes through getSupportActionBar, so the toolbar is installed as the action
        // bar before that call.
        setSupportActionBar(toolbar);
        setupToolBar(toolbar, true, "Seller Info", title);
        Utils.showProgress(this);
        new ServiceAPI(this, this).getDATA(Const.getSellerInfo);
    }

    @Override
    public void onResponse(JSONObject response, String apiName, Const.API_RESULT status, String errorMessage) {
        // Dismissed before the status check, so a failed reply still closes the spinner.
        Utils.dismissProgress();
        // On a failure, or a reply without a userdata object, the views keep their layout text and
        // nothing is shown to the user.
        if (status == Const.API_RESULT.SUCCESS && response.optJSONObject("userdata") != null) {
            UserData userData = new Gson().fromJson(response.optJSONObject("userdata").toString(), UserData.class);
            tv_business_name.setText(userData.getBusiness_name());
            tv_seller_name.setText(userData.getSeller_name());
            // A country code of 44 and a mobile of 12345 show as "+44 12345"; a missing code shows
            // as "+null".
            tv_mobile.setText("+" + userData.getSeller_country_code() + " " + userData.getSeller_mobile());
            tv_email.setText(userData.getEmail());
            tv_address.setText(userData.getAddress());
        }
    }
}
