/*
 * Part of the stand-in store (see StoreServer): a customer's orders with their status history and
 * details, and reordering an order's products into the cart.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static store.Shop.obj;
import static store.Shop.str;

final class OrderApi {

    private OrderApi() {
    }

    static void register(StoreServer store) {
        store.register("appGetOrders", OrderApi::orders);
        store.register("appGetOrderDetails", OrderApi::orderDetails);
        store.register("appReorder", OrderApi::reorder);
    }

    /** Moves the order to a status of the data's order_statuses and records it in the history. */
    static void setStatus(StoreServer.Call c, State.Order order, String key) {
        JsonObject status = c.store.data.getAsJsonObject("order_statuses").getAsJsonObject(key);
        order.status = str(status, "name");
        order.statusColor = str(status, "color");
        order.history.add(obj("history_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                "order_status", order.status, "status_color", order.statusColor));
    }

    static State.Order order(StoreServer.Call c, State.Customer customer, String id) {
        for (State.Order order : c.store.state.orders) {
            if (order.id.equals(id) && customer != null && order.email.equalsIgnoreCase(customer.email)) return order;
        }
        return null;
    }

    /** An order's card (models.order_history.Order_history). */
    static JsonObject card(StoreServer.Call c, State.Order order) {
        return obj("order_id", order.id, "order_number", order.number, "date_added", order.date, "status", order.status,
                "status_color", order.statusColor, "reorder_allowed", str(Shop.settings(c), "reorder"),
                "cart_id", order.cartId, "total", order.total);
    }

    static Object orders(StoreServer.Call c) {
        State.Customer customer = AccountApi.customer(c);
        if (customer == null) return StoreServer.failure("Log in to see your orders.");
        JsonArray cards = new JsonArray();
        for (int i = c.store.state.orders.size() - 1; i >= 0; i--) {
            State.Order order = c.store.state.orders.get(i);
            if (order.email.equalsIgnoreCase(customer.email)) cards.add(card(c, order));
        }
        JsonObject answer = StoreServer.success("");
        answer.add("personal_info", obj("firstname", customer.firstName, "lastname", customer.lastName, "gender", customer.title,
                "titles", c.store.data.getAsJsonObject("signup").get("titles")));
        answer.add("order_history", cards);
        return answer;
    }

    static Object orderDetails(StoreServer.Call c) {
        State.Order order = order(c, AccountApi.customer(c), c.param("order_id"));
        if (order == null) return StoreServer.failure("This order does not exist.");
        JsonObject details = order.details.deepCopy();
        details.add("order_history", card(c, order));
        details.add("status_history", State.toArray(order.history));
        JsonObject answer = StoreServer.success("");
        answer.add("order_details", details);
        return answer;
    }

    static Object reorder(StoreServer.Call c) {
        State.Order order = order(c, AccountApi.customer(c), c.param("order_id"));
        State.Cart cart = CartApi.cart(c, true);
        // The bag shows only this answer when reordering, so a refusal still carries the cart.
        if (order == null) return CartApi.view(c, cart, false, "This order does not exist.");
        int added = 0;
        for (State.Line old : order.lines) {
            if (Shop.product(c, old.productId) == null) continue;
            State.Line line = null;
            for (State.Line l : cart.lines) {
                if (l.productId.equals(old.productId) && l.attributeId.equals(old.attributeId) && l.custom.equals(old.custom)) line = l;
            }
            if (line == null) {
                line = new State.Line();
                line.productId = old.productId;
                line.attributeId = old.attributeId;
                line.customId = old.customId.isEmpty() ? "" : "cz" + c.store.state.nextCustomisation++;
                line.custom.putAll(old.custom);
                cart.lines.add(line);
            }
            line.quantity += old.quantity;
            added++;
        }
        cart.orderId = "";
        return CartApi.view(c, cart, added > 0, added > 0 ? "The products of order " + order.number + " are in your cart."
                : "The products of this order are no longer sold.");
    }
}
