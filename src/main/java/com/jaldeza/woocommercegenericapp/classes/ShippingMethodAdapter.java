/*
 * Lists products with their per-product shipping choice at checkout. For each row, getView either
 * shows the method cached in GlobalClass for that product id, or, when the product has no
 * available shippings, its message coloured by the shipping-available flag. Tapping a row with
 * methods builds ShippingOption entries, marks the cached one selected, and shows them in a
 * MaterialDialog through ShippingOptionsAdapter, which is handed this adapter. The dialog, row
 * layout and message views are fields shared across rows and re-pointed on every getView call.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.models.checkout.Available_shippings;
import com.jaldeza.woocommercegenericapp.models.checkout.Per_product_shipping_methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ShippingMethodAdapter extends ArrayAdapter<Per_product_shipping_methods>
{
    private Context context;
    private List<Per_product_shipping_methods> productList;
    private LayoutInflater inflater;
    /**
     * These point at the views of whichever row getView bound last, not at a fixed row.
     */
    private LinearLayout productItemLayout;
    private LinearLayout messageLayout;
    private TextView messageView;
    /**
     * The single shipping dialog; each row tap dismisses the previous one before replacing it.
     */
    private MaterialDialog progressDialog;
    /**
     * Its getCache map is read as product id to the code of the chosen shipping method.
     */
    private GlobalClass globalClass;

    public ShippingMethodAdapter(Context context, List<Per_product_shipping_methods> productsList) {
        super(context, R.layout.list_pp_shipping_method_row, productsList);
        this.context = context;
        globalClass = (GlobalClass) context.getApplicationContext();
        this.productList = productsList;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Kept as the row view's tag so a recycled convertView reuses these TextViews without
     * searching the layout again.
     */
    public final class ShippingRowHolder {
        TextView productName;
        TextView shippingValue;
        TextView delayTime;
        TextView productNameLabel;
        TextView messageProductName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ShippingRowHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is attached.
        if (convertView == null) {
            holder = new ShippingRowHolder();
            convertView = inflater.inflate(R.layout.list_pp_shipping_method_row,
                    parent, false);

            holder.productNameLabel = (TextView) convertView
                    .findViewById(R.id.textViewProductName);
            holder.productName = (TextView) convertView
                    .findViewById(R.id.textBoxName);
            holder.shippingValue = (TextView) convertView
                    .findViewById(R.id.textBoxValue);
            holder.delayTime = (TextView) convertView
                    .findViewById(R.id.textBoxDelayTime);
            holder.messageProductName = (TextView) convertView.findViewById(R.id.textViewProductNameForMessage);

            convertView.setTag(holder);
        } else {
            holder = (ShippingRowHolder) convertView.getTag();
        }
        // Looked up for every row, since a recycled view belongs to another item
        messageView = (TextView) convertView.findViewById(R.id.textViewMessage);
        productItemLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutListItem);
        messageLayout = (LinearLayout) convertView.findViewById(R.id.linearLayoutShowMessage);

        // Read once per bind; the click listener reads the cache again, so a choice made after
        // binding is seen when the dialog opens.
        final HashMap<String, String> selectedShippings = globalClass.getCache();

        holder.productNameLabel.setText(productList.get(position).getProduct_name());
        holder.messageProductName.setText(productList.get(position).getProduct_name());
        // An empty array sends the row to the message branch below.
        final Available_shippings[] shippingAllMethods = productList.get(position).getAvailable_shippings();
        if (shippingAllMethods.length > 0) {
            // Cleared first, so with no cache entry or no match a recycled row shows no other
            // product's method.
            holder.productName.setText("");
            holder.shippingValue.setText("");
            holder.delayTime.setText("");
            for (final Available_shippings shippingOpt : shippingAllMethods) {
                // The cached code is compared with each method code ignoring case. Only the
                // matching method fills the texts.
                if ((selectedShippings != null) && selectedShippings.containsKey(productList.get(position).getProduct_id())
                        && selectedShippings.get(productList.get(position).getProduct_id()).equalsIgnoreCase(shippingOpt.getCode())) {
                    holder.messageProductName.setText(productList.get(position).getProduct_name());
                    holder.productName.setText(shippingOpt.getName());
                    holder.shippingValue.setText(shippingOpt.getPrice());
                    holder.delayTime.setText(shippingOpt.getDelay_text());
                }
            }

            // Both visibilities are set in each branch because a recycled row may come from the
            // other branch.
            messageLayout.setVisibility(View.GONE);
            productItemLayout.setVisibility(View.VISIBLE);

            // The listener captures the final position; each bind replaces the listener a recycled
            // layout held for an earlier item.
            productItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Available_shippings[] shippingOptions = productList.get(position).getAvailable_shippings();
                    ArrayList<ShippingOption> shippings = new ArrayList<ShippingOption>();
                    HashMap<String, String> selectedShippings = globalClass.getCache();

                    // The array is fetched again at click time; if it is empty, the tap does
                    // nothing.
                    if(shippingOptions.length > 0) {
                        for (int i = 0; i < shippingOptions.length; i++) {
                            ShippingOption shipping = new ShippingOption();
                            // Each option carries the product id as its key and the method code as
                            // its id, the same pair compared against the cache.
                            shipping.setKey(productList.get(position).getProduct_id());
                            shipping.setTitle(shippingOptions[i].getName());
                            shipping.setId(shippingOptions[i].getCode());
                            shipping.setValue(shippingOptions[i].getPrice());
                            shipping.setDelayTime(shippingOptions[i].getDelay_text());
                            if ((selectedShippings != null) && selectedShippings.containsKey(productList.get(position).getProduct_id())
                                    && selectedShippings.get(productList.get(position).getProduct_id()).equalsIgnoreCase(shippingOptions[i].getCode())) {
                                shipping.setSelected(true);
                            } else {
                                shipping.setSelected(false);
                            }
                            shippings.add(shipping);
                        }
                        // Closes any dialog still showing before the field is overwritten, so an
                        // earlier dialog is not left open and unreferenced.
                        dismissDialog();
                        // A ListView built in code serves as the dialog's custom view, with the
                        // row position passed to ShippingOptionsAdapter.
                        android.widget.ListView optionList = new android.widget.ListView(context);
                        optionList.setAdapter(new ShippingOptionsAdapter(context, position, shippings,
                                        ShippingMethodAdapter.this));
                        // The "fonts/" prefix is removed from the font path, and the same name is
                        // used for both typeface arguments.
                        progressDialog = new MaterialDialog.Builder(context)
                                .title(TranslationUtils.getLocalizedString(context, R.string.app_text_select_shipping_methods))
                                .customView(optionList, false)
                                .typeface(FontUtils.getFontType(context).replace("fonts/", ""),
                                        FontUtils.getFontType(context).replace("fonts/", ""))
                                .build();
                        progressDialog.show();
                    }
                }
            });
        } else {
            messageView.setText(productList.get(position).getMsg());
            messageLayout.setVisibility(View.VISIBLE);
            productItemLayout.setVisibility(View.GONE);
            // A flag of "1", in any case, uses the in-stock colour; any other value uses the
            // out-of-stock colour. getShipping_available must not be null here.
            if(productList.get(position).getShipping_available().equalsIgnoreCase("1")){
                messageView.setTextColor(ContextCompat.getColor(context, R.color.in_stock_color));
            }else{
                messageView.setTextColor(ContextCompat.getColor(context, R.color.out_of_stock_color));
            }
        }
        return convertView;
    }

    /**
     * Does nothing when no dialog has been built yet or it is no longer showing.
     */
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
