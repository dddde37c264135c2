/*
 * Shows the seller's product catalogue as a paged, searchable list and lets the user open, share
 * or download each product's images. Loading runs as a chain: callApi sends a request through
 * ServiceAPI, whose result comes back to onResponse, which either sets the toolbar title from
 * seller data and starts the first product page, or fills or extends the list. onResponse
 * recognises a product reply by rebuilding the request string from the shared pageNumber and
 * searchQuery fields, so those fields tie requests to responses. A scroll listener asks for later
 * pages, guarded by the loading flag, and a search box restarts from page 0. Sharing and
 * downloading go through DownloadTask, which fetches missing images into an external-storage
 * folder named after the app, then either confirms the save or opens a share chooser for them.
 */
package com.elrelin.ui;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.elrelin.MyClass;
import com.elrelin.R;
import com.elrelin.adapter.ProductListAdapter;
import com.elrelin.api.ServiceAPI;
import com.elrelin.listener.ResponseListener;
import com.elrelin.modal.ProductList;
import com.elrelin.modal.UserData;
import com.elrelin.utils.Const;
import com.elrelin.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives OneSignal subscription changes through onOSSubscriptionChanged and ServiceAPI results
 * through onResponse, which drives every change to the list.
 */
public class DashboardActivity extends ABaseActivity implements OSSubscriptionObserver, ResponseListener {
    @BindView(R.id.productlist)
    RecyclerView productlist;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.ll_nointenet)
    LinearLayout ll_nointenet;
    @BindView(R.id.tv_datanotfound)
    TextView tv_datanotfound;
    @BindView(R.id.tv_click)
    TextView tv_click;
    /**
     * Created lazily by callApi with this activity as the listener, then reused for every later
     * request.
     */
    ServiceAPI serviceApi;
    /**
     * Holds the rows shown by the adapter. A page 0 reply replaces it, later pages are appended to
     * it, and adapter click positions index into it.
     */
    List<ProductList> productList = new ArrayList<>();
    /**
     * Static, and set in onCreate from the application's default tracker before sendScreenName
     * uses it.
     */
    private static Tracker mTracker;
    @BindView(R.id.searchview)
    SearchView searchview;
    ProductListAdapter productListAdapter;
    /**
     * Zero-based page appended to each product request. Refresh and search changes reset it to 0,
     * and the scroll listener increments it.
     */
    int pageNumber = 0;
    /**
     * While true, the scroll listener sends no further page requests. It is set when a page is
     * requested and cleared when a page with a product array arrives.
     */
    private boolean loading;
    private LinearLayoutManager mLayoutManager;
    /**
     * Refreshed on every scroll event and read only inside that listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Chooses the outcome in DownloadTask.shareImages: true only saves the images and shows a
     * toast, false opens a share chooser. Each entry method sets it before starting its task.
     */
    boolean downloadMode = false;
    /**
     * Filled by SearchByProductName from the rows already loaded; it is cleared and refilled on
     * each call.
     */
    private List<ProductList> search_result_arraylist = new ArrayList<>();
    /**
     * Sent with the storage permission request and matched again in onRequestPermissionsResult.
     */
    int permissionRequestCode=123;
    int whatsappShareType;
    /**
     * Sent as the search parameter and also part of the string onResponse compares apiName
     * against.
     */
    String searchQuery="";
    /**
     * Created in onCreate on the main thread, so runnables posted to it, such as the delayed page
     * append, run on the UI thread.
     */
    protected Handler handler;
    /**
     * Kept as a field so the dialog's own option listeners can dismiss it.
     */
    AlertDialog shareDialog;

    /**
     * Filters only the rows already loaded, by a case-insensitive substring of each product's
     * description. For example, "RED" matches a description "dark red shirt".
     */
    private void SearchByProductName(String search_keyword) {
        search_result_arraylist.clear();
        for (int i = 0; i < productList.size(); i++) {
            if (productList.get(i).getDesc().toLowerCase().contains(search_keyword.toLowerCase())) {
                search_result_arraylist.add(productList.get(i));
            }
        }
        setSearchData(search_result_arraylist, search_keyword);
    }

    /**
     * Asks for write and read storage together; the answer arrives in onRequestPermissionsResult
     * under permissionRequestCode.
     */
    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(DashboardActivity.this,
                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE},
                permissionRequestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call and
        // the fullscreen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dashboard);
        // The application object is cast to MyClass to get the analytics tracker, which
        // sendScreenName needs right after.
        MyClass application = (MyClass) getApplication();
        mTracker = application.getDefaultTracker();
        sendScreenName();
        // Binds the annotated views. It must come after setContentView and before callApi, whose
        // offline branch already uses ll_nointenet.
        ButterKnife.bind(this);
        Utils.addActivities("DashboardActivity", this);
        // Starts the load chain: the seller info reply in onResponse triggers the first product
        // page with callApi(1).
        callApi(0);
        setSupportActionBar(toolbar);
        setupToolBar(toolbar, false, "", title);
        setToolbarRefreshButton();
        // Registers this activity so OneSignal reports subscription state changes to
        // onOSSubscriptionChanged.
        OneSignal.addSubscriptionObserver(this);
        handler = new Handler();
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the search box to this activity's searchable configuration from the system
        // SearchManager.
        searchview.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchview.setIconifiedByDefault(false);
        searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to the SearchView's default action; results
                // are already fetched while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text reloads page 0 with no query and with the progress dialog. One
                // or two characters send nothing, and three or more reload page 0 silently. For
                // example, typing "s", "sh", "shi" sends one request for "shi", and deleting back
                // to "sh" sends none and keeps searchQuery as "shi".
                if(newText.equalsIgnoreCase("")){
                    searchQuery="";
                    pageNumber = 0;
                    callApi(1);
                }else if(newText.length()>2){
                    searchQuery=newText;
                    pageNumber = 0;
                    callApi(2);
                }
                return false;
            }
        });
    }

    /**
     * Reports a screen view under the fixed name "DashboardActivity" to the tracker set in
     * onCreate.
     */
    private void sendScreenName() {
        Log.d("Google Analytics", "Setting screen name: " + "DashboardActivity");
        mTracker.setScreenName("DashboardActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shows the search results through the adapter, or the no-data text when there are none.
     * Before any product page has built an adapter, it always shows the no-data text.
     */
    private void setSearchData(List<ProductList> search_result_arraylist, String search_keyword) {
        if (productListAdapter != null) {
            productListAdapter.SetSearchData(search_result_arraylist);
            productListAdapter.notifyDataSetChanged();
            if (search_result_arraylist.isEmpty()) {
                tv_datanotfound.setVisibility(View.VISIBLE);
                productlist.setVisibility(View.GONE);
                tv_datanotfound.setText("Sorry, \n No data found");
            } else {
                tv_datanotfound.setVisibility(View.GONE);
                productlist.setVisibility(View.VISIBLE);
            }
        } else {
            tv_datanotfound.setVisibility(View.VISIBLE);
            productlist.setVisibility(View.GONE);
            tv_datanotfound.setText("Sorry, \n No data found");
        }
    }

    private void setToolbarRefreshButton() {
        // The refresh icon is looked up directly rather than bound, and is made visible because it
        // starts hidden in the layout.
        ImageView imgRefresh = findViewById(R.id.imgRefresh);
        imgRefresh.setVisibility(View.VISIBLE);
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh returns to the top and reloads seller info through callApi(0), then the
                // list from page 0 so it replaces the rows instead of appending to them.
                if (mLayoutManager != null)
                    mLayoutManager.scrollToPosition(0);
                pageNumber = 0;
                callApi(0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sellerinfo_menu, menu);
        // Returning true makes the inflated seller-info menu visible.
        return true;
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // The user id is read only on a change from not subscribed to subscribed; every change is
        // logged.
        if (!stateChanges.getFrom().getSubscribed() &&
                stateChanges.getTo().getSubscribed()) {
            String userId = stateChanges.getTo().getUserId();
        }
        Log.i("Debug", "onOSPermissionChanged: " + stateChanges);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Opens the seller screen with a slide animation. The call still falls through to super,
        // whose result is returned.
        if (item.getItemId() == R.id.sellerinfo) {
            Intent intent = new Intent(getApplicationContext(), SellerInfoActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.right_in, R.anim.right_slide);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * requestType selects the request: 0 is seller info with progress, 1 is a product page with
     * progress, and 2 is a product page without it. Other values send nothing. Offline, any value
     * shows the no-internet layout and a snackbar instead.
     */
    public void callApi(int requestType) {
        // The connectivity check comes first, so offline no request type shows a progress dialog.
        if (Utils.isOnline(this)) {
            if (requestType == 0) {
                Utils.showProgress(DashboardActivity.this);
                // The ServiceAPI is created here rather than in onCreate because callApi is the
                // first user, and this activity is passed as the listener.
                if (serviceApi == null)
                    serviceApi = new ServiceAPI(DashboardActivity.this, this);
                // This constant is also the apiName that onResponse compares to pick the
                // seller-info branches.
                serviceApi.getDATA(Const.getSellerInfo);
            } else if (requestType == 1) {
                Utils.showProgress(DashboardActivity.this);
                if (serviceApi == null)
                    serviceApi = new ServiceAPI(DashboardActivity.this, this);
                // The request string is productListing + page + "&search=" + query; for example,
                // page 2 with the query "shirt" gives productListing + "2&search=shirt".
                // onResponse rebuilds it from the current fields, so a reply built from earlier
                // values matches no product branch.
                serviceApi.getDATA(Const.productListing + pageNumber + "&search=" + searchQuery);
            }else if (requestType == 2) {
                // paging and search requests run without the progress dialog
                if (serviceApi == null)
                    serviceApi = new ServiceAPI(DashboardActivity.this, this);
                serviceApi.getDATA(Const.productListing + pageNumber + "&search=" +searchQuery);
            } else return;
        } else {
            // Offline, only the no-internet layout and a snackbar appear; nothing is retried
            // automatically.
            ll_nointenet.setVisibility(View.VISIBLE);
            Utils.snackBar(findViewById(android.R.id.content), getResources().getString(R.string.No_internet_available), false);
        }
    }

    @Override
    public void onResponse(JSONObject response, String apiName, Const.API_RESULT status, String errorMessage) {
        // Dismissed for every reply, including silent type 2 requests that never showed a dialog.
        Utils.dismissProgress();
        // On success, parses "userdata" into UserData with Gson, shows its business name as the
        // toolbar title, and then starts the first product page.
        if (apiName == Const.getSellerInfo && status == Const.API_RESULT.SUCCESS) {
            JSONObject userobject = response.optJSONObject("userdata");
            Gson gson = new Gson();
            Type type = new TypeToken<UserData>() {
            }.getType();
            final UserData userData = gson.fromJson(userobject.toString(), type);
            setupToolBar(toolbar, false, userData.getBusiness_name(), title);
            callApi(1);
        } else if (apiName == Const.getSellerInfo && status == Const.API_RESULT.FAIL) {
            // A failed seller lookup still loads products, so the list appears with the title left
            // empty.
            callApi(1);
        } else if (apiName.equals(Const.productListing + pageNumber + "&search=" + searchQuery) && status == Const.API_RESULT.SUCCESS) {
            // Bind the product list to the recycler view.
            JSONArray productArray = response.optJSONArray("product");
            // The TypeToken keeps the generic List<ProductList> type, so Gson builds ProductList
            // elements instead of plain maps.
            Gson gson = new Gson();
            Type type = new TypeToken<List<ProductList>>() {
            }.getType();
            if (pageNumber != 0) {
                if (productList != null) {
                    // The append runs after 2000 ms. loading is cleared only when the page has a
                    // product array; a page without one leaves loading true, so the scroll
                    // listener requests no further pages of this list.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (productArray != null) {
                                // The inserted range starts at the old size. For example, 20 rows
                                // plus a page of 10 notifies an insert at 20 with count 10.
                                int start = productList.size();
                                productList.addAll(gson.<List<ProductList>>fromJson(productArray.toString(), type));
                                productListAdapter.notifyItemRangeInserted(start, productList.size() - start);
                                loading = false;
                            } else {
                                // A later page without a product array shows a toast and leaves
                                // the rows as they were.
                                Utils.tostMessage(DashboardActivity.this, "No more product", true);
                            }
                        }
                    }, 2000);

                }
            } else {
                if (productArray != null) {
                    // Page 0 replaces the list and builds a new layout manager and adapter around
                    // it.
                    productList = gson.fromJson(productArray.toString(), type);
                    // A fresh list pages again, even after an earlier list reached its end.
                    loading = false;
                    // The new layout manager is also what the refresh button scrolls and what the
                    // scroll listener measures.
                    mLayoutManager = new LinearLayoutManager(this);
                    productlist.setLayoutManager(mLayoutManager);
                    productListAdapter = new ProductListAdapter(this, productList, new ProductListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int id, final int position) {
                            // Each clicked view id inside a row selects an action for the product
                            // at position.
                            switch (id) {
                                case R.id.iv_1:
                                    // Image slots iv_1 to iv_4 open the gallery on the product's
                                    // image list, starting at index 0 to 3 in turn.
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 0));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_2:
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 1));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_3:
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 2));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_4:
                                    startActivity(new Intent(getApplicationContext(), GalleryActivity.class).putExtra("imagelist", (Serializable) productList.get(position).getProduct_image()).putExtra("position", 3));
                                    overridePendingTransition(R.anim.right_in, R.anim.right_slide);
                                    break;
                                case R.id.iv_share:
                                    // Builds a dialog with three options: share the description as
                                    // text, download and share the images, or copy the description
                                    // to the clipboard.
                                    LayoutInflater li = LayoutInflater.from(DashboardActivity.this);
                                    View promptsView = li.inflate(R.layout.view_share_dialog, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            DashboardActivity.this);
                                    builder.setView(promptsView);
                                    builder.setCancelable(true);
                                    shareDialog = builder.create();
                                    LinearLayout llDesc = promptsView.findViewById(R.id.llDesc);
                                    LinearLayout llModelImg = promptsView.findViewById(R.id.llModelImg);
                                    LinearLayout llRealImg = promptsView.findViewById(R.id.llRealImg);
                                    LinearLayout llCancel = promptsView.findViewById(R.id.llCancel);
                                    llDesc.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            sharingIntent.setType("text/plain");
                                            // The text is "*Product Code " + pid + "*" followed by
                                            // the description, with literal backslash-n and
                                            // backslash-t sequences turned into real newlines and
                                            // tabs. For example, pid 12 and description "A\nB"
                                            // (with a literal backslash) give "*Product Code
                                            // 12*A", a newline, then "B".
                                            String shareBody = "*Product Code " + productList.get(position).getPid() + "*" + productList.get(position).getDesc().replace("\\n", "\n").replace("\\t", "\t");
                                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                            startActivity(Intent.createChooser(sharingIntent, "Share via"));
                                        }
                                    });
                                    llModelImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Below Android M, storage permissions are granted at
                                            // install time, so the images are shared with no
                                            // runtime check.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                                sharemultiimages(position);
                                            } else {
                                                try {
                                                    // Shares only if both permissions are already
                                                    // granted; otherwise it requests them and this tap
                                                    // shares nothing.
                                                    checkPermission(1, position);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    try {
                                                        // The new Throwable is caught at once, so the only
                                                        // effect is a second printed stack trace; nothing
                                                        // propagates.
                                                        throw new Throwable(
                                                                "Exception in retriveVideoFrameFromVideo(String videoPath)"
                                                                        + e.getMessage());
                                                    } catch (Throwable throwable) {
                                                        throwable.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    llRealImg.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData clip = ClipData.newPlainText("Description", "*Product Code " + productList.get(position).getPid() + "*" + productList.get(position).getDesc().replace("\\n", "\n").replace("\\t", "\t"));
                                            clipboard.setPrimaryClip(clip);
                                            Toast.makeText(getApplicationContext(), "Description Copied to Clipboard!", Toast.LENGTH_SHORT).show();
                                            // The clipboard option closes the dialog itself; the
                                            // description option leaves it open behind the
                                            // chooser.
                                            shareDialog.dismiss();
                                        }
                                    });
                                    llCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            shareDialog.dismiss();
                                        }
                                    });
                                    shareDialog.show();
                                    break;
                                case R.id.iv_seller_whatsapp:
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?text=" + "I am Intrested in " + productList.get(position).getPid() + " Product Collection" + "&phone=+" + productList.get(position).getSeller_country_code() + productList.get(position).getSeller_mobile() + "&abid=" + "+" + productList.get(position).getSeller_country_code() + productList.get(position).getSeller_mobile()));
                                    try {
                                        // With no app able to handle the whatsapp scheme,
                                        // startActivity throws, and this is caught to show an
                                        // install prompt.
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        Toast.makeText(DashboardActivity.this, "Please install Whatsapp.", Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }
                                    break;
                                case R.id.iv_download:
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        downloadImages(position);
                                    } else {
                                        try {
                                            // When permission is missing, checkPermission requests
                                            // it and returns false, so the user must tap download
                                            // again after granting.
                                            if (checkPermission()) {
                                                downloadImages(position);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            try {
                                                throw new Throwable(
                                                        "Exception in retriveVideoFrameFromVideo(String videoPath)"
                                                                + e.getMessage());
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }
                                    break;
                            }

                        }

                    });
                    productlist.setAdapter(productListAdapter);
                    // Fires while the user scrolls, not when the list is first shown, so a short
                    // first page alone requests nothing.
                    productlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = mLayoutManager.getItemCount();
                            lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                            // Loads when the last visible row is within 3 of the end. For example,
                            // with 20 items and last visible position 17, 20 <= 20 triggers a
                            // load.
                            if (!loading && totalItemCount <= (lastVisibleItem + 3)) {
                                // Only lists longer than 4 rows page; 4 rows or fewer only show
                                // "No more product".
                                if (mLayoutManager.getItemCount() > 4) {
                                    // pageNumber is raised before callApi so the request and the
                                    // later onResponse match use the new page, and loading then
                                    // blocks repeat requests until the append clears it.
                                    pageNumber++;
                                    callApi(2);
                                    loading = true;
                                    Utils.tostMessage(DashboardActivity.this, "Loading...", true);
                                } else {
                                    Utils.tostMessage(DashboardActivity.this, "No more product", true);
                                }
                            }
                        }
                    });
                    if (productList.isEmpty()) {
                        tv_datanotfound.setVisibility(View.VISIBLE);
                        productlist.setVisibility(View.GONE);
                        tv_datanotfound.setText("Sorry, \n No data found");
                    } else {
                        tv_datanotfound.setVisibility(View.GONE);
                        productlist.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A page 0 reply without a product array counts as no results: the rows are
                    // cleared and the no-data text is shown.
                    productList.clear();
                    if (productList.isEmpty()) {
                        tv_datanotfound.setVisibility(View.VISIBLE);
                        productlist.setVisibility(View.GONE);
                        tv_datanotfound.setText("Sorry, \n No data found");
                    } else {
                        tv_datanotfound.setVisibility(View.GONE);
                        productlist.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else if (apiName.equals(Const.productListing + pageNumber + "&search=" + searchQuery) && status == Const.API_RESULT.FAIL) {
            // A failed product request, on any page, clears the loaded rows and shows the no-data
            // text.
            productList.clear();
            if (productList.isEmpty()) {
                tv_datanotfound.setVisibility(View.VISIBLE);
                productlist.setVisibility(View.GONE);
                tv_datanotfound.setText("Sorry, \n No data found");
            } else {
                tv_datanotfound.setVisibility(View.GONE);
                productlist.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick({R.id.tv_click})
    public void onClick(View v) {
        // Retries the product request with the current pageNumber and searchQuery, with the
        // progress dialog shown.
        if (v.getId() == R.id.tv_click) {
            callApi(1);
        }
    }

    /**
     * Downloads any missing images of the product and then opens the share chooser.
     */
    public void sharemultiimages(int position) {
        downloadMode = false;
        new DownloadTask().execute(productList.get(position).getProduct_image());
    }

    /**
     * shareType is kept as whatsappShareType; position picks the product.
     */
    public void sharewhatsappmultiimages(int shareType, int position) {
        // Sets share mode before starting the task, because shareImages reads downloadMode only
        // when the task ends.
        downloadMode = false;
        whatsappShareType = shareType;
        new DownloadTask().execute(productList.get(position).getProduct_image());
    }

    /**
     * Downloads any missing images of the product and then only confirms the result with a toast.
     */
    public void downloadImages(int position) {
        downloadMode = true;
        new DownloadTask().execute(productList.get(position).getProduct_image());
    }

    /**
     * onPreExecute shows progress, doInBackground fetches missing images off the main thread, and
     * onPostExecute saves them and shares or confirms on the UI thread.
     */
    private class DownloadTask extends AsyncTask<List<ProductList.Product_image>, Integer, List<Bitmap>> {
        /**
         * Kept so shareImages can build URIs for every image of the product, including ones
         * already on disk that were not downloaded again.
         */
        List<ProductList.Product_image> productImages;
        // The output names of the downloaded images, in the order of the bitmap list.
        List<String> downloadedNames = new ArrayList<>();
        // Set when an image that is not saved yet could not be downloaded.
        boolean failed;

        protected List<Bitmap> doInBackground(List<ProductList.Product_image>... list) {
            int count = list[0].size();
            productImages = list[0];
            // The target folder is the app-named folder at the external storage root, created on
            // first use.
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + getResources().getString(R.string.app_name));

            if (!dir.exists()) {
                dir.mkdirs();
            }

            List<Bitmap> bitmapList = new ArrayList<>();
            HttpURLConnection connection = null;
            for (int i = 0; i < count; i++) {
                File file = new File(dir, list[0].get(i).getOutpath());
                // An image already saved under its output name is neither downloaded nor added to
                // the lists, so repeat shares skip the network.
                if (file.exists()) {
                    continue;
                }
                URL url = null;
                try {
                    url = new URL(list[0].get(i).getImagepath());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // The stream is buffered while decoding, and the bitmap and its output name
                    // are added together to keep both lists aligned.
                    Bitmap bitmap = BitmapFactory.decodeStream(new BufferedInputStream(input));
                    bitmapList.add(bitmap);
                    downloadedNames.add(list[0].get(i).getOutpath());
                } catch (IOException e) {
                    e.printStackTrace();
                    failed = true;
                } finally {
                    // Disconnects after each image, whether the download succeeded or failed.
                    connection.disconnect();
                }
            }
            return bitmapList;
        }

        protected void onPreExecute() {
            Utils.showProgress(DashboardActivity.this);
        }

        protected void onPostExecute(List<Bitmap> bitmapList) {
            shareImages(bitmapList);
        }

        protected void shareImages(List<Bitmap> bitmapList) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            final ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < bitmapList.size(); i++) {
                // Saves each downloaded bitmap under its matching output name before any URI is
                // built, so the files exist when shared.
                saveBitmap(bitmapList.get(i), downloadedNames.get(i));
            }
            for (int i = 0; i < productImages.size(); i++) {
                File shareDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + getResources().getString(R.string.app_name));
                // Rebuilds the file for each product image, so images saved by earlier runs are
                // shared too.
                File file = new File(shareDir, productImages.get(i).getOutpath());
                // Names that resolve outside the folder, such as "../x.jpg", are skipped and never
                // get a URI.
                if (!isInsideDir(shareDir, file)) {
                    continue;
                }
                // Turns the file into a content URI through the FileProvider authority
                // "com.elrelin.provider", so other apps can read it.
                Uri uri = FileProvider.getUriForFile(DashboardActivity.this, "com.elrelin.provider", file);
                uris.add(uri);
            }
            Utils.dismissProgress();
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.setType("image/*");
            // With downloadMode true the task only saves and confirms, or says that an image
            // failed. With false it opens a chooser with all collected URIs.
            if (downloadMode) {
                Utils.dismissProgress();
                Toast.makeText(DashboardActivity.this, failed ? "Download failed." : "Download Successfully.", Toast.LENGTH_SHORT).show();
            } else {
                startActivity(Intent.createChooser(shareIntent, "Share Images"));
            }
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the app-named folder. It returns null when
     * the name escapes the folder, and returns the file even if writing failed.
     */
    protected File saveBitmap(Bitmap bitmap, String img_name) {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        File file = null;
        if (!path.exists()) {
            path.mkdirs();
        }
        file = new File(path, img_name);
        if (!isInsideDir(path, file)) {
            return null;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The separator suffix
     * rejects the folder itself and siblings that share its prefix; for example, with base
     * "/a/app", "../appx/f.jpg" resolves to "/a/appx/f.jpg" and fails. An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Both read and write storage permissions must be granted; otherwise they are requested and
     * nothing is shared for this tap. shareType is stored as whatsappShareType; position picks
     * the product.
     */
    public void checkPermission(int shareType, int position) {
        if (ActivityCompat.checkSelfPermission(DashboardActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(DashboardActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            sharewhatsappmultiimages(shareType, position);
        }
    }

    /**
     * Returns true only when both storage permissions are granted; otherwise it requests them and
     * returns false.
     */
    public boolean checkPermission() {
        if (ActivityCompat.checkSelfPermission(DashboardActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(DashboardActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissionRequestCode == requestCode) {
            // Shows a denial toast when the result count is not 2 or the first requested
            // permission, write, was denied; a cancelled request gives an empty array and also
            // shows it. A grant starts nothing, so the user repeats the action.
            if (grantResults.length != 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, " Permission denied.", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super here; it opens a non-cancelable exit dialog instead, where yes
        // finishes the activity and no only dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashboardActivity.this, R.style.CustomDialog);
        View convertView = getLayoutInflater().inflate(R.layout.dialog_exitapp, null);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setView(convertView);
        TextView btn_yes = convertView.findViewById(R.id.btn_yes);
        TextView btn_no = convertView.findViewById(R.id.btn_no);

        final AlertDialog alertDialog = alertDialogBuilder.create();
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alertDialog.show();
    }
}
