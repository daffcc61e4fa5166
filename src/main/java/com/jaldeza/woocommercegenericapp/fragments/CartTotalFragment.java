/*
 * Builds the rows of a cart's totals block from fragment arguments: first one row per voucher,
 * then one row per total. Each row is a horizontal line with a right-aligned label taking two
 * thirds of the width and its amount taking the last third. The host's class name, passed as an
 * argument, adds behaviour. Under the shopping bag screen, each voucher row gets a remove icon;
 * its click posts a "remove_voucher" request through NetworkManager and hands a successful
 * response to the host's renderCart. Under the review checkout screen, the host's showContent is
 * called once every row is built. onAttach must run before onCreateView, since the rows are
 * created with the activity it stores and the request reads the user name from the GlobalClass it
 * stores.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.ReviewCheckoutActivity;
import com.jaldeza.woocommercegenericapp.ShoppingBagActivity;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;
import com.jaldeza.woocommercegenericapp.models.NetworkModel;
import com.jaldeza.woocommercegenericapp.models.cart.Total;
import com.jaldeza.woocommercegenericapp.models.cart.Vouchers;
import com.jaldeza.woocommercegenericapp.network.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CartTotalFragment extends Fragment {

    /**
     * Host activity stored in onAttach; it is the Context for every view built here and for the
     * toasts.
     */
    FragmentActivity activity;
    private LinearLayout container;
    /**
     * Fully qualified class name of the host, read from the "activityNameForClickEvent" argument
     * and compared ignoring case to choose shopping bag or review checkout behaviour; null matches
     * neither.
     */
    private String activityName = "";
    GlobalClass app;
    /**
     * Replaced in onCreateView by the "attributesHashMap" argument; each entry becomes one
     * name/value row after all voucher rows.
     */
    public ArrayList<Total> totals = new ArrayList<Total>();
    /**
     * Vouchers from the "discountsHashMap" argument; it must be non-null, because its length is
     * read before any row is built.
     */
    private Vouchers[] discounts;

    /**
     * The host activity is kept in this instance's field. The application context must be a
     * GlobalClass.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (FragmentActivity) activity;
        app = (GlobalClass) this.getActivity().getApplicationContext();
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cart_total_amount, parent, false);
        activity.getSupportFragmentManager();


        // The fragment must carry arguments holding all three keys; a missing "attributesHashMap"
        // leaves totals null, so the totals loop throws.
        activityName = this.getArguments().getString("activityNameForClickEvent");
        totals = (ArrayList) this.getArguments().getSerializable("attributesHashMap");
        discounts = (Vouchers[]) this.getArguments().getSerializable("discountsHashMap");
        container = (LinearLayout) view.findViewById(R.id.linearLayoutCartAmountItems);

        float textLeftPadding = 5;
        float textTopPadding = 5;
        float textRightPadding = 5;
        float textBottomPadding = 5;

        textLeftPadding = 5;
        textTopPadding = 5;
        textRightPadding = 5;
        textBottomPadding = 5;

        // Converts the 5dp paddings to pixels, rounded to nearest by adding 0.5 before truncating:
        // at density 1.5, 5 * 1.5 + 0.5 = 8.0 gives 8px; at density 2.0, 10.5 gives 10px.
        final float scale = getResources().getDisplayMetrics().density;
        textLeftPadding = (int) (textLeftPadding * scale + 0.5f);      // 5dp -> pixels
        textTopPadding = (int) (textTopPadding * scale + 0.5f);
        textRightPadding = (int) (textRightPadding * scale + 0.5f);      // 5dp -> pixels
        textBottomPadding = (int) (textBottomPadding * scale + 0.5f);

        // Voucher rows are added first, so they sit above the totals; an empty array adds none.
        if(discounts.length>0){
           for(final Vouchers voucher: discounts){
               // Each voucher row is a horizontal line that fills the container's width and is
               // only as tall as its content.
               final LinearLayout innerLayout = new LinearLayout(activity);
               final LinearLayout.LayoutParams innerLayoutParams =
                       new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
               innerLayoutParams.weight = 3;
               innerLayout.setOrientation(LinearLayout.HORIZONTAL);
               innerLayout.setLayoutParams(innerLayoutParams);

               // Zero widths with weights 2 and 1 split the row's width between the label part and
               // the amount: on a 300px row, 200px and 100px.
               final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                       0,
                       LinearLayout.LayoutParams.WRAP_CONTENT);
               textParams.weight = 2;
               final LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                       0,
                       LinearLayout.LayoutParams.WRAP_CONTENT);
               amountParams.weight = 1;

               // Holds the voucher name and, on the shopping bag screen, the remove icon side by
               // side; it takes the two-thirds share through textParams.
               LinearLayout itemRedeem = new LinearLayout(activity);
               LinearLayout.LayoutParams layoutParamsRedeem = new LinearLayout.LayoutParams(
                       LinearLayout.LayoutParams.WRAP_CONTENT,
                       LinearLayout.LayoutParams.WRAP_CONTENT);
               textParams.gravity = Gravity.RIGHT;
               // This 5 is a margin in raw pixels; unlike the text padding, it is not scaled by
               // density.
               textParams.setMargins(0, 5, 0, 0);
               itemRedeem.setOrientation(LinearLayout.HORIZONTAL);
               itemRedeem.setLayoutParams(textParams);
               itemRedeem.setGravity(Gravity.RIGHT);

               // Right gravity keeps the voucher name against the amount column.
               final TextView voucherText = new TextView(activity);
               voucherText.setGravity(Gravity.RIGHT);
               voucherText.setPadding((int) textLeftPadding, (int) textTopPadding, (int) textRightPadding, (int) textBottomPadding);
               voucherText.setText(voucher.getName());
               voucherText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

               itemRedeem.addView(voucherText);

               // Only on the shopping bag screen can a voucher be removed, because the click
               // handler and both callbacks cast the host to ShoppingBagActivity.
               if(activityName!= null &&  activityName.equalsIgnoreCase("com.jaldeza.woocommercegenericapp.ShoppingBagActivity")){
                   ImageView image = new ImageView(activity);
                   image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                   // Padding here is in raw pixels: 20 above and 10 to the right, placing the icon
                   // lower than the name text's top.
                   image.setPadding(0, 20, 10, 0);
                   image.setClickable(false);

                   image.setBackgroundResource(R.drawable.ic_close_circle_outline_color_24dp);
                   image.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           // The voucher's id, not its displayed name, is sent as the "voucher"
                           // parameter.
                           String voucherCode = voucher.getId();

                           ((ShoppingBagActivity) CartTotalFragment.this.getActivity()).showProgressDialog();
                           // The cart is sent with an empty products array, so its text is
                           // {"cart_products":[]}.
                           JSONObject cartProducts = new JSONObject();
                           JSONArray productsArray = new JSONArray();
                           JSONObject individualProduct = new JSONObject();
                           try {
                               //Creating the products array object to send to the cart
                               cartProducts.put("cart_products", productsArray);
                               String cartProductsString = cartProducts.toString();


                               //Form the parameters
                               HashMap<String, String> params = new HashMap<>();
                               // Every value travels as a string in a flat map, so the products
                               // array is nested as JSON text.
                               params.put("cart_products", cartProductsString);
                               // The session value is the user name kept by GlobalClass.
                               params.put("session_data", app.getUserName());
                               params.put("voucher", voucherCode);
                               params.put("user_type", "");
                               params.put("request_type", "remove_voucher");


                               // Once the fragment has left its screen, the answer is dropped.
                               // Otherwise the progress dialog is hidden first. A non-empty "install_module"
                               // text shows a warning and stops. On "success", the stored cart
                               // count is updated, the cart is re-rendered from the full response,
                               // and any message is shown. On "failure", any message is shown. Any
                               // other status shows a generic toast. Missing keys throw and end in
                               // the error dialog.
                               NetworkModel networkModel = new NetworkModel(activity).
                                       setURL(AppConstants.endpointRemoveVoucher).
                                       setActivity(CartTotalFragment.this.getActivity()).
                                       setHeaderParams(null).
                                       setParams(params).
                                       setMessage("FragmentCartTotalAmount.java - removeVoucherFromTotal - Remove voucher cost from total").
                                       setVolleyCallback(new NetworkManager.NetworkCallback() {
                                           @Override
                                           public void onSuccess(String result) {
                                               // getActivity() returns null once the fragment is
                                               // detached, and the casts below would then throw.
                                               if (CartTotalFragment.this.getActivity() == null) {
                                                   return;
                                               }
                                               ((ShoppingBagActivity) CartTotalFragment.this.getActivity()).hideProgressDialog();

                                               JSONObject jsonObjectResult;
                                               final JSONObject jsonObjectCart;
                                               String status = "", message = "";

                                               try {
                                                   jsonObjectResult = new JSONObject(result);
                                                   String modulesInstallMessage = jsonObjectResult.getString("install_module");

                                                   // Trimming makes a whitespace-only "install_module"
                                                   // value count as empty, so "   " falls through to
                                                   // the status check.
                                                   if (!modulesInstallMessage.toString().trim().isEmpty()) {
                                                       CommonMethods.showWarningDialog(CartTotalFragment.this.getActivity(), modulesInstallMessage.toString().trim());
                                                   } else {
                                                       status = jsonObjectResult.getString("status");
                                                       message = jsonObjectResult.getString("message");
                                                       if (status.equalsIgnoreCase("success")) {
                                                           jsonObjectCart = jsonObjectResult.getJSONObject("cart");
                                                           // The new item count is stored through
                                                           // CommonMethods.storeIntValue before the host
                                                           // redraws the cart from the same response text.
                                                           int totalCartItems = jsonObjectCart.getInt("total_cart_items");
                                                           CommonMethods.storeIntValue(CartTotalFragment.this.getActivity().getApplicationContext(), totalCartItems);
                                                           ((ShoppingBagActivity) CartTotalFragment.this.getActivity()).renderCart(result.toString());
                                                           if (!message.trim().isEmpty()) {
                                                               ((ShoppingBagActivity) CartTotalFragment.this.getActivity()).showSuccessDialog(message);
                                                           }
                                                       } else if (status.equalsIgnoreCase("failure")) {
                                                           if (!message.trim().isEmpty()) {
                                                               ((ShoppingBagActivity) CartTotalFragment.this.getActivity()).showFailureDialog(message);
                                                           }
                                                       } else {
                                                           // The toast uses the activity stored in onAttach
                                                           // rather than getActivity().
                                                           Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_msg_went_wrong), Toast.LENGTH_SHORT).show();
                                                       }
                                                   }
                                               } catch (Exception exception) {
                                                   // A non-integer "total_cart_items" or a "cart" value
                                                   // that is not an object also ends here.
                                                   CommonMethods.showErrorDialog(CartTotalFragment.this.getActivity(), exception);
                                               }


                                           }

                                           @Override
                                           public void onError(VolleyError error) {
                                               // A network error only hides the dialog; nothing is
                                               // shown to the user.
                                               if (CartTotalFragment.this.getActivity() == null) {
                                                   return;
                                               }
                                               ((ShoppingBagActivity) CartTotalFragment.this.getActivity()).hideProgressDialog();
                                           }


                                       });
                               // The request goes through the NetworkManager instance obtained
                               // with the application context.
                               NetworkManager.getInstance(CartTotalFragment.this.getActivity().getApplicationContext()).sendRequest(networkModel);

                           } catch (Exception exception) {
                               // A failure while building or sending the request, such as a
                               // JSONException from put, shows its message in a long toast.
                               Toast.makeText(activity, CommonMethods.getLocalizedString(activity, R.string.app_text_text_exception) + " " + exception.getMessage(), Toast.LENGTH_LONG).show();
                               exception.printStackTrace();

                           }
                       }
                   });


                   itemRedeem.addView(image);
               }

               // The amount takes the one-third share at the right of the row.
               final TextView voucherAmountText = new TextView(activity);
               voucherAmountText.setGravity(Gravity.RIGHT);
               voucherAmountText.setPadding((int) textLeftPadding, (int) textTopPadding, (int) textRightPadding, (int) textBottomPadding);
               voucherAmountText.setLayoutParams(amountParams);
               voucherAmountText.setText(voucher.getValue());

               // The name part is added before the amount, so the amount lands in the right-hand
               // column.
               innerLayout.addView(itemRedeem);
               innerLayout.addView(voucherAmountText);
               container.addView(innerLayout);
           }

        }

        // One row per total, with the same 2:1 split as the voucher rows; here the name TextView
        // takes the two-thirds share directly, with no wrapper layout.
        for (Total total : totals) {
            final LinearLayout innerLayout = new LinearLayout(activity);
            final LinearLayout.LayoutParams innerLayoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            innerLayoutParams.weight = 3;
            innerLayout.setOrientation(LinearLayout.HORIZONTAL);
            innerLayout.setLayoutParams(innerLayoutParams);

            final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            textParams.weight = 2;
            final LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            amountParams.weight = 1;


            final TextView nameText = new TextView(activity);
            nameText.setGravity(Gravity.RIGHT);
            nameText.setPadding((int) textLeftPadding, (int) textTopPadding, (int) textRightPadding, (int) textBottomPadding);
            nameText.setLayoutParams(textParams);
            nameText.setText(total.getName());
            nameText.setTextColor(ContextCompat.getColor(activity, R.color.dark_gary));

            final TextView priceText = new TextView(activity);
            priceText.setGravity(Gravity.RIGHT);
            priceText.setPadding((int) textLeftPadding, (int) textTopPadding, (int) textRightPadding, (int) textBottomPadding);
            priceText.setLayoutParams(amountParams);
            priceText.setText(total.getValue());

            // A row whose name matches either localized total label, ignoring case, gets its
            // amount in dark green; any other row keeps the default text colour.
            if (total.getName().toLowerCase().equalsIgnoreCase(CommonMethods.getLocalizedString(activity, R.string.app_text_total_price)) ||
                    total.getName().toLowerCase().equalsIgnoreCase(CommonMethods.getLocalizedString(activity, R.string.app_text_text_totals))) {
                priceText.setTextColor(ContextCompat.getColor(activity, R.color.dark_green));
            }
            innerLayout.addView(nameText);
            innerLayout.addView(priceText);


            container.addView(innerLayout);

        }
        // On the review checkout screen, the host is told to show its content only after every row
        // is in the container.
        if(activityName!= null &&  activityName.equalsIgnoreCase("com.jaldeza.woocommercegenericapp.ReviewCheckoutActivity")){
            ((ReviewCheckoutActivity)CartTotalFragment.this.getActivity()).showContent();
        }

        return view;
    }
}
