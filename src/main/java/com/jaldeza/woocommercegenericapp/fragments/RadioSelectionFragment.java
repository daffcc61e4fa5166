/*
 * Shows a tappable "Select <heading>" row for one product option and, on tap, opens a dialog
 * listing the option's values. The option items, heading and popup title come from the fragment
 * arguments, and buildOptionValues then maps each value string to its id. Each tap copies the
 * items with normalized flags, closes any earlier dialog and shows a new material dialog. That
 * dialog's list is driven by ProductOptionAdapter, which also receives this fragment.
 * selectedValue, selectedValueView and dismissDialog are public and can be used from outside the
 * fragment.
 */
package com.jaldeza.woocommercegenericapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.AppPreferences;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.models.product.Items;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A fragment showing a selectable option value that opens a selection dialog
 */
public final class RadioSelectionFragment extends Fragment {

    /**
     * Empty until a value is chosen; the click handler treats null and "" alike as no selection.
     */
    public String selectedValue = "";
    public String defaultText = "";
    public LinearLayout layout;
    public TextView selectedValueView;
    FragmentActivity activity;

    Items[] option;
    List<String> values;
    /**
     * Only one dialog is kept; each tap dismisses the previous one before replacing it.
     */
    com.afollestad.materialdialogs.MaterialDialog dialog;
    private TextView headingView;
    private String headingFragment = "Fragment Name";
    String headingPopup = "";

    /**
     * Maps value text to item id. With duplicate values the later item's id wins, while
     * values.indexOf finds the first match.
     */
    private HashMap<String, String> valueIdMap = new HashMap<String, String>();

    /**
     * Method to build select value list from options
     */
    private void buildOptionValues() {
        // Rebuilt on every call, so values lists the option values in array order.
        values = new ArrayList<String>();
        for (final Items optionValue : option) {

            values.add(optionValue.getValue());
            valueIdMap.put(optionValue.getValue(), optionValue.getId());

        }
        values.toArray(new CharSequence[values.size()]);
    }

    /**
     * Method to dismiss the option dialog if it is showing
     */
    public final void dismissDialog() {

        // Does nothing when no dialog has been built yet or the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {

            dialog.dismiss();

        }
    }

    @Override
    public final void onAttach(Activity activity) {

        this.activity = (FragmentActivity) activity;

        super.onAttach(activity);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Identify the fragment layout
        View myView = inflater.inflate(R.layout.fragment_radio_selection_popup,
                container, false);
        // Identify the fragment manager
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();

        headingFragment = this.getArguments().getString("headingFragment");
        headingPopup = this.getArguments().getString("headingPopup");
        // The option array must be present in the arguments, because buildOptionValues and the
        // click handler iterate it without a null check.
        option = (Items[]) this.getArguments().getSerializable("optionItems");

        layout = (LinearLayout) myView.findViewById(R.id.lnrLayoutFragmentRadioSelectionPopup);
        selectedValueView = (TextView) myView.findViewById(R.id.textViewSelectedValueFragmentRadioSelectionPopup);

        headingView = (TextView) myView.findViewById(R.id.textViewHeadingFragmentRadioSelectionPopup);


        // The heading reads as the localized "select" word, a space, and the option name.
        headingView.setText(CommonMethods.getLocalizedString(activity, R.string.app_text_select) + " " + headingFragment);

        CommonMethods.animateView(layout);

        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Integer selectedRadio = null;

                if (selectedValue != null && !selectedValue.equalsIgnoreCase("")) {
                    // This is the index of the current choice in values, or -1 if the value is not
                    // in the list.
                    selectedRadio = values.indexOf(selectedValue);
                }
                // Initializing
                ArrayList<Items> option_values = new ArrayList<Items>();
                for (Items o : option) {

                    // Each item is copied so that a null is_selected becomes false and a null or
                    // empty hex value becomes ""; the adapter gets no nulls in these fields, and
                    // the original array is passed alongside.
                    Items optionValue = new Items();

                    optionValue.setId(o.getId());
                    optionValue.setValue(o.getValue());
                    if (o.getIs_selected() != null && o.getIs_selected() == true) {
                        optionValue.setIs_selected(true);
                    } else {
                        optionValue.setIs_selected(false);
                    }

                    if (o.getHex_value() != null && !o.getHex_value().isEmpty()) {
                        optionValue.setHex_value(o.getHex_value());
                    } else {

                        optionValue.setHex_value("");

                    }


                    option_values.add(optionValue);
                }

                // Closes a dialog left open by an earlier tap before its replacement is built.
                dismissDialog();

                android.widget.ListView optionList = new android.widget.ListView(activity);
                optionList.setAdapter(
                                new com.jaldeza.woocommercegenericapp.classes.ProductOptionAdapter(activity, option_values,
                                        option, RadioSelectionFragment.this));
                // The stored font path has its "fonts/" prefix removed and is used for both title
                // and content typefaces. The false argument keeps the list from being wrapped in a
                // scroll view.
                dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(activity).title(headingPopup).typeface(
                        AppPreferences.getFontType(activity).replace("fonts/", ""), AppPreferences.getFontType(activity).replace("fonts/", ""))
                        .customView(optionList, false).build();

                // Showing the dialog on the screen
                dialog.show();

            }
        });

        // Runs after the listener is set but before any tap can occur, so values is filled by the
        // time the handler reads it.
        buildOptionValues();

        return myView;
    }

}
