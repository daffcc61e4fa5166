/*
 * Shows a paged list of sellers fetched from the store endpoint. onCreate builds a RecyclerView
 * over the shared sellers list and requests page 1. An EndlessScrollListener then calls
 * loadSellers with later page numbers as the user scrolls. Each successful response is parsed with
 * Gson and appended to the same list the adapter holds, followed by notifyDataSetChanged. A
 * blocking progress dialog covers only the first request and is dismissed on success, on a parse
 * failure or on a network error.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.customs.SellerAdapter;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.seller.Seller;
import com.jaldeza.woocommercegenericapp.network.EndlessScrollListener;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SellersListActivity extends AppCompatActivity {

    private Context context;
    private Activity activity;

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    /**
     * Created here but handed to SellerAdapter, so pages are appended to it in place rather than
     * replacing it. The adapter only picks up changes after notifyDataSetChanged.
     */
    private ArrayList<Seller> sellers;
    private SellerAdapter sellersAdapter;
    private String title;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;

    /**
     * Starting page, and the value loadSellers compares against to decide whether to show the
     * progress dialog. Nothing in this class changes it, so only a request for page 1 shows the
     * dialog.
     */
    private int currentPage = 1;
    /**
     * Passed to the scroll listener as its visible threshold.
     */
    private int visibleThreshold = 5;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellers_list);

        context = getApplicationContext();
        activity = SellersListActivity.this;
        title = CommonMethods.getLocalizedString(context, R.string.app_text_sellers);

        toolbar = findViewById(R.id.toolbar_sellers_list);
        recyclerView = findViewById(R.id.recycler_view_sellers_list);

        sellers = new ArrayList<>();

        sellersAdapter = new SellerAdapter(context, activity, sellers);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(sellersAdapter);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(title);

        CommonMethods.setViewBackground(getApplicationContext(), toolbar);
        CommonMethods.applyStatusBarPadding(toolbar, getWindow(), getResources());

        // Requests page 1 directly; later pages come from the scroll listener attached below.
        loadSellers(currentPage);

        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadSellers(page);
            }
        };

        scrollListener.setVisibleThreshold(visibleThreshold);
        recyclerView.addOnScrollListener(scrollListener);

        CommonMethods.applyToolbarFont(toolbar, getApplicationContext());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one page of sellers and appends the result to the list. For page 1 a non-cancelable
     * dialog blocks the screen until the callback dismisses it. Later pages load in the background
     * while the rows already shown stay usable.
     */
    final void loadSellers(int pageNumber) {

        if(pageNumber == currentPage){
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(CommonMethods.getLocalizedString(context, R.string.app_text_wait));
            progressDialog.show();
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("page_number",  String.valueOf(pageNumber));
        // Page size is fixed at ten sellers per request.
        params.put("item_count",  "10");

        NetworkModel networkModel = new NetworkModel(getApplicationContext())
                .setActivity(this)
                .setURL(AppConstants.endpointGetSellers)
                .setMessage(
                        "SellersListActivity.java - getSellers - Getting sellers list"
                ).setHeaderParams(null)
                .setParams(params)
                .setVolleyCallback(new NetworkManager.NetworkCallback() {
                    @Override
                    public void onSuccess(String result) {

                        try{

                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws if install_module is absent, which ends in the
                            // catch below. A non-empty value is shown as a warning instead of the
                            // list, once the progress dialog is gone.
                            String moduleNotInstalledMessage = jsonObject.getString("install_module");
                            if (!moduleNotInstalledMessage.toString().trim().isEmpty()) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                CommonMethods.showWarningDialog(activity, moduleNotInstalledMessage.toString().trim());
                            }else{

                                Type listType = new TypeToken<ArrayList<Seller>>() {
                                }.getType();
                                ArrayList<Seller> sellerObjects = new ArrayList<>();

                                Gson gson = new Gson();
                                // The sellers array is turned back into a string so Gson can map
                                // it to a list of Seller objects. A missing sellers key throws and
                                // ends in the catch below.
                                sellerObjects = gson.fromJson(jsonObject.getJSONArray("sellers").toString(), listType);

                                // Appends rather than replaces, so each page extends the rows
                                // already shown.
                                sellers.addAll(sellerObjects);

                                sellersAdapter.notifyDataSetChanged();

                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        }catch (Exception ex){
                            // Any failure, from a malformed body to a missing key, dismisses the
                            // dialog before showing the error, so the screen is not left blocked.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            CommonMethods.showErrorDialog(SellersListActivity.this, ex);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // NetworkManager has reported the error; the progress dialog must not
                        // stay over it.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
        NetworkManager.getInstance(context).sendRequest(networkModel);
    }

}
