/*
 * Part of the stand-in store (see StoreServer): checkout - addresses and shipping methods for the
 * session's cart (one method for the cart, or one per product), payment methods, placing the order
 * from the cart, and the web payment page with its order-received and cancel pages.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import static store.Shop.find;
import static store.Shop.flag;
import static store.Shop.html;
import static store.Shop.list;
import static store.Shop.num;
import static store.Shop.obj;
import static store.Shop.str;

final class CheckoutApi {

    private CheckoutApi() {
    }

    static void register(StoreServer store) {
        store.register("appCheckout", c -> checkout(c, false));
        store.register("appSetShippingMethod", c -> checkout(c, true));
        store.register("appGetMobilePaymentMethods", CheckoutApi::paymentMethods);
        store.register("appCreateOrder", CheckoutApi::createOrder);
        store.register("appCheckOrderStatus", CheckoutApi::orderStatus);
        store.register("AppPayment", CheckoutApi::paymentPage);
        store.register("order-received", CheckoutApi::orderReceived);
        store.register("cancel_order", c -> Shop.page(Shop.label(c, "payment_cancelled"), "<p>" + html(Shop.label(c, "cart_kept")) + "</p>"));
    }

    static boolean perProduct(StoreServer.Call c) {
        return flag(Shop.settings(c), "per_product_shipping");
    }

    /** The shipping methods that deliver the cart to the country, code to cost in the asked currency. */
    static Map<String, BigDecimal> methods(StoreServer.Call c, State.Cart cart, JsonObject address, BigDecimal subtotal) {
        Map<String, BigDecimal> methods = new LinkedHashMap<>();
        for (JsonElement e : list(c.store.data, "shipping_methods")) {
            JsonObject method = e.getAsJsonObject();
            JsonArray countries = list(method, "countries");
            if (countries.size() > 0 && !countries.contains(Shop.json(str(address, "country")))) continue;
            if (subtotal.compareTo(Shop.convert(c, num(method, "min_subtotal"))) < 0) continue;
            int extra = Math.max(0, cart.itemCount() - 1);
            methods.put(str(method, "code"), Shop.convert(c, num(method, "price") + extra * num(method, "per_item")));
        }
        return methods;
    }

    static JsonObject method(StoreServer.Call c, String code) {
        return find(list(c.store.data, "shipping_methods"), "code", code);
    }

    /** The shipping cost of the cart with its chosen method(s), or null while one is missing. */
    static BigDecimal shipping(StoreServer.Call c, State.Cart cart, JsonObject address) {
        BigDecimal subtotal = CartApi.sums(c, cart, null).subtotal;
        Map<String, BigDecimal> methods = methods(c, cart, address, subtotal);
        if (!perProduct(c)) return methods.get(cart.shippingMethod);
        BigDecimal cost = BigDecimal.ZERO;
        for (State.Line line : cart.lines) {
            String code = cart.productShipping.get(line.productId);
            if (code == null || !methods.containsKey(code)) return null;
        }
        for (String code : productCodes(cart).values()) cost = cost.add(Shop.convert(c, num(method(c, code), "price")));
        return cost;
    }

    private static Map<String, String> productCodes(State.Cart cart) {
        Map<String, String> codes = new LinkedHashMap<>();
        for (State.Line line : cart.lines) codes.put(line.productId, cart.productShipping.get(line.productId));
        return codes;
    }

    /** Keeps the per-product choices the app sends ([{"product_id","shipping_id"}]). */
    static void takeProductShipping(StoreServer.Call c, State.Cart cart) {
        JsonElement choices = c.json("pp_shippings");
        if (choices == null || !choices.isJsonArray()) return;
        for (JsonElement e : choices.getAsJsonArray()) {
            JsonObject choice = e.getAsJsonObject();
            if (method(c, str(choice, "shipping_id")) != null) cart.productShipping.put(str(choice, "product_id"), str(choice, "shipping_id"));
        }
    }

    /** The address the id names, else the cart's, else the customer's first one. */
    static JsonObject pickAddress(StoreServer.Call c, State.Customer customer, String id, String kept) {
        JsonObject address = c.store.state.address(customer, id);
        if (address == null) address = c.store.state.address(customer, kept);
        return address != null || customer == null || customer.addresses.isEmpty() ? address : customer.addresses.get(0);
    }

    private static JsonObject refused(StoreServer.Call c, String message) {
        JsonObject answer = StoreServer.failure(message);
        answer.addProperty("total_cost", "");
        answer.addProperty("currency_code", str(Shop.currency(c), "currency_code"));
        answer.addProperty("currency_symbol", str(Shop.currency(c), "symbol"));
        return answer;
    }

    static Object checkout(StoreServer.Call c, boolean setMethod) {
        State.Customer customer = AccountApi.customer(c);
        State.Cart cart = CartApi.cart(c, false);
        if (customer == null) return refused(c, "Log in or continue as a guest to check out.");
        if (cart == null || cart.lines.isEmpty()) return refused(c, "Your cart is empty.");
        JsonObject shippingAddress = pickAddress(c, customer, c.param("id_shipping_address"), cart.shippingAddressId);
        if (shippingAddress == null) return refused(c, "Add a shipping address first.");
        JsonObject billingAddress = c.store.state.address(customer, c.param("id_billing_address"));
        if (billingAddress == null) billingAddress = shippingAddress;
        cart.shippingAddressId = str(shippingAddress, "id_shipping_address");
        cart.billingAddressId = str(billingAddress, "id_shipping_address");
        takeProductShipping(c, cart);
        Map<String, BigDecimal> methods = methods(c, cart, shippingAddress, CartApi.sums(c, cart, null).subtotal);
        if (perProduct(c) && !methods.isEmpty()) {
            for (State.Line line : cart.lines) {
                if (!methods.containsKey(cart.productShipping.get(line.productId))) {
                    cart.productShipping.put(line.productId, methods.keySet().iterator().next());
                }
            }
        }
        if (setMethod && !perProduct(c)) {
            String code = c.param("shipping_method");
            if (!methods.containsKey(code)) return refused(c, "Choose one of the shipping methods offered.");
            cart.shippingMethod = code;
        }
        if (!methods.containsKey(cart.shippingMethod)) cart.shippingMethod = "";
        CartApi.Sums s = CartApi.sums(c, cart, shipping(c, cart, shippingAddress));
        JsonObject country = AddressApi.country(c, str(shippingAddress, "country"));
        JsonObject page = obj("shipping_address", AddressApi.view(c, shippingAddress), "billing_address", AddressApi.view(c, billingAddress),
                "products", s.products, "per_products_shipping", perProduct(c) ? "1" : "0");
        if (perProduct(c)) {
            JsonArray perProduct = new JsonArray();
            JsonArray defaults = new JsonArray();
            for (Map.Entry<String, String> e : productCodes(cart).entrySet()) {
                JsonArray offered = new JsonArray();
                for (Map.Entry<String, BigDecimal> m : methods.entrySet()) {
                    JsonObject method = method(c, m.getKey());
                    offered.add(obj("code", m.getKey(), "name", str(method, "name"),
                            "price", Shop.money(c, Shop.convert(c, num(method, "price"))), "delay_text", str(method, "delay_text")));
                }
                String chosen = methods.containsKey(e.getValue()) ? e.getValue() : "";
                perProduct.add(obj("product_id", e.getKey(), "product_name", str(Shop.product(c, e.getKey()), "name"),
                        "shipping_available", methods.isEmpty() ? "0" : "1",
                        "msg", methods.isEmpty() ? noShipping(c, country) : "", "available_shippings", offered, "default_shipping_id", chosen));
                if (!chosen.isEmpty()) defaults.add(obj("product_id", e.getKey(), "shipping_id", chosen));
            }
            page.add("pp_default_selected", defaults);
            page.add("per_products_shipping_methods", perProduct);
            page.addProperty("pp_shipping_message", methods.isEmpty() ? noShipping(c, country) : "");
        }
        JsonArray offered = new JsonArray();
        for (Map.Entry<String, BigDecimal> m : methods.entrySet()) {
            JsonObject method = method(c, m.getKey());
            offered.add(obj("code", m.getKey(), "name", str(method, "name"), "price", Shop.money(c, m.getValue()),
                    "delay_text", str(method, "delay_text")));
        }
        page.addProperty("shipping_available", methods.isEmpty() ? "0" : "1");
        page.addProperty("shipping_message", methods.isEmpty() ? noShipping(c, country) : "");
        page.add("shipping_methods", offered);
        page.addProperty("default_shipping", cart.shippingMethod);
        page.add("total", s.totals);
        page.add("vouchers", s.vouchers);
        page.addProperty("order_total", s.total.setScale(0, java.math.RoundingMode.HALF_UP).intValue());
        JsonObject answer = StoreServer.success(setMethod ? "The shipping method was saved." : "");
        answer.addProperty("total_cost", s.total.toPlainString());
        answer.addProperty("currency_code", str(Shop.currency(c), "currency_code"));
        answer.addProperty("currency_symbol", str(Shop.currency(c), "symbol"));
        answer.add("checkout_page", page);
        return answer;
    }

    private static String noShipping(StoreServer.Call c, JsonObject country) {
        return String.format(Shop.label(c, "no_shipping"), str(country, "name"));
    }

    static Object paymentMethods(StoreServer.Call c) {
        JsonArray methods = new JsonArray();
        for (JsonElement e : list(c.store.data, "payment_methods")) {
            JsonObject method = e.getAsJsonObject();
            methods.add(obj("payment_method_name", str(method, "name"), "payment_method_code", str(method, "code"),
                    "configurations", obj("is_default", flag(method, "default"), "client_id", str(method, "client_id"),
                            "payment_method_mode", str(method, "mode"))));
        }
        JsonObject answer = StoreServer.success("");
        answer.add("payment_methods", methods);
        return answer;
    }

    static JsonObject paymentMethod(StoreServer.Call c, String code) {
        JsonObject method = find(list(c.store.data, "payment_methods"), "code", code);
        return method != null || !code.equalsIgnoreCase("PP") ? method : find(list(c.store.data, "payment_methods"), "code", "paypal");
    }

    /** Makes an order from the session's cart and empties it; answers the order or why it cannot be made. */
    static Object placeOrder(StoreServer.Call c, State.Cart cart, JsonObject payment, String transactionId, String comment) {
        State state = c.store.state;
        State.Customer customer = AccountApi.customer(c);
        if (cart == null || cart.lines.isEmpty()) return "Your cart is empty.";
        if (customer == null) return "Log in or continue as a guest to place an order.";
        JsonObject shippingAddress = pickAddress(c, customer, c.param("id_shipping_address"), cart.shippingAddressId);
        if (shippingAddress == null) return "Add a shipping address first.";
        JsonObject billingAddress = state.address(customer, cart.billingAddressId);
        BigDecimal shipping = shipping(c, cart, shippingAddress);
        if (shipping == null) return "Choose a shipping method first.";
        for (State.Line line : cart.lines) {
            JsonObject product = Shop.product(c, line.productId);
            String refused = CartApi.stockProblem(product, CatalogueApi.combination(product, line.attributeId),
                    CartApi.quantityOf(cart, line.productId, line.attributeId));
            if (refused != null) return refused;
        }
        CartApi.Sums s = CartApi.sums(c, cart, shipping);
        String minimum = CartApi.minimumMessage(c, s);
        if (!minimum.isEmpty()) return minimum;

        State.Order order = new State.Order();
        order.id = String.valueOf(state.nextOrder++);
        order.number = "#" + order.id;
        order.email = customer.email;
        order.cartId = cart.id;
        order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        order.total = Shop.money(c, s.total);
        order.paymentCode = str(payment, "code");
        order.transactionId = transactionId;
        JsonArray paid = new JsonArray();
        for (JsonElement e : s.products) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.add("price", line.get("discount_price"));
            line.addProperty("discount_percentage", "0");
            paid.add(line);
        }
        String method = perProduct(c) ? Shop.label(c, "per_product_shipping") : str(method(c, cart.shippingMethod), "name");
        order.details = obj("shipping_address", AddressApi.view(c, shippingAddress),
                "billing_address", AddressApi.view(c, billingAddress != null ? billingAddress : shippingAddress),
                "products", paid, "shipping_method", obj("name", method), "payment_method", obj("name", str(payment, "name")),
                "total", s.totals, "vouchers", s.vouchers,
                "gift_wrapping", obj("available", str(Shop.settings(c), "gift_wrapping"), "applied", cart.giftWrap ? "1" : "0",
                        "message", cart.giftMessage),
                "order_comment", comment);
        OrderApi.setStatus(c, order, "pending");
        OrderApi.setStatus(c, order, str(payment, "status"));
        for (State.Line line : cart.lines) {
            JsonObject product = Shop.product(c, line.productId);
            JsonObject combination = CatalogueApi.combination(product, line.attributeId);
            JsonObject stocked = combination != null ? combination : product;
            stocked.addProperty("quantity", num(stocked, "quantity") - line.quantity);
            product.addProperty("sales", num(product, "sales") + line.quantity);
            order.lines.add(line);
        }
        state.orders.add(order);
        cart.lines.clear();
        cart.vouchers.clear();
        cart.giftWrap = false;
        cart.giftMessage = "";
        cart.delayShipping = false;
        cart.shippingMethod = "";
        cart.productShipping.clear();
        cart.orderId = order.id;
        return order;
    }

    static Object createOrder(StoreServer.Call c) {
        JsonElement info = c.json("payment_info");
        JsonObject payment = info == null ? null : info.getAsJsonObject();
        if (payment == null) return StoreServer.failure("The payment details are missing.");
        JsonObject method = paymentMethod(c, str(payment, "payment_method_code"));
        if (method == null) return StoreServer.failure("This payment method is not offered.");
        if (!str(payment, "status").equalsIgnoreCase("approved")) return StoreServer.failure("The payment was not approved.");
        Object placed = placeOrder(c, CartApi.cart(c, false), method, str(payment, "transaction_id"), c.param("order_message"));
        if (placed instanceof String) return StoreServer.failure((String) placed);
        State.Order order = (State.Order) placed;
        JsonObject answer = StoreServer.success("Your order " + order.number + " was placed.");
        answer.addProperty("order_id", order.id);
        return answer;
    }

    static Object orderStatus(StoreServer.Call c) {
        State.Cart cart = CartApi.sessionCart(c);
        if (cart == null || cart.orderId.isEmpty()) return StoreServer.failure("No order was placed from this cart.");
        JsonObject answer = StoreServer.success("Your order #" + cart.orderId + " was placed.");
        answer.addProperty("order_id", cart.orderId);
        return answer;
    }

    // ---- the web payment page ----

    /**
     * The page MakePaymentActivity posts the order data to: it shows the order and a pay button;
     * paying places the order and sends the browser to the order-received page.
     */
    static Object paymentPage(StoreServer.Call c) {
        State.Cart cart = CartApi.cart(c, false);
        String cancel = c.base + "checkout/cancel_order?session_data=" + (cart == null ? "" : cart.id);
        String back = "<p><a href=\"" + html(cancel) + "\">" + html(Shop.label(c, "cancel_payment")) + "</a></p>";
        JsonObject method = find(list(c.store.data, "payment_methods"), "code", str(Shop.settings(c), "web_payment_method"));
        if (cart != null) takeProductShipping(c, cart);
        if (c.param("pay").equals("1")) {
            Object placed = placeOrder(c, cart, method, "web-" + System.currentTimeMillis(), c.param("order_message"));
            if (placed instanceof String) return Shop.page(Shop.label(c, "payment"), "<p>" + html((String) placed) + "</p>" + back);
            return new StoreServer.Redirect(c.base + "checkout/order-received?order_id=" + ((State.Order) placed).id);
        }
        State.Customer customer = AccountApi.customer(c);
        JsonObject address = cart == null ? null : pickAddress(c, customer, c.param("id_shipping_address"), cart.shippingAddressId);
        String problem = cart == null || cart.lines.isEmpty() ? "Your cart is empty."
                : customer == null ? "Log in or continue as a guest to place an order."
                : address == null ? "Add a shipping address first."
                : shipping(c, cart, address) == null ? "Choose a shipping method first." : null;
        if (problem != null) return Shop.page(Shop.label(c, "payment"), "<p>" + html(problem) + "</p>" + back);
        CartApi.Sums s = CartApi.sums(c, cart, shipping(c, cart, address));
        StringBuilder body = new StringBuilder("<table>");
        for (JsonElement e : s.products) {
            JsonObject line = e.getAsJsonObject();
            body.append("<tr><td>").append(html(str(line, "title"))).append(" &#215; ").append(str(line, "quantity"))
                    .append("</td><td>").append(html(str(line, "total"))).append("</td></tr>");
        }
        for (JsonElement e : s.totals) {
            body.append("<tr><th>").append(html(str(e.getAsJsonObject(), "name"))).append("</th><td>")
                    .append(html(str(e.getAsJsonObject(), "value"))).append("</td></tr>");
        }
        body.append("</table><form method=\"post\" action=\"").append(c.base).append(StoreServer.API_PATH.substring(1)).append("AppPayment\">");
        for (String key : new String[]{"email", "id_shipping_address", "order_message", "iso_code", "id_currency"}) {
            body.append("<input type=\"hidden\" name=\"").append(key).append("\" value=\"").append(html(c.param(key))).append("\">");
        }
        body.append("<input type=\"hidden\" name=\"session_data\" value=\"").append(cart.id).append("\">")
                .append("<input type=\"hidden\" name=\"pay\" value=\"1\"><p>").append(html(str(method, "name")))
                .append("</p><button type=\"submit\">").append(html(Shop.label(c, "pay_now"))).append(" ").append(html(Shop.money(c, s.total)))
                .append("</button></form>").append(back);
        return Shop.page(Shop.label(c, "payment"), body.toString());
    }

    static Object orderReceived(StoreServer.Call c) {
        String id = c.param("order_id");
        String text = String.format(Shop.label(c, "order_received"), "#" + id);
        return Shop.page(Shop.label(c, "thank_you"), "<p>" + html(text) + "</p>");
    }
}
