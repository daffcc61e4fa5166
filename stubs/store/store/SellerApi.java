/*
 * Part of the stand-in store (see StoreServer): the marketplace - sellers, their products with
 * category filter and sort, their reviews, and the seller dashboard page the app opens in a web
 * view (AppConstants.sellerEndpointBase, controller AppSeller).
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static store.Shop.find;
import static store.Shop.html;
import static store.Shop.list;
import static store.Shop.num;
import static store.Shop.obj;
import static store.Shop.str;

final class SellerApi {

    private SellerApi() {
    }

    static void register(StoreServer store) {
        store.register("appGetSellers", SellerApi::sellers);
        store.register("appGetSellerProducts", SellerApi::products);
        store.register("appGetSellerReviews", SellerApi::reviews);
        store.register("appSaveSellerReview", SellerApi::saveReview);
        store.register("index.php", SellerApi::dashboard);
    }

    static JsonObject seller(StoreServer.Call c, String id) {
        return find(list(c.store.data, "sellers"), "id", id);
    }

    static List<JsonObject> reviewsOf(StoreServer.Call c, String sellerId) {
        return c.store.state.reviews.getOrDefault(sellerId, new ArrayList<>());
    }

    /** The mean rating of the seller's reviews, e.g. "4.5"; "0.0" without reviews. */
    static String rating(StoreServer.Call c, String sellerId) {
        double sum = 0;
        List<JsonObject> reviews = reviewsOf(c, sellerId);
        for (JsonObject review : reviews) sum += num(review, "rating");
        return String.format(java.util.Locale.ROOT, "%.1f", reviews.isEmpty() ? 0 : sum / reviews.size());
    }

    /** Makes the customer a seller with a new, empty shop. */
    static void open(StoreServer.Call c, State.Customer customer) {
        JsonArray sellers = list(c.store.data, "sellers");
        String id = String.valueOf(sellers.size() + 1);
        while (seller(c, id) != null) id = String.valueOf(Integer.parseInt(id) + 1);
        sellers.add(obj("id", id, "name", AccountApi.name(customer), "address", "", "logo", "images/seller-" + id + "-logo.png",
                "banner", "images/seller-" + id + "-banner.png", "return_policy", "", "shipping_policy", ""));
        customer.sellerId = id;
    }

    static Object sellers(StoreServer.Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : list(c.store.data, "sellers")) all.add(e.getAsJsonObject());
        JsonArray sellers = new JsonArray();
        for (JsonObject seller : CatalogueApi.page(all, c.param("page_number"), c.param("item_count"))) {
            sellers.add(obj("sellerId", str(seller, "id"), "sellerName", str(seller, "name"),
                    "srcBanner", Shop.url(c, str(seller, "banner")), "rating", rating(c, str(seller, "id"))));
        }
        JsonObject answer = StoreServer.success("");
        answer.add("sellers", sellers);
        return answer;
    }

    /** The seller_info object both seller screens read; null for an unknown seller. */
    private static JsonObject info(StoreServer.Call c) {
        JsonObject seller = seller(c, c.param("seller_id"));
        if (seller == null) return null;
        return obj("name", str(seller, "name"), "address", str(seller, "address"), "rating", rating(c, str(seller, "id")),
                "logo", Shop.url(c, str(seller, "logo")), "banner", Shop.url(c, str(seller, "banner")),
                "returnPolicy", str(seller, "return_policy"), "shippingPolicy", str(seller, "shipping_policy"),
                "writeReviewEnabled", str(Shop.settings(c), "seller_reviews"));
    }

    static Object products(StoreServer.Call c) {
        JsonObject info = info(c);
        if (info == null) return StoreServer.failure("This seller does not exist.");
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject product : CatalogueApi.products(c)) if (str(product, "seller").equals(c.param("seller_id"))) own.add(product);
        JsonArray categories = new JsonArray();
        for (JsonElement e : list(c.store.data, "categories")) {
            JsonObject category = e.getAsJsonObject();
            if (own.stream().anyMatch(p -> str(p, "category").equals(str(category, "id")))) {
                categories.add(obj("id_category", str(category, "id"), "name", str(category, "name")));
            }
        }
        JsonArray sorts = new JsonArray();
        for (String[] sort : new String[][]{{"price", "asc"}, {"price", "desc"}, {"name", "asc"}, {"name", "desc"}}) {
            sorts.add(obj("label", Shop.label(c, sort[0]), "order_by_label", Shop.label(c, sort[0] + "_" + sort[1]),
                    "order_by", sort[0], "order_way", sort[1]));
        }
        info.add("filters", obj("category", categories, "sort", sorts));
        String category = c.param("filter_category_id");
        if (!category.isEmpty()) own.removeIf(p -> !CatalogueApi.inCategory(c, p, category));
        Comparator<JsonObject> order = c.param("order_by").equals("name") ? Comparator.comparing(p -> str(p, "name"))
                : c.param("order_by").equals("price") ? Comparator.comparingDouble(CatalogueApi::basePrice) : null;
        if (order != null) own.sort(c.param("sort_by").equalsIgnoreCase("desc") ? order.reversed() : order);
        info.add("products", CatalogueApi.listItems(c, CatalogueApi.page(own, c.param("page_number"), c.param("item_count"))));
        JsonObject answer = StoreServer.success("");
        answer.add("seller_info", info);
        return answer;
    }

    static Object reviews(StoreServer.Call c) {
        JsonObject info = info(c);
        if (info == null) return StoreServer.failure("This seller does not exist.");
        List<JsonObject> newestFirst = new ArrayList<>(reviewsOf(c, c.param("seller_id")));
        java.util.Collections.reverse(newestFirst);
        JsonArray comments = new JsonArray();
        for (JsonObject review : CatalogueApi.page(newestFirst, c.param("page_number"), c.param("item_count"))) {
            comments.add(obj("title", str(review, "title"), "commented_by", str(review, "commented_by"),
                    "rating", str(review, "rating"), "comment_date", str(review, "comment_date"), "text", str(review, "text")));
        }
        info.add("comments", comments);
        JsonObject answer = StoreServer.success("");
        answer.add("seller_info", info);
        return answer;
    }

    static Object saveReview(StoreServer.Call c) {
        State.Customer customer = AccountApi.customer(c);
        String sellerId = c.param("seller_id");
        double rating;
        try {
            rating = Double.parseDouble(c.param("rating"));
        } catch (NumberFormatException e) {
            rating = -1;
        }
        String problem = customer == null || customer.guest ? "Log in to write a review."
                : seller(c, sellerId) == null ? "This seller does not exist."
                : c.param("title").trim().isEmpty() || c.param("text").trim().isEmpty() ? "Give your review a title and a text."
                : rating < 0 || rating > 5 ? "Rate the seller from 0 to 5 stars." : null;
        if (problem != null) return StoreServer.failure(problem);
        c.store.state.reviews.computeIfAbsent(sellerId, k -> new ArrayList<>()).add(obj("seller_id", sellerId,
                "title", c.param("title").trim(), "text", c.param("text").trim(), "rating", BigDecimal.valueOf(rating).toPlainString(),
                "commented_by", AccountApi.name(customer), "comment_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        return StoreServer.success("Thank you for your review.");
    }

    /** The seller dashboard; its link back to the app goes to AppConstants.sellerRedirectHost. */
    static Object dashboard(StoreServer.Call c) {
        String back = "<p><a href=\"http://" + str(Shop.settings(c), "seller_redirect_host") + "/\">" + html(Shop.label(c, "back_to_app"))
                + "</a></p>";
        State.Customer customer = AccountApi.customer(c);
        JsonObject seller = customer == null ? null : seller(c, customer.sellerId);
        if (!c.param("controller").equals("AppSeller") || seller == null) {
            return Shop.page(Shop.label(c, "seller_dashboard"), "<p>" + html(Shop.label(c, "not_a_seller")) + "</p>" + back);
        }
        StringBuilder rows = new StringBuilder("<table>");
        int sold = 0;
        BigDecimal revenue = BigDecimal.ZERO;
        for (JsonObject product : CatalogueApi.products(c)) {
            if (!str(product, "seller").equals(str(seller, "id"))) continue;
            for (State.Order order : c.store.state.orders) {
                for (State.Line line : order.lines) {
                    if (!line.productId.equals(str(product, "id"))) continue;
                    sold += line.quantity;
                    revenue = revenue.add(CatalogueApi.unitPrice(c, product, CatalogueApi.combination(product, line.attributeId))
                            .multiply(BigDecimal.valueOf(line.quantity)));
                }
            }
            rows.append("<tr><td>").append(html(str(product, "name"))).append("</td><td>")
                    .append(CatalogueApi.stock(product, null)).append("</td></tr>");
        }
        rows.append("</table><p>").append(html(Shop.label(c, "items_sold"))).append(": ").append(sold).append(" &#8212; ")
                .append(html(Shop.money(c, revenue))).append("</p><p>").append(html(Shop.label(c, "rating"))).append(": ")
                .append(rating(c, str(seller, "id"))).append(" (").append(reviewsOf(c, str(seller, "id")).size()).append(")</p>");
        return Shop.page(str(seller, "name"), rows + back);
    }
}
