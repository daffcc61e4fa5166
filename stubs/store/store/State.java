/*
 * Part of the stand-in store (see StoreServer): what the store keeps in memory - customers with
 * their addresses and wishlists, carts keyed by the session id the app sends, orders, seller
 * reviews, FCM tokens and contact messages. Seed customers come from the data files.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class State {

    public static final class Customer {
        public String email;
        public String password = "";
        public String firstName = "";
        public String lastName = "";
        public String title = "";
        public String dob = "";
        public boolean guest;
        public boolean social;
        /** The seller this customer runs, "" for none. */
        public String sellerId = "";
        public String cartId = "";
        public final List<JsonObject> addresses = new ArrayList<>();
        /** Wished products as "productId|idProductAttribute". */
        public final Set<String> wishlist = new LinkedHashSet<>();
    }

    /** One cart line: a product, its combination and the customisation values entered with it. */
    public static final class Line {
        public String productId;
        public String attributeId = "";
        /** "" for a line without customisation, else the line's own id (sent back by the app). */
        public String customId = "";
        /** Field id to entered text, in the product's field order. */
        public final Map<String, String> custom = new LinkedHashMap<>();
        public int quantity;
    }

    public static final class Cart {
        public String id;
        public final List<Line> lines = new ArrayList<>();
        public final List<String> vouchers = new ArrayList<>();
        public boolean giftWrap;
        public String giftMessage = "";
        public boolean delayShipping;
        public String shippingMethod = "";
        /** Product id to shipping method code, when shipping is chosen per product. */
        public final Map<String, String> productShipping = new LinkedHashMap<>();
        public String shippingAddressId = "";
        public String billingAddressId = "";
        /** The last order made from this cart, "" while none. */
        public String orderId = "";

        public int itemCount() {
            int count = 0;
            for (Line line : lines) count += line.quantity;
            return count;
        }
    }

    public static final class Order {
        public String id;
        public String number;
        public String email;
        public String cartId;
        public String date;
        /** order_details as answered, without the order_history part (status changes). */
        public JsonObject details;
        public String total;
        /** Lines as (productId, attributeId, quantity, customisation) for reorders. */
        public final List<Line> lines = new ArrayList<>();
        public final List<JsonObject> history = new ArrayList<>();
        public String status = "";
        public String statusColor = "";
        public String paymentCode = "";
        public String transactionId = "";
    }

    public final Map<String, Customer> customers = new LinkedHashMap<>();
    public final Map<String, Cart> carts = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    /** Seller id to its reviews (title, text, rating, commented_by, comment_date), newest last. */
    public final Map<String, List<JsonObject>> reviews = new LinkedHashMap<>();
    /** Cart id to the FCM token registered with it. */
    public final Map<String, String> fcmTokens = new LinkedHashMap<>();
    public final List<JsonObject> contactMessages = new ArrayList<>();
    public int nextOrder = 1001;
    public int nextAddress = 1;
    public int nextCustomisation = 1;

    State(JsonObject data) {
        for (JsonElement e : Shop.list(data, "customers")) {
            JsonObject seed = e.getAsJsonObject();
            Customer customer = new Customer();
            customer.email = Shop.str(seed, "email");
            customer.password = Shop.str(seed, "password");
            customer.firstName = Shop.str(seed, "first_name");
            customer.lastName = Shop.str(seed, "last_name");
            customer.title = Shop.str(seed, "title");
            customer.sellerId = Shop.str(seed, "seller_id");
            for (JsonElement address : Shop.list(seed, "addresses")) addAddress(customer, address.getAsJsonObject().deepCopy());
            customers.put(customer.email.toLowerCase(), customer);
        }
        for (JsonElement e : Shop.list(data, "reviews")) {
            JsonObject review = e.getAsJsonObject();
            reviews.computeIfAbsent(Shop.str(review, "seller_id"), k -> new ArrayList<>()).add(review);
        }
    }

    public Customer customer(String email) {
        return email == null ? null : customers.get(email.trim().toLowerCase());
    }

    public Cart newCart() {
        Cart cart = new Cart();
        cart.id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        carts.put(cart.id, cart);
        return cart;
    }

    /** Gives the address an id and keeps it with the customer. */
    public JsonObject addAddress(Customer customer, JsonObject address) {
        address.addProperty("id_shipping_address", String.valueOf(nextAddress++));
        customer.addresses.add(address);
        return address;
    }

    public JsonObject address(Customer customer, String id) {
        return customer == null ? null : Shop.find(toArray(customer.addresses), "id_shipping_address", id);
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        return array;
    }
}
