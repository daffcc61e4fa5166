/*
 * Part of the stand-in store (see StoreServer): each customer's wishlist.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static store.Shop.obj;
import static store.Shop.str;

final class WishlistApi {

    private WishlistApi() {
    }

    static void register(StoreServer store) {
        store.register("appGetWishlist", WishlistApi::wishlist);
        store.register("appAddToWishlist", c -> change(c, true));
        store.register("appRemoveWishlist", c -> change(c, false));
    }

    static boolean contains(State.Customer customer, String productId) {
        for (String key : customer.wishlist) if (key.startsWith(productId + "|")) return true;
        return false;
    }

    private static State.Customer member(StoreServer.Call c) {
        State.Customer customer = AccountApi.customer(c);
        return customer == null || customer.guest ? null : customer;
    }

    static Object wishlist(StoreServer.Call c) {
        State.Customer customer = member(c);
        if (customer == null) return StoreServer.failure("Log in to see your wishlist.");
        JsonArray products = new JsonArray();
        for (String key : customer.wishlist) {
            String[] ids = key.split("\\|", -1);
            JsonObject product = Shop.product(c, ids[0]);
            JsonObject combination = CatalogueApi.combination(product, ids[1]);
            products.add(obj("product_id", ids[0], "id_product_attribute", ids[1], "item_id", key, "title", str(product, "name"),
                    "stock", CatalogueApi.stock(product, combination) > 0 || Shop.flag(product, "allow_out_of_stock"),
                    "images", CatalogueApi.image(c, product), "product_items", CatalogueApi.optionRows(c, product, combination),
                    "quantity", "1", "is_gift_product", "0", "available_for_order", CatalogueApi.available(product) ? "1" : "0",
                    "show_price", "1", "price", Shop.money(c, CatalogueApi.unitPrice(c, product, combination)),
                    "customizable_items", new JsonArray()));
        }
        JsonObject answer = StoreServer.success("");
        answer.add("wishlist_products", products);
        answer.addProperty("wishlist_count", products.size());
        return answer;
    }

    /** Adds or removes a product; the app names it by product_id, or in a cart_products list. */
    static Object change(StoreServer.Call c, boolean add) {
        State.Customer customer = member(c);
        JsonObject line = CartApi.firstLine(c.json("cart_products"));
        String productId = line != null ? str(line, "product_id") : Shop.param(c, "product_id", "item_id").split("\\|")[0];
        String attributeId = line != null ? str(line, "id_product_attribute") : c.param("id_product_attribute");
        JsonObject product = Shop.product(c, productId);
        if (customer == null) return StoreServer.failure("Log in to keep a wishlist.");
        if (product == null) return StoreServer.failure("This product does not exist.");
        if (CatalogueApi.combination(product, attributeId) == null) attributeId = "";
        String key = productId + "|" + attributeId;
        String name = str(product, "name");
        JsonObject answer;
        if (add) {
            answer = customer.wishlist.add(key) ? StoreServer.success(name + " was added to your wishlist.")
                    : StoreServer.failure(name + " is already in your wishlist.");
        } else {
            boolean removed = customer.wishlist.remove(key) || customer.wishlist.removeIf(k -> k.startsWith(productId + "|"));
            answer = removed ? StoreServer.success(name + " was removed from your wishlist.")
                    : StoreServer.failure(name + " is not in your wishlist.");
        }
        answer.addProperty("wishlist_count", customer.wishlist.size());
        State.Cart cart = CartApi.cart(c, false);
        answer.add("cart", obj("total_cart_items", cart == null ? 0 : cart.itemCount()));
        return answer;
    }
}
