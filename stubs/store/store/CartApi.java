/*
 * Part of the stand-in store (see StoreServer): the session's cart - adding, changing and removing
 * lines, vouchers, gift wrapping and its message, delayed shipping - and the cart answer with its
 * totals, which checkout and orders reuse.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static store.Shop.flag;
import static store.Shop.list;
import static store.Shop.num;
import static store.Shop.obj;
import static store.Shop.str;

final class CartApi {

    private CartApi() {
    }

    static void register(StoreServer store) {
        store.register("appAddToCart", CartApi::add);
        store.register("appGetCartDetails", c -> view(c, cart(c, true), true, ""));
        store.register("appUpdateCartQuantity", c -> change(c, false));
        store.register("appRemoveProduct", c -> change(c, true));
        store.register("appApplyVoucher", CartApi::applyVoucher);
        store.register("appRemoveVoucher", CartApi::removeVoucher);
        store.register("appAddGiftWrapping", c -> giftWrap(c, true));
        store.register("appRemoveGiftWrapping", c -> giftWrap(c, false));
        store.register("appSaveGiftMessage", CartApi::giftMessage);
        store.register("appApplyDelayShipping", c -> delayShipping(c, true));
        store.register("appRemoveDelayShipping", c -> delayShipping(c, false));
    }

    /** The cart the session id names (sent in the form or the query), or null. */
    static State.Cart sessionCart(StoreServer.Call c) {
        for (String id : new String[]{c.param("session_data"), c.query.getOrDefault("session_data", "")}) {
            State.Cart cart = c.store.state.carts.get(id.replace("\"", "").trim());
            if (cart != null) return cart;
        }
        return null;
    }

    /** The session's cart, else the customer's, else (when create) a new one. */
    static State.Cart cart(StoreServer.Call c, boolean create) {
        State.Cart cart = sessionCart(c);
        State.Customer customer = AccountApi.customer(c);
        if (cart == null && customer != null) cart = c.store.state.carts.get(customer.cartId);
        if (cart == null && create) cart = c.store.state.newCart();
        if (cart != null && customer != null && !c.store.state.carts.containsKey(customer.cartId)) customer.cartId = cart.id;
        return cart;
    }

    // ---- totals ----

    /** A cart's lines and amounts in the asked currency; shipping is null while none is chosen. */
    static final class Sums {
        final JsonArray products = new JsonArray();
        final JsonArray vouchers = new JsonArray();
        final JsonArray totals = new JsonArray();
        BigDecimal subtotal = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        BigDecimal total;
        boolean freeShipping;
    }

    static Sums sums(StoreServer.Call c, State.Cart cart, BigDecimal shipping) {
        Sums s = new Sums();
        Map<String, List<State.Line>> groups = new LinkedHashMap<>();
        for (State.Line line : cart.lines) {
            String key = line.productId + "|" + line.attributeId + "|" + line.customId.isEmpty();
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(line);
        }
        for (List<State.Line> lines : groups.values()) {
            State.Line first = lines.get(0);
            JsonObject product = Shop.product(c, first.productId);
            JsonObject combination = CatalogueApi.combination(product, first.attributeId);
            BigDecimal regular = CatalogueApi.regularPrice(c, product, combination);
            BigDecimal unit = CatalogueApi.unitPrice(c, product, combination);
            int quantity = 0;
            JsonArray custom = new JsonArray();
            for (State.Line line : lines) {
                quantity += line.quantity;
                if (!line.customId.isEmpty()) custom.add(obj("customizable_grp_items", customRows(product, line)));
            }
            boolean stocked = quantityOf(cart, first.productId, first.attributeId) <= CatalogueApi.stock(product, combination)
                    || flag(product, "allow_out_of_stock");
            BigDecimal lineTotal = unit.multiply(BigDecimal.valueOf(quantity));
            s.subtotal = s.subtotal.add(lineTotal);
            int percent = CatalogueApi.discount(product);
            s.products.add(obj("product_id", first.productId, "cart_id", cart.id, "id_product_attribute", first.attributeId,
                    "title", str(product, "name"), "quantity", String.valueOf(quantity), "stock", stocked,
                    "images", CatalogueApi.image(c, product), "product_items", CatalogueApi.optionRows(c, product, combination),
                    "is_gift_product", "0", "price", Shop.money(c, regular), "total", Shop.money(c, lineTotal),
                    "discount_price", Shop.money(c, unit), "discount_percentage", String.valueOf(percent),
                    "customizable_items", custom));
        }
        for (String code : cart.vouchers) {
            JsonObject voucher = voucher(c, code);
            String value;
            if (str(voucher, "type").equals("free_shipping")) {
                s.freeShipping = true;
                value = Shop.label(c, "free_shipping");
            } else {
                BigDecimal off = str(voucher, "type").equals("percent")
                        ? Shop.cents(s.subtotal.multiply(BigDecimal.valueOf(num(voucher, "value") / 100)))
                        : Shop.convert(c, num(voucher, "value")).min(s.subtotal.subtract(s.discount));
                s.discount = s.discount.add(off);
                value = Shop.money(c, off.negate());
            }
            s.vouchers.add(obj("id", str(voucher, "code"), "name", str(voucher, "name"), "value", value));
        }
        JsonObject settings = Shop.settings(c);
        s.totals.add(row(Shop.label(c, "subtotal"), Shop.money(c, s.subtotal)));
        BigDecimal taxable = s.subtotal.subtract(s.discount);
        if (cart.giftWrap) {
            BigDecimal gift = Shop.convert(c, num(settings, "gift_wrapping_cost"));
            taxable = taxable.add(gift);
            s.totals.add(row(Shop.label(c, "gift_wrapping"), Shop.money(c, gift)));
        }
        s.total = taxable;
        if (shipping != null) {
            if (s.freeShipping) shipping = BigDecimal.ZERO;
            s.total = s.total.add(shipping);
            s.totals.add(row(Shop.label(c, "shipping"), Shop.money(c, shipping)));
        }
        double rate = num(settings, "tax_rate");
        if (rate > 0) {
            BigDecimal tax = Shop.cents(taxable.multiply(BigDecimal.valueOf(rate / 100)));
            s.total = s.total.add(tax);
            s.totals.add(row(String.format(Shop.label(c, "tax"), Shop.cents(BigDecimal.valueOf(rate)).stripTrailingZeros().toPlainString()),
                    Shop.money(c, tax)));
        }
        s.totals.add(row(Shop.text(c, "app_text_text_totals"), Shop.money(c, s.total)));
        return s;
    }

    private static JsonObject row(String name, String value) {
        return obj("name", name, "value", value);
    }

    private static JsonArray customRows(JsonObject product, State.Line line) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, String> field : line.custom.entrySet()) {
            JsonObject definition = Shop.find(list(product, "customization"), "id", field.getKey());
            rows.add(obj("id_customization_field", line.customId, "title", str(definition, "title"),
                    "quantity", String.valueOf(line.quantity), "text_value", field.getValue()));
        }
        return rows;
    }

    static int quantityOf(State.Cart cart, String productId, String attributeId) {
        int quantity = 0;
        for (State.Line line : cart.lines) {
            if (line.productId.equals(productId) && line.attributeId.equals(attributeId)) quantity += line.quantity;
        }
        return quantity;
    }

    static JsonObject voucher(StoreServer.Call c, String code) {
        return Shop.find(list(c.store.data, "vouchers"), "code", code.trim());
    }

    /** The minimum purchase message, "" when the cart reaches it. */
    static String minimumMessage(StoreServer.Call c, Sums s) {
        BigDecimal minimum = Shop.convert(c, num(Shop.settings(c), "minimum_purchase"));
        return s.subtotal.compareTo(minimum) < 0 ? String.format(Shop.label(c, "minimum_purchase"), Shop.money(c, minimum)) : "";
    }

    /** The cart answer the bag renders (models.cart.Main_Cart), with the count and cart id. */
    static JsonObject view(StoreServer.Call c, State.Cart cart, boolean success, String message) {
        Sums s = sums(c, cart, null);
        JsonObject settings = Shop.settings(c);
        JsonObject answer = success ? StoreServer.success(message) : StoreServer.failure(message);
        answer.add("products", s.products);
        answer.add("total", s.totals);
        answer.add("vouchers", s.vouchers);
        answer.add("gift_wrapping", obj("available", str(settings, "gift_wrapping"),
                "cost_text", Shop.money(c, Shop.convert(c, num(settings, "gift_wrapping_cost"))),
                "applied", cart.giftWrap ? "1" : "0", "message", cart.giftMessage));
        answer.add("delay_shipping", obj("available", str(settings, "delay_shipping"), "applied", cart.delayShipping ? "1" : "0"));
        answer.addProperty("voucher_allowed", str(settings, "vouchers_allowed"));
        StringBuilder html = new StringBuilder();
        for (String code : cart.vouchers) html.append(html.length() == 0 ? "" : ", ").append("<b>").append(Shop.html(code)).append("</b>");
        answer.addProperty("voucher_html", html.toString());
        answer.addProperty("minimum_purchase_message", minimumMessage(c, s));
        answer.addProperty("guest_checkout_enabled", str(settings, "guest_checkout"));
        answer.add("cart", obj("total_cart_items", cart.itemCount()));
        answer.addProperty("cart_id", cart.id);
        return answer;
    }

    // ---- lines ----

    /** The first element of the cart_products list the app sends ({"cart_products":[{...}]}). */
    static JsonObject firstLine(JsonElement root) {
        JsonArray lines = root == null ? new JsonArray() : list(root.getAsJsonObject(), "cart_products");
        return lines.size() == 0 ? null : lines.get(0).getAsJsonObject();
    }

    static Object add(StoreServer.Call c) {
        JsonElement root = c.json("cart_products");
        JsonObject wanted = firstLine(root);
        if (wanted == null) return StoreServer.failure("No product was given.");
        JsonObject product = Shop.product(c, str(wanted, "product_id"));
        if (product == null) return StoreServer.failure("This product does not exist.");
        if (!CatalogueApi.available(product)) return StoreServer.failure(str(product, "name") + " cannot be ordered.");
        String attributeId = str(wanted, "id_product_attribute");
        JsonObject combination = CatalogueApi.combination(product, attributeId);
        if (list(product, "combinations").size() > 0 && combination == null) {
            combination = fromOptions(product, list(wanted, "option"));
            if (combination == null) return StoreServer.failure("Choose an available combination of options.");
        }
        attributeId = combination == null ? "" : str(combination, "id");
        State.Line line = new State.Line();
        line.productId = str(product, "id");
        line.attributeId = attributeId;
        JsonArray entered = list(root.getAsJsonObject(), "customization_details");
        for (JsonElement e : list(product, "customization")) {
            JsonObject field = e.getAsJsonObject();
            JsonObject value = Shop.find(entered, "id_customization_field", str(field, "id"));
            String text = str(value, "text_value").trim();
            if (text.isEmpty() && flag(field, "required")) return StoreServer.failure("Please fill in: " + str(field, "title"));
            if (!text.isEmpty()) line.custom.put(str(field, "id"), text);
        }
        State.Cart cart = cart(c, true);
        State.Line same = null;
        for (State.Line l : cart.lines) {
            if (l.productId.equals(line.productId) && l.attributeId.equals(attributeId) && l.custom.equals(line.custom)) same = l;
        }
        int quantity = Math.max(1, (int) num(wanted, "quantity"));
        if (same == null) quantity = Math.max(quantity, CatalogueApi.minimalQuantity(product, combination));
        String refused = stockProblem(product, combination, quantityOf(cart, line.productId, attributeId) + quantity);
        if (refused != null) return StoreServer.failure(refused);
        if (same == null) {
            line.quantity = quantity;
            if (!line.custom.isEmpty()) line.customId = "cz" + c.store.state.nextCustomisation++;
            cart.lines.add(line);
        } else {
            same.quantity += quantity;
        }
        cart.orderId = "";
        JsonObject answer = StoreServer.success(str(product, "name") + " was added to your cart.");
        answer.addProperty("session_data", cart.id);
        answer.add("cart", obj("total_cart_items", cart.itemCount()));
        return answer;
    }

    /** The combination whose values are the chosen option values, in the product's option order. */
    private static JsonObject fromOptions(JsonObject product, JsonArray chosen) {
        JsonArray values = new JsonArray();
        for (JsonElement e : list(product, "options")) {
            JsonObject pick = Shop.find(chosen, "id", str(e.getAsJsonObject(), "id"));
            if (pick == null) return null;
            values.add(str(pick, "selected_value_id"));
        }
        for (JsonElement e : list(product, "combinations")) {
            if (list(e.getAsJsonObject(), "values").equals(values)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Why the quantity cannot be had, or null when the stock allows it. */
    static String stockProblem(JsonObject product, JsonObject combination, int quantity) {
        int stock = CatalogueApi.stock(product, combination);
        if (quantity <= stock || flag(product, "allow_out_of_stock")) return null;
        return stock <= 0 ? str(product, "name") + " is out of stock." : "Only " + stock + " of " + str(product, "name") + " left in stock.";
    }

    static Object change(StoreServer.Call c, boolean remove) {
        State.Cart cart = cart(c, false);
        JsonObject wanted = firstLine(c.json("cart_products"));
        if (cart == null || wanted == null) return StoreServer.failure("No product was given.");
        String productId = str(wanted, "product_id");
        String attributeId = str(wanted, "id_product_attribute").equals("0") ? "" : str(wanted, "id_product_attribute");
        String customId = str(wanted, "id_customization_field");
        List<State.Line> matching = new ArrayList<>();
        for (State.Line line : cart.lines) {
            if (line.productId.equals(productId) && line.attributeId.equals(attributeId)
                    && (customId.isEmpty() || line.customId.equals(customId))) matching.add(line);
        }
        if (matching.isEmpty()) return view(c, cart, false, "This product is not in your cart.");
        if (!remove && customId.isEmpty() && matching.size() > 1) matching.removeIf(line -> !line.customId.isEmpty());
        if (matching.isEmpty()) return view(c, cart, false, "Choose the customisation whose quantity to change.");
        JsonObject product = Shop.product(c, productId);
        if (remove) {
            cart.lines.removeAll(matching);
            return view(c, cart, true, str(product, "name") + " was removed from your cart.");
        }
        int quantity;
        try {
            quantity = Integer.parseInt(str(wanted, "quantity").trim());
        } catch (NumberFormatException e) {
            quantity = -1;
        }
        if (quantity < 0) return view(c, cart, false, "Enter a valid quantity.");
        State.Line line = matching.get(0);
        if (quantity == 0) {
            cart.lines.remove(line);
            return view(c, cart, true, str(product, "name") + " was removed from your cart.");
        }
        JsonObject combination = CatalogueApi.combination(product, attributeId);
        int minimal = CatalogueApi.minimalQuantity(product, combination);
        if (quantity < minimal) return view(c, cart, false, "The minimum quantity of " + str(product, "name") + " is " + minimal + ".");
        String refused = stockProblem(product, combination, quantityOf(cart, productId, attributeId) - line.quantity + quantity);
        if (refused != null) return view(c, cart, false, refused);
        line.quantity = quantity;
        return view(c, cart, true, "The quantity was updated.");
    }

    // ---- vouchers, gift wrapping, delayed shipping ----

    private static JsonObject withCoupon(JsonObject answer, String status) {
        answer.add("coupon", obj("status", status, "message", str(answer, "message")));
        return answer;
    }

    static Object applyVoucher(StoreServer.Call c) {
        State.Cart cart = cart(c, true);
        String code = c.param("voucher").trim();
        JsonObject voucher = voucher(c, code);
        String problem = null;
        if (code.isEmpty()) problem = "Enter a voucher code.";
        else if (cart.lines.isEmpty()) problem = "Your cart is empty.";
        else if (voucher == null) problem = "The voucher \"" + code + "\" does not exist.";
        else if (cart.vouchers.contains(str(voucher, "code"))) problem = "The voucher " + str(voucher, "code") + " is already applied.";
        else {
            BigDecimal minimum = Shop.convert(c, num(voucher, "min_amount"));
            if (sums(c, cart, null).subtotal.compareTo(minimum) < 0) {
                problem = "The voucher " + str(voucher, "code") + " needs an order of at least " + Shop.money(c, minimum) + ".";
            }
        }
        if (problem != null) return withCoupon(view(c, cart, false, problem), "failure");
        cart.vouchers.add(str(voucher, "code"));
        return withCoupon(view(c, cart, true, "The voucher " + str(voucher, "code") + " was applied."), "success");
    }

    static Object removeVoucher(StoreServer.Call c) {
        State.Cart cart = cart(c, true);
        String code = c.param("voucher").trim();
        boolean removed = code.isEmpty() ? !cart.vouchers.isEmpty() : cart.vouchers.removeIf(v -> v.equalsIgnoreCase(code));
        if (code.isEmpty()) cart.vouchers.clear();
        JsonObject answer = view(c, cart, removed, removed ? "The voucher was removed." : "There is no such voucher in your cart.");
        return withCoupon(answer, removed ? "success" : "failure");
    }

    static Object giftWrap(StoreServer.Call c, boolean wrap) {
        State.Cart cart = cart(c, true);
        if (wrap && !flag(Shop.settings(c), "gift_wrapping")) return view(c, cart, false, "Gift wrapping is not offered.");
        if (wrap && cart.lines.isEmpty()) return view(c, cart, false, "Your cart is empty.");
        cart.giftWrap = wrap;
        return view(c, cart, true, wrap ? "Gift wrapping was added." : "Gift wrapping was removed.");
    }

    static Object giftMessage(StoreServer.Call c) {
        State.Cart cart = cart(c, true);
        String message = c.param("message").trim();
        if (!cart.giftWrap) return view(c, cart, false, "Add gift wrapping before writing a gift message.");
        if (message.isEmpty()) return view(c, cart, false, "Enter a gift message.");
        cart.giftMessage = message;
        return view(c, cart, true, "Your gift message was saved.");
    }

    static Object delayShipping(StoreServer.Call c, boolean delay) {
        State.Cart cart = cart(c, true);
        if (delay && !flag(Shop.settings(c), "delay_shipping")) return view(c, cart, false, "Delayed shipping is not offered.");
        cart.delayShipping = delay;
        return view(c, cart, true, delay ? "Available products will be sent first." : "All products will be sent together.");
    }
}
