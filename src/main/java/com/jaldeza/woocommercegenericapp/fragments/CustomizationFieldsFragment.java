/*
 * Builds a card of input fields for a product's customization options from the fragment arguments.
 * It reads a heading string and a serialized array of customization items, then sets the heading
 * text. When the array is non-empty, it adds one white card holding a vertical layout, with one
 * multi-line EditText for each item whose type is "text". Each field is tagged with its
 * customization id and required flag so the values can later be matched to their items.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.product.Customizable_items;

/**
 * This class is used to show the product customization fields dynamically using java code.
 */
public final class CustomizationFieldsFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView; the cast throws ClassCastException if the
     * host is not a FragmentActivity.
     */
    private FragmentActivity activity;
    private LinearLayout customizationLayout;
    private String headingText;
    public Customizable_items[] customizableItems;

    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        View view = layoutInflater.inflate(R.layout.fragment_product_customization_fields, container, false);
        headingText = getArguments().getString("headingFragment");
        // The arguments must contain "customizableItems": Bundle.getSerializable returns null for
        // a missing key, and the length check below would then throw NullPointerException.
        customizableItems = (Customizable_items[]) getArguments().getSerializable("customizableItems");
        LinearLayout linearLayout;
        LinearLayout.LayoutParams linearLayoutParams;
        // Used to get the items
        Customizable_items customizableItem;
        // Counts only the text fields actually added, so the first text field gets the top margin
        // even if non-text items come before it.
        int position = 0;

        CommonMethods.dpToPx(5, activity);
        CommonMethods.dpToPx(10, activity);

        // Get the name of the heading and set it
        TextView textView = (TextView) view.findViewById(R.id.textViewHeadingNameFragmentHorizontallScrollView);
        textView.setText(headingText);

        // Get the layout that holds the heading and the product layouts
        customizationLayout = (LinearLayout) view.findViewById(R.id.linearLayoutProductCustomization);

        // An empty array adds no card; an array with no text items still adds an empty card.
        if (customizableItems.length > 0) {
            // Create a main card view
            CardView cardView = new CardView(activity);
            LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Parameters for the cardview
            int cornerRadius = 5;
            float cardElevation = 10;
            int marginRight = 12;
            int marginLeft = 12;
            // CardView radius, elevation and LinearLayout margins are raw pixel values, so this
            // card's corners are 5 px regardless of screen density.
            cardView.setRadius(cornerRadius);
            cardView.setCardElevation(cardElevation);
            cardLayoutParams.setMargins(marginLeft, 0, marginRight, 0);

            cardView.setUseCompatPadding(true);
            cardView.setCardBackgroundColor(Color.WHITE);
            cardView.setLayoutParams(cardLayoutParams);

            // Create a linear layout that would be added to the card view
            linearLayout = new LinearLayout(activity);
            linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(linearLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            int topPad = 25;
            int margin = 15;
            // Change the margins of the layout
            linearLayoutParams.setMargins(margin, topPad, margin, margin);

            // Add views to the customization card dynamically
            for (Customizable_items customizable_items : customizableItems) {
                LinearLayout itemLayout = new LinearLayout(activity);
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayout.setLayoutParams(itemLayoutParams);
                itemLayout.setOrientation(LinearLayout.VERTICAL);

                // The first text field gets a 10 px top margin and no bottom margin; each later
                // field gets no top margin and a 10 px bottom margin.
                if (position == 0) {
                    itemLayoutParams.setMargins(10, 10, 10, 0);
                } else {
                    itemLayoutParams.setMargins(10, 0, 10, 10);
                }
                customizableItem = customizable_items;
                // if type is text
                if (customizableItem.getType().equalsIgnoreCase("text")) {
                    EditText editText = new EditText(activity);
                    editText.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // content for the tag, by concatenation, is separated by "_"
                    editText.setTag(customizableItem.getId_customization_field() + "_" + customizableItem.getRequired());
                    editText.setSingleLine(false);
                    // A required item (required equals "1") gets "* (" plus the localized "provide
                    // details" text and ")" after its trimmed title; other items show only the
                    // title.
                    editText.setHint(customizableItem.getTitle().trim()
                            + ((customizableItem.getRequired().equalsIgnoreCase("1")) ? "* (" +
                            CommonMethods.getLocalizedString(activity, R.string.app_text_provide_details) + ")" : ""));
                    itemLayout.addView(editText);
                    linearLayout.addView(itemLayout);
                    position++;
                }
            }
            cardView.addView(linearLayout);
            customizationLayout.addView(cardView);
        }
        return view;
    }
}
