/*
 * Builds the product information tab from the fragment arguments read in onCreateView. It shows a
 * heading, a two-column table of attribute names and values, and an HTML description in a WebView
 * that a "view less / view more" label hides and shows. onAttach stores the host activity, which
 * supplies the context, the localized strings and the locale direction. Rows and the description
 * markup are set up differently for right-to-left locales. Showing the description casts the host
 * to ProductActivity and asks it to scroll to the bottom.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.ProductActivity;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;

import java.util.HashMap;

/**
 * A class to show the information tab in product activity
 */
public final class ProductInformationFragment extends Fragment {


    /**
     * Container that receives one horizontal row per attribute.
     */
    private LinearLayout tableLayout;
    private TextView headingView;
    /**
     * Toggle label. Its current text, compared against the localized "view more" string, is the
     * only record of whether the description is shown.
     */
    TextView viewLessMoreView;
    private String textDescription;
    WebView descriptionWebView;
    FragmentActivity activity;
    /**
     * Attribute name to value pairs from the arguments. HashMap iteration order is unspecified, so
     * the row order is not fixed.
     */
    private HashMap<String, String> attributes;
    private String headingFragment = "";

    @Override
    public final void onAttach(Activity activity) {

        // Kept for contexts and localized strings in onCreateView. The cast throws
        // ClassCastException if the host is not a FragmentActivity.
        this.activity = (FragmentActivity) activity;

        super.onAttach(activity);

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View myView = inflater.inflate(R.layout.fragment_show_product_information,
                container, false);

        // Arguments must be set before the view is created. A null getArguments() or a missing
        // attributesHashMap makes this method throw.
        headingFragment = this.getArguments().getString("headingFragment");
        textDescription = this.getArguments().getString("textDescription");
        attributes = (HashMap<String, String>) this.getArguments().getSerializable("attributesHashMap");
        tableLayout = (LinearLayout) myView.findViewById(R.id.linearLayoutTableFragmentShowProductInformation);
        myView.findViewById(R.id.linearLayoutProductDesc);
        descriptionWebView = (WebView) myView.findViewById(R.id.webViewShowProductInformation);
        headingView = (TextView) myView.findViewById(R.id.textViewHeadingFragmentShowProductInformation);
        viewLessMoreView = (TextView) myView.findViewById(R.id.txtViewViewLessMoreFragmentShowProductInformation);
        // The label starts as "view less", so the first tap takes the else branch and hides the
        // description.
        viewLessMoreView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_view_less));



        headingView.setText(headingFragment);

        // Converts dp to pixels, rounding to the nearest pixel. At density 2.0, 5dp gives
        // (int)(10.5) = 10px and 10dp gives 20px; at density 1.5, 5dp gives (int)(8.0) = 8px.
        float scale = getResources().getDisplayMetrics().density;
        int paddingpx5 = (int) (5 * scale + 0.5f);
        int paddingpx10 = (int) (10 * scale + 0.5f);

        LayoutParams lparam = null;
        LinearLayout innerLayout = null;
        TextView nameView = null;
        TextView valueView = null;

        for (String att_key : attributes.keySet()) {

            if (CommonMethods.isRtlLocale(activity)) {

                innerLayout = new LinearLayout(activity);
                innerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2));
                innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Both cells of the row share this one LayoutParams instance; width 0 with weight
                // 1 each splits the row into two equal columns.
                lparam = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);


                nameView = new TextView(activity);
                // In the right-to-left branch only vertical gravity is set, so horizontal
                // alignment is the TextView default; the other branch adds Gravity.START.
                nameView.setGravity(Gravity.TOP);
                nameView.setPadding(paddingpx10, paddingpx5, paddingpx5, paddingpx5);
                nameView.setLayoutParams(lparam);
                nameView.setText(att_key);
                nameView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));


                valueView = new TextView(activity);
                // Tagging the value cell with its attribute name lets it be found by that name
                // with findViewWithTag.
                valueView.setTag(att_key);
                valueView.setGravity(Gravity.TOP);
                valueView.setPadding(paddingpx10, paddingpx5, paddingpx5, paddingpx5);
                valueView.setLayoutParams(lparam);
                valueView.setText(attributes.get(att_key));
                valueView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

                innerLayout.addView(nameView);
                innerLayout.addView(valueView);
                // Rows are appended in key iteration order; an empty map leaves the table empty.
                tableLayout.addView(innerLayout);
            } else {
                innerLayout = new LinearLayout(activity);
                innerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 2));
                innerLayout.setOrientation(LinearLayout.HORIZONTAL);
                lparam = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);


                nameView = new TextView(activity);
                // START follows the layout direction, so text aligns to the leading edge.
                nameView.setGravity(Gravity.START | Gravity.TOP);
                nameView.setPadding(paddingpx10, paddingpx5, paddingpx5, paddingpx5);
                nameView.setLayoutParams(lparam);
                nameView.setText(att_key);
                nameView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));


                valueView = new TextView(activity);
                valueView.setTag(att_key);
                valueView.setGravity(Gravity.START | Gravity.TOP);
                valueView.setPadding(paddingpx10, paddingpx5, paddingpx5, paddingpx5);
                valueView.setLayoutParams(lparam);
                valueView.setText(attributes.get(att_key));
                valueView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

                innerLayout.addView(nameView);
                innerLayout.addView(valueView);
                tableLayout.addView(innerLayout);
            }
        }
        viewLessMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Branches on the label text: "view more" means the description is hidden, and any
                // other text means it is shown.
                if (viewLessMoreView.getText().toString().equalsIgnoreCase(CommonMethods
                        .getLocalizedString(activity, R.string.app_text_view_more))) {

                    // Shows the description and flips the label, then the host ProductActivity
                    // scrolls to the bottom so the text comes into view; the cast fails under any
                    // other host.
                    descriptionWebView.setVisibility(View.VISIBLE);
                    viewLessMoreView.setText(CommonMethods
                            .getLocalizedString(activity, R.string.app_text_view_less));
                    ((ProductActivity) getActivity()).scrollToBottom();
                } else {

                    // GONE removes the WebView from layout, so the space it took collapses.
                    descriptionWebView.setVisibility(View.GONE);
                    viewLessMoreView.setText(CommonMethods
                            .getLocalizedString(activity, R.string.app_text_view_more));

                }
            }
        });
        // Handling the direction of the product description according to the ltr and rtl direction of the locale
        String data;

        if (CommonMethods.isRtlLocale(activity)) {

            // The description is inserted as raw HTML between the body tags; only the dir
            // attribute differs between the two branches.
            data = "<html><body dir=\"rtl\"; style=\"text-align:justify;\">" + textDescription;

            data += "</body></html>";

        } else {

            data = "<html><body  style=\"text-align:justify;\">" + textDescription;

            data += "</body></html>";

        }
        descriptionWebView.getSettings().setJavaScriptEnabled(true);
        // Declaring UTF-8 in both the MIME type and the encoding argument keeps non-ASCII
        // description text intact.
        descriptionWebView.loadData(data, "text/html; charset=utf-8", "UTF-8");
        return myView;
    }

}
