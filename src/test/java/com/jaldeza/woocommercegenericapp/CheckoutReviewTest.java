/*
 * Drives the checkout screens in Robolectric against the test store, from logging in at the bag to
 * the payment screen. How many addresses the customer has decides where login leads: one goes
 * straight to the review, several to the address list, none to the address form. Each test changes
 * store.data, store.state or a registered endpoint before the screen launches, because the screens
 * read the store when they load. Base-class helpers such as launch, nextStarted, waitFor and texts
 * are used to open screens, take the next started Intent, poll for a condition and read the
 * visible strings.
 */
package com.jaldeza.woocommercegenericapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import store.State;
import store.StoreServer;

/** Addresses and the checkout review, reached by continuing to checkout from the bag (issue 12). */
public class CheckoutReviewTest extends ShopTestBase {

    /**
     * The demo customer already has one address in the store fixture. NEW has no addresses and
     * exists only after newCustomer adds it.
     */
    private static final String DEMO = "demo@shop.example";
    private static final String NEW = "new@shop.example";

    @Test
    public void reviewShowsAddressLinesShippingMethodsAndTotals() {
        // checkoutAs logs in a customer with one address, so the review opens directly with no
        // address list in between.
        ReviewCheckoutActivity review = review(checkoutAs());
        List<String> shown = texts(review.getWindow().getDecorView());
        // Texts are matched exactly, so the four trailing spaces on the name row are part of the
        // match. Totals: a $14.00 subtotal plus 10% tax of $1.40 gives $15.40, with no shipping
        // added because no method is chosen yet.
        assertTrue(shown.toString(), shown.containsAll(List.of("Alex Morgan    ", "4 Harbour Road Flat 2 Bristol, England, United Kingdom - BS1 5DB",
                "07700900123", "Wool Beanie", "Standard delivery", "$5.00", "3 to 5 working days", "Express delivery", "$12.00",
                "Pick up in store", "Subtotal", "$14.00", "Tax (10%)", "$1.40", "Total", "$15.40")));
        // The billing box starts checked, and while billing equals shipping nothing is added to
        // the billing container.
        assertTrue(((CheckBox) review.findViewById(R.id.checkBoxBillingAddressSameAsShippingAddress)).isChecked());
        assertEquals(0, ((ViewGroup) review.findViewById(R.id.linearLayoutBillingAddressFragment)).getChildCount());
        // Free delivery needs a subtotal of $75.
        assertFalse(shown.contains("Free delivery"));
    }

    @Test
    public void aFailedReviewRequestStopsTheSpinnerAndSaysSo() {
        Intent intent = checkoutAs();
        // Registering replaces the appCheckout endpoint before launch, so the review's first
        // request fails.
        store.register("appCheckout", c -> {
            throw new Exception("the store is down");
        });
        ReviewCheckoutActivity review = launch(ReviewCheckoutActivity.class, intent);
        // The failure shows as a dialog, and the progress bar must also be hidden, or it would
        // keep showing behind the message.
        waitFor("the failure", () -> dialogTexts().contains("Something went wrong"));
        assertEquals(View.GONE, review.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as drawn, so long lines wrap
    public void shippingMethodRowsThatWrapAreShownWhole() {
        // A long delay_text on the first method makes its row wrap over several lines.
        store.data.getAsJsonArray("shipping_methods").get(0).getAsJsonObject().addProperty("delay_text",
                "Three to five working days by the national post, signed for on delivery and tracked by text message");
        Intent intent = checkoutAs();
        // Both layouts are checked from the same intent, the shared method list and the
        // per-product list, by switching per_product_shipping before each launch.
        for (String perProduct : new String[] {"0", "1"}) {
            store.data.getAsJsonObject("settings").addProperty("per_product_shipping", perProduct);
            ListView list = review(intent).findViewById(R.id.linearLayoutShippingMethodsFragment).findViewById(R.id.listView);
            // If the list sized rows as single lines, the last row's bottom would pass the list
            // height and be cut off.
            View last = list.getChildAt(list.getChildCount() - 1);
            assertTrue(last.getBottom() + " > " + list.getHeight(), last.getBottom() <= list.getHeight());
        }
    }

    @Test
    public void chosenShippingMethodSetsTheTotalsAndPaymentFollows() {
        ReviewCheckoutActivity review = review(checkoutAs());
        // Continuing before a method is chosen only shows a toast and starts no activity.
        review.findViewById(R.id.buttonContinueToCheckOut).performClick();
        assertEquals("Please select a shipping method", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Tapping a row of the shared list chooses that method for the whole order.
        tapRow(review, "Express delivery");
        // The choice reaches the store's cart, as the next assertions show, and the summary
        // updates asynchronously, hence the wait. $14.00 + $12.00 express + $1.40 tax = $27.40, so
        // tax is on the subtotal only and shipping is added untaxed.
        waitFor("the new total", () -> texts(review.findViewById(R.id.linearLayoutPaymentSummaryFragment)).contains("$27.40"));
        assertTrue(texts(review.findViewById(R.id.linearLayoutPaymentSummaryFragment)).contains("$12.00"));
        assertEquals("express", cart().shippingMethod);
        // The session also keeps the chosen code, next to the store's cart.
        assertEquals("express", session().getShippingMethodCode());

        ((EditText) review.findViewById(R.id.editTextOrderComment)).setText(" Leave at the door ");
        review.findViewById(R.id.buttonContinueToCheckOut).performClick();
        Intent payment = nextStarted(PaymentMethodsActivity.class);
        // The total is passed on as a plain decimal string without a symbol; the currency code and
        // symbol travel in their own extras.
        assertEquals("27.40", payment.getStringExtra(AppConstants.orderTotalPriceKey));
        assertEquals("USD", payment.getStringExtra(AppConstants.currencyCodeKey));
        assertEquals("$", payment.getStringExtra(AppConstants.currencySymbolKey));
        // Address id 1 is the demo customer's only address.
        assertEquals("1", payment.getStringExtra(AppConstants.shippingAddressIdKey));
        // Spaces around the comment are trimmed before it is passed on.
        assertEquals("Leave at the door", payment.getStringExtra(AppConstants.orderMessageKey));
    }

    @Test
    public void perProductShippingIsChosenForEachProduct() {
        // per_product_shipping set to "1" makes the review offer a method for each product instead
        // of one for the order.
        store.data.getAsJsonObject("settings").addProperty("per_product_shipping", "1");
        ReviewCheckoutActivity review = review(checkoutAs());
        // The store's default for each product is shown and kept to send back.
        List<String> shown = texts(review.findViewById(R.id.linearLayoutShippingMethodsFragment));
        assertTrue(shown.toString(), shown.containsAll(List.of("Wool Beanie", "Standard delivery", "$5.00")));
        // The session cache maps product id 8 to flat_rate, the code of the standard method shown
        // for that product.
        assertEquals("flat_rate", session().getCache().get("8"));

        // Tapping the product's method row opens a dialog of choices, and the choice is then
        // tapped inside that dialog's window.
        tapRow(review.findViewById(R.id.linearLayoutShippingMethodsFragment), "Standard delivery");
        Dialog choice = ShadowDialog.getLatestDialog();
        tapRow(choice.getWindow().getDecorView(), "Express delivery");
        waitFor("the new total", () -> texts(review.findViewById(R.id.linearLayoutPaymentSummaryFragment)).contains("$27.40"));
        // The per-product choice is saved in the store cart under the product id, not as the
        // order's shipping method.
        assertEquals("express", cart().productShipping.get("8"));
        assertTrue(texts(review.findViewById(R.id.linearLayoutShippingMethodsFragment)).contains("Express delivery"));

        review.findViewById(R.id.buttonContinueToCheckOut).performClick();
        Intent payment = nextStarted(PaymentMethodsActivity.class);
        // ppShippingsKey carries a JSON array with one product_id and shipping_id pair for each
        // product line.
        assertEquals("[{\"product_id\":\"8\",\"shipping_id\":\"express\"}]", payment.getStringExtra(AppConstants.ppShippingsKey));
        assertEquals("27.40", payment.getStringExtra(AppConstants.orderTotalPriceKey));
    }

    @Test
    public void aShippingRowReusedForAProductWithoutAChoiceShowsNoOtherProductsMethod() {
        store.data.getAsJsonObject("settings").addProperty("per_product_shipping", "1");
        Intent intent = checkoutAs();
        // A second line, product 9, is added to the store cart after login, so the review loads it
        // with the first one.
        State.Line mug = new State.Line();
        mug.productId = "9";
        mug.quantity = 1;
        cart().lines.add(mug);
        // The real endpoint is kept and wrapped, so the answer stays the normal one with a single
        // change.
        StoreServer.Endpoint real = store.endpoint("appCheckout");
        store.register("appCheckout", c -> {
            JsonObject answer = (JsonObject) real.handle(c);
            // No default method for the mug, so nothing is chosen for it.
            answer.getAsJsonObject("checkout_page").getAsJsonArray("pp_default_selected").remove(1);
            return answer;
        });
        ListView list = review(intent).findViewById(R.id.linearLayoutShippingMethodsFragment).findViewById(R.id.listView);
        assertTrue(texts(list.getChildAt(0)).contains("Standard delivery"));
        // getView for position 1, reusing the first row's view, rebinds it as a scrolling list
        // would. Only the product name may remain, with no method left over from the first
        // product's row.
        assertEquals(List.of("Ceramic Mug"), texts(list.getAdapter().getView(1, list.getChildAt(0), list)));
    }

    @Test
    public void noShippingToTheCountryKeepsTheOrderFromPayment() {
        // Every method is limited to GB, so an address moved to Ireland has no method at all.
        for (JsonElement method : store.data.getAsJsonArray("shipping_methods")) {
            method.getAsJsonObject().add("countries", new JsonArray());
            method.getAsJsonObject().getAsJsonArray("countries").add("GB");
        }
        store.state.customer(DEMO).addresses.get(0).addProperty("country", "IE");
        Intent intent = checkoutAs();
        ReviewCheckoutActivity review = review(intent);
        List<String> shown = texts(review.findViewById(R.id.linearLayoutShippingMethodsFragment));
        // With no methods the shipping section holds one message row that names the country.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0), shown.get(0).contains("Ireland"));
        review.findViewById(R.id.buttonContinueToCheckOut).performClick();
        // In shared mode the review asks for a selection.
        assertEquals("Please select a shipping method", ShadowToast.getTextOfLatestToast());

        store.data.getAsJsonObject("settings").addProperty("per_product_shipping", "1");
        ReviewCheckoutActivity perProduct = review(intent);
        shown = texts(perProduct.findViewById(R.id.linearLayoutShippingMethodsFragment));
        assertTrue(shown.toString(), shown.contains("Wool Beanie") && shown.get(shown.size() - 1).contains("Ireland"));
        perProduct.findViewById(R.id.buttonContinueToCheckOut).performClick();
        // In per-product mode it reports that methods are unavailable instead, and neither mode
        // starts payment.
        assertEquals("Shipping methods are unavailable", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void customerWithSeveralAddressesPicksOneFromTheList() {
        // With two addresses, login opens the address list instead of the review.
        secondAddress();
        checkoutLogin(DEMO);
        ShippingAddressActivity list = addressList(nextStarted(ShippingAddressActivity.class));
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Alex Morgan    ", "Jo Morgan    ", "Acme Ltd",
                "9 Rue Neuve  Lyon, Rhone, France - 69001")));

        list.findViewById(R.id.buttonAddNewAddress).performClick();
        AddNewShippingAddress add = addressForm(nextStarted(AddNewShippingAddress.class));
        // Cancel on a form opened from the list starts the list again in shipping mode and
        // finishes the form.
        add.findViewById(R.id.buttonCancel).performClick();
        assertEquals("shipping", nextStarted(ShippingAddressActivity.class).getStringExtra(AppConstants.shippingKey));
        assertTrue(add.isFinishing());

        tapRow(list, "Jo Morgan    ");
        ReviewCheckoutActivity review = review(nextStarted(ReviewCheckoutActivity.class));
        assertTrue(texts(review.getWindow().getDecorView()).contains("9 Rue Neuve  Lyon, Rhone, France - 69001"));
        // Id 2 is the address that secondAddress added.
        assertEquals("2", cart().shippingAddressId);
        // Express goes to France, pick-up only in the United Kingdom.
        assertFalse(texts(review.getWindow().getDecorView()).contains("Pick up in store"));
    }

    @Test
    public void billingAddressIsAnotherOneFromTheListOrTheSame() {
        secondAddress();
        checkoutLogin(DEMO);
        tapRow(addressList(nextStarted(ShippingAddressActivity.class)), "Alex Morgan    ");
        ReviewCheckoutActivity review = review(nextStarted(ReviewCheckoutActivity.class));

        ((CheckBox) review.findViewById(R.id.checkBoxBillingAddressSameAsShippingAddress)).performClick();
        // Unticking the billing box opens the address list in billing mode.
        Intent billing = nextStarted(ShippingAddressActivity.class);
        assertEquals("billing", billing.getStringExtra(AppConstants.billingKey));
        tapRow(addressList(billing), "Jo Morgan    ");
        // Picking from the billing list starts a new review that shows both addresses, each in its
        // own section.
        ReviewCheckoutActivity withBilling = review(nextStarted(ReviewCheckoutActivity.class));
        assertTrue(texts(withBilling.findViewById(R.id.linearLayoutBillingAddressFragment)).contains("Jo Morgan    "));
        assertTrue(texts(withBilling.findViewById(R.id.linearLayoutShippingAddressFragment)).contains("Alex Morgan    "));
        assertEquals("1", cart().shippingAddressId);
        assertEquals("2", cart().billingAddressId);

        CheckBox same = withBilling.findViewById(R.id.checkBoxBillingAddressSameAsShippingAddress);
        assertFalse(same.isChecked());
        // Ticking the box again finishes this review and starts a fresh one, with billing reset to
        // shipping id 1.
        same.performClick();
        assertTrue(withBilling.isFinishing());
        review(nextStarted(ReviewCheckoutActivity.class));
        assertEquals("1", cart().billingAddressId);
    }

    @Test
    public void customerWithoutAddressAddsOneAndGoesToTheReview() {
        // A customer with no addresses goes from login straight to the add-address form.
        newCustomer();
        checkoutLogin(NEW);
        AddNewShippingAddress add = addressForm(nextStarted(AddNewShippingAddress.class));
        List<String> shown = texts(add.getWindow().getDecorView());
        // The form is built from the store's field list, so date of birth, the Home and Office
        // choices and delivery notes appear beside the usual fields, with the default country and
        // region preselected.
        assertTrue(shown.toString(), shown.containsAll(List.of("First name", "Country", "United Kingdom", "England", "Date of birth",
                "Home", "Office", "Delivery notes", "Save")));

        // Choosing a country loads its states from the store, so the test waits until California
        // appears.
        chooseCountry(add, "United States");
        waitFor("the states", () -> texts(add.getWindow().getDecorView()).contains("California"));
        fill(add, "first_name", "Sam", "last_name", "Lee", "mobile_no", "555 0100", "address_line1", "1 Main St", "city", "Austin",
                "postcode", "73301", "other", "Ring twice");
        findText(add.getWindow().getDecorView(), "Office").performClick();
        // The birth date field reacts to a touch-up event, so a raw ACTION_UP is dispatched
        // instead of a click.
        field(add, "birthdate").dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                add.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        // Months count from zero here: 1990, 4, 17 is 17 May, which is saved as 17/05/1990.
        picker.onDayOfMonthSelected(1990, 4, 17);
        picker.getDialog().findViewById(com.codetroopers.betterpickers.R.id.done_button).performClick();
        add.findViewById(R.id.buttonSave).performClick();
        ReviewCheckoutActivity review = review(nextStarted(ReviewCheckoutActivity.class));
        JsonObject saved = store.state.customer(NEW).addresses.get(0);
        // The store keeps codes, not names: US and CA rather than United States and California.
        assertEquals("US", saved.get("country").getAsString());
        assertEquals("CA", saved.get("state").getAsString());
        // The Office choice is saved in lowercase as office.
        assertEquals("office", saved.get("address_type").getAsString());
        assertEquals("Ring twice", saved.get("other").getAsString());
        assertEquals("17/05/1990", saved.get("birthdate").getAsString());
        assertTrue(texts(review.getWindow().getDecorView()).contains("1 Main St  Austin, California, United States - 73301"));
    }

    @Test
    public void addressFormChecksRequiredFieldsAndTheStoresRefusal() {
        newCustomer();
        checkoutLogin(NEW);
        AddNewShippingAddress add = addressForm(nextStarted(AddNewShippingAddress.class));
        // watch records each appAddAddress call, so the test can tell local refusals from store
        // refusals.
        List<StoreServer.Call> calls = watch("appAddAddress");
        // With required fields empty the form refuses locally: nothing reaches the store and
        // first_name shows the error Required.
        add.findViewById(R.id.buttonSave).performClick();
        settle();
        assertTrue(calls.isEmpty());
        assertEquals("Required", ((EditText) field(add, "first_name")).getError().toString());

        // A country without regions takes the state as text, which is required too.
        chooseCountry(add, "France");
        // France has no region list, so the state spinner is hidden and the text field state_et is
        // shown in its place.
        waitFor("the state field", () -> field(add, "state_et").getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, field(add, "state").getVisibility());
        fill(add, "first_name", "Sam", "last_name", "Lee", "mobile_no", "0600", "address_line1", "2 Quai", "city", "Nantes");
        add.findViewById(R.id.buttonSave).performClick();
        settle();
        // Still no call, because the empty state text is required too.
        assertTrue(calls.isEmpty());

        // France needs a postcode, which the form does not require: the store refuses.
        fill(add, "state_et", "Bretagne");
        add.findViewById(R.id.buttonSave).performClick();
        // The store's refusal arrives as a dialog and nothing is saved.
        waitFor("the refusal", () -> dialogTexts().contains("Please fill in: Postcode"));
        assertTrue(store.state.customer(NEW).addresses.isEmpty());

        fill(add, "postcode", "44000");
        add.findViewById(R.id.buttonSave).performClick();
        waitFor("the saved address", () -> !store.state.customer(NEW).addresses.isEmpty());
        assertEquals("Bretagne", store.state.customer(NEW).addresses.get(0).get("state").getAsString());
        // Two calls in all: the refused one and the accepted one; the two local refusals sent
        // nothing.
        assertEquals(2, calls.size());
    }

    @Test
    public void addressFormFieldsWithoutAValueStartEmpty() {
        StoreServer.Endpoint real = store.endpoint("appGetAddressForm");
        // Every form item's value becomes JSON null, so the form must show empty text and still
        // flag required fields.
        store.register("appGetAddressForm", c -> {
            JsonObject answer = (JsonObject) real.handle(c);
            for (JsonElement item : answer.getAsJsonArray("shipping_address_items")) {
                item.getAsJsonObject().add("value", JsonNull.INSTANCE);
            }
            return answer;
        });
        newCustomer();
        checkoutLogin(NEW);
        AddNewShippingAddress add = addressForm(nextStarted(AddNewShippingAddress.class));
        assertEquals("", ((EditText) field(add, "first_name")).getText().toString());
        assertEquals("Required", ((EditText) field(add, "first_name")).getError().toString());
        assertEquals("", ((EditText) field(add, "birthdate")).getText().toString());
    }

    @Test
    public void storeWithoutADefaultCountryTakesTheRegionOfTheChosenCountry() {
        // An empty default_country leaves the form without a preset region list, yet choosing the
        // United States must still load its states and save CA.
        store.data.getAsJsonObject("settings").addProperty("default_country", "");
        newCustomer();
        checkoutLogin(NEW);
        AddNewShippingAddress add = addressForm(nextStarted(AddNewShippingAddress.class));
        chooseCountry(add, "United States");
        waitFor("the states", () -> texts(add.getWindow().getDecorView()).contains("California"));
        fill(add, "first_name", "Sam", "last_name", "Lee", "mobile_no", "555 0100", "address_line1", "1 Main St", "city", "Austin",
                "postcode", "73301");
        add.findViewById(R.id.buttonSave).performClick();
        review(nextStarted(ReviewCheckoutActivity.class));
        assertEquals("CA", store.state.customer(NEW).addresses.get(0).get("state").getAsString());
    }

    @Test
    public void addressIsEditedFromTheListsMenu() {
        secondAddress();
        // Setting the stored state to SCT checks that the form turns the stored code into the
        // spinner item Scotland.
        store.state.customer(DEMO).addresses.get(0).addProperty("state", "SCT");
        checkoutLogin(DEMO);
        ShippingAddressActivity list = addressList(nextStarted(ShippingAddressActivity.class));
        // findViewById returns the first match, the first row's menu, so address 1 is the one
        // opened for editing.
        list.findViewById(R.id.linearLayoutIconMenu).performClick();
        Intent edit = nextStarted(AddNewShippingAddress.class);
        assertEquals("1", edit.getStringExtra(AppConstants.shippingAddressIdKey));
        AddNewShippingAddress form = addressForm(edit);
        // The edit form is titled Update address instead of the add title.
        assertEquals("Update address", form.getSupportActionBar().getTitle().toString());
        assertEquals("Bristol", ((EditText) field(form, "city")).getText().toString());
        assertEquals("Scotland", ((Spinner) field(form, "state")).getSelectedItem());

        fill(form, "city", "Bath");
        form.findViewById(R.id.buttonSave).performClick();
        // Saving an edit goes back to the list, with the new city shown in the first address.
        ShippingAddressActivity again = addressList(nextStarted(ShippingAddressActivity.class));
        assertTrue(texts(again.getWindow().getDecorView()).contains("4 Harbour Road Flat 2 Bath, Scotland, United Kingdom - BS1 5DB"));
        State.Customer demo = store.state.customer(DEMO);
        // The count stays 2 and the first address keeps id 1, so the edit replaced it rather than
        // adding another.
        assertEquals(2, demo.addresses.size());
        assertEquals("1", demo.addresses.get(0).get("id_shipping_address").getAsString());
    }

    @Test
    public void aTurnedAddressFormStaysOneForm() {
        newCustomer();
        checkoutLogin(NEW);
        ActivityController<AddNewShippingAddress> form = Robolectric.buildActivity(AddNewShippingAddress.class,
                nextStarted(AddNewShippingAddress.class)).setup();
        // Waiting before and after recreate lets the first load and the reload both finish, so a
        // second copy of the field block would be in place before the check.
        waitForNetwork();
        form.recreate();
        waitForNetwork();
        settle();
        // recreate acts like a rotation, and the container must still hold exactly one field
        // block.
        assertEquals(1, ((ViewGroup) form.get().findViewById(R.id.linearLayoutAddNewShippingAddressFragment)).getChildCount());
    }

    @Test
    public void aTurnedAddressListAndReviewShowEachPartOnce() {
        secondAddress();
        checkoutLogin(DEMO);
        ActivityController<ShippingAddressActivity> list = Robolectric.buildActivity(ShippingAddressActivity.class,
                nextStarted(ShippingAddressActivity.class)).setup();
        waitForNetwork();
        list.recreate();
        waitForNetwork();
        settle();
        List<String> addresses = texts(list.get().getWindow().getDecorView());
        // The second address's name row appears once, so the recreated list did not add its rows
        // again.
        assertEquals(addresses.toString(), 1, addresses.stream().filter("Jo Morgan    "::equals).count());

        tapRow(list.get(), "Alex Morgan    ");
        ActivityController<ReviewCheckoutActivity> review = Robolectric.buildActivity(ReviewCheckoutActivity.class,
                nextStarted(ReviewCheckoutActivity.class)).setup();
        waitForNetwork();
        review.recreate();
        waitForNetwork();
        settle();
        List<String> shown = texts(review.get().getWindow().getDecorView());
        // Each part counted once shows the recreated review did not add its sections a second
        // time.
        for (String part : List.of("Alex Morgan    ", "Wool Beanie", "Express delivery", "Total")) {
            assertEquals(shown.toString(), 1, shown.stream().filter(part::equals).count());
        }
        // The shipping method chosen on the turned review is the one the continue button reads.
        tapRow(review.get(), "Express delivery");
        waitFor("the new total", () -> texts(review.get().findViewById(R.id.linearLayoutPaymentSummaryFragment)).contains("$27.40"));
        review.get().findViewById(R.id.buttonContinueToCheckOut).performClick();
        assertEquals("27.40", nextStarted(PaymentMethodsActivity.class).getStringExtra(AppConstants.orderTotalPriceKey));
    }

    @Test
    public void cancelOnTheWayToTheReviewGoesBackToTheBag() {
        newCustomer();
        checkoutLogin(NEW);
        AddNewShippingAddress add = addressForm(nextStarted(AddNewShippingAddress.class));
        add.findViewById(R.id.buttonCancel).performClick();
        assertTrue(add.isFinishing());
        // Nothing is started, so the screen beneath the form is shown again.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers

    private void secondAddress() {
        // Adds a second address for the demo customer, which the tests then expect to have id 2.
        // Gson's parseString reads leniently, so unquoted keys and values and single quotes are
        // accepted. The empty mobile_no and address_line2 shape the expected address texts.
        store.state.addAddress(store.state.customer(DEMO), JsonParser.parseString("{first_name:Jo,last_name:Morgan,company:'Acme Ltd',"
                + "mobile_no:'',address_line1:'9 Rue Neuve',address_line2:'',city:Lyon,postcode:'69001',country:FR,state:Rhone}").getAsJsonObject());
    }

    /** A customer without addresses. */
    private void newCustomer() {
        // Uses the same password as the demo customer, so checkoutLogin takes one password for
        // both.
        State.Customer customer = new State.Customer();
        customer.email = NEW;
        customer.password = "demo123";
        // Customers are keyed by email, so this replaces any existing entry for NEW.
        store.state.customers.put(NEW, customer);
    }

    /** Home, a product, add to cart, the bag, continue to checkout and log in there. */
    private void checkoutLogin(String email) {
        // demo123 must match both the fixture password for DEMO and the one newCustomer sets.
        logIn(checkoutToLogin(bagWith("Wool Beanie")), email, "demo123");
    }

    private Intent checkoutAs() {
        // Only for a customer with exactly one address, whose login opens the review directly.
        checkoutLogin(DEMO);
        return nextStarted(ReviewCheckoutActivity.class);
    }

    private ShippingAddressActivity addressList(Intent intent) {
        ShippingAddressActivity list = launch(ShippingAddressActivity.class, intent);
        // The list appears only once its addresses load, so the scroll view turning visible is the
        // ready signal.
        waitFor("the addresses", () -> list.findViewById(R.id.scrollViewProductInfo).getVisibility() == View.VISIBLE);
        // Fragment transactions run later; executing pending ones puts the address rows in place
        // before the test reads or taps them.
        list.getSupportFragmentManager().executePendingTransactions();
        return list;
    }

    private static View field(Activity activity, String tag) {
        // Form fields carry their field name as view tag, for example first_name, country or
        // state_et.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void fill(Activity activity, String... tagsAndTexts) {
        // Arguments alternate tag and text. A trailing tag without a text is ignored and an empty
        // tag ends the loop early. Each tag must name an EditText or the cast fails.
        for (int i = 0; i + 1 < tagsAndTexts.length && !tagsAndTexts[i].isEmpty(); i += 2) {
            ((EditText) field(activity, tagsAndTexts[i])).setText(tagsAndTexts[i + 1]);
        }
    }

    private void chooseCountry(Activity activity, String name) {
        Spinner countries = (Spinner) field(activity, "country");
        for (int i = 0; i < countries.getCount(); i++) {
            // Every match is selected in turn, so the last one wins; with no match the selection
            // stays as it was.
            if (name.equals(countries.getItemAtPosition(i))) countries.setSelection(i);
        }
        // settle lets the selection callback run, which may start a request for the country's
        // states, and waitForNetwork then waits for that request.
        settle();
        waitForNetwork();
    }
}
