/*
 * Part of the stand-in store (see StoreServer): the catalogue - home, category and search lists
 * with filters, sort and paging, product details, and the images, attachments and product pages
 * the answers link to.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static store.Shop.find;
import static store.Shop.flag;
import static store.Shop.list;
import static store.Shop.num;
import static store.Shop.obj;
import static store.Shop.str;

final class CatalogueApi {

    private CatalogueApi() {
    }

    static void register(StoreServer store) {
        store.register("appGetHome", CatalogueApi::home);
        store.register("appGetCategoryDetails", CatalogueApi::categoryDetails);
        store.register("appGetFilters", CatalogueApi::filters);
        store.register("appGetProductDetails", CatalogueApi::productDetails);
        store.register("images/", CatalogueApi::image);
        store.register("files/", CatalogueApi::file);
        store.register("product", CatalogueApi::productPage);
    }

    // ---- prices, stock and list items, shared with the other areas ----

    static JsonObject combination(JsonObject product, String attributeId) {
        return attributeId.isEmpty() ? null : find(list(product, "combinations"), "id", attributeId);
    }

    static int discount(JsonObject product) {
        return (int) num(product, "discount");
    }

    /** The regular unit price in the asked currency. */
    static BigDecimal regularPrice(StoreServer.Call c, JsonObject product, JsonObject combination) {
        return Shop.convert(c, num(product, "price") + num(combination, "price_impact"));
    }

    /** The unit price paid, discount applied, in the asked currency. */
    static BigDecimal unitPrice(StoreServer.Call c, JsonObject product, JsonObject combination) {
        return off(regularPrice(c, product, combination), discount(product));
    }

    static BigDecimal off(BigDecimal price, int percent) {
        return Shop.cents(price.multiply(BigDecimal.valueOf(100 - percent)).divide(BigDecimal.valueOf(100)));
    }

    /** The price paid in the store's base currency, used to sort and filter. */
    static double basePrice(JsonObject product) {
        return num(product, "price") * (100 - discount(product)) / 100;
    }

    static int stock(JsonObject product, JsonObject combination) {
        if (combination != null) return (int) num(combination, "quantity");
        if (list(product, "combinations").size() == 0) return (int) num(product, "quantity");
        int sum = 0;
        for (JsonElement e : list(product, "combinations")) sum += (int) num(e.getAsJsonObject(), "quantity");
        return sum;
    }

    static int minimalQuantity(JsonObject product, JsonObject combination) {
        int minimal = (int) num(combination != null ? combination : product, "minimal_quantity");
        return Math.max(minimal, 1);
    }

    static String image(StoreServer.Call c, JsonObject product) {
        JsonArray images = list(product, "images");
        return images.size() == 0 ? "" : Shop.url(c, images.get(0).getAsString());
    }

    /** The option rows (name, value) of a combination, e.g. Size: M. */
    static JsonArray optionRows(StoreServer.Call c, JsonObject product, JsonObject combination) {
        JsonArray rows = new JsonArray();
        if (combination == null) return rows;
        JsonArray options = list(product, "options");
        JsonArray values = list(combination, "values");
        for (int i = 0; i < options.size() && i < values.size(); i++) {
            JsonObject value = c.store.data.getAsJsonObject("attribute_values").getAsJsonObject(values.get(i).getAsString());
            rows.add(obj("name", str(options.get(i).getAsJsonObject(), "title"), "value", str(value, "value")));
        }
        return rows;
    }

    /** A product as the lists read it (models.home.Products). */
    static JsonObject listItem(StoreServer.Call c, JsonObject product, State.Customer customer) {
        BigDecimal price = regularPrice(c, product, null);
        int percent = discount(product);
        boolean wished = customer != null && WishlistApi.contains(customer, str(product, "id"));
        return obj("id", str(product, "id"), "name", str(product, "name"), "src", image(c, product),
                "price", Shop.money(c, price),
                "discount_price", percent > 0 ? Shop.money(c, off(price, percent)) : "",
                "discount_percentage", String.valueOf(percent),
                "new_products", flag(product, "new") ? "1" : "0",
                "on_sale_products", percent > 0 || flag(product, "sale") ? "1" : "0",
                "available_for_order", available(product) ? "1" : "0",
                "show_price", "1",
                "is_in_wishlist", String.valueOf(wished));
    }

    static boolean available(JsonObject product) {
        return !product.has("available_for_order") || flag(product, "available_for_order");
    }

    static JsonArray listItems(StoreServer.Call c, List<JsonObject> products) {
        State.Customer customer = AccountApi.customer(c);
        JsonArray items = new JsonArray();
        for (JsonObject product : products) items.add(listItem(c, product, customer));
        return items;
    }

    static List<JsonObject> products(StoreServer.Call c) {
        List<JsonObject> products = new ArrayList<>();
        for (JsonElement e : list(c.store.data, "products")) products.add(e.getAsJsonObject());
        return products;
    }

    /** Whether the product sits in the category or one of its children. */
    static boolean inCategory(StoreServer.Call c, JsonObject product, String categoryId) {
        String category = str(product, "category");
        JsonObject own = find(list(c.store.data, "categories"), "id", category);
        return category.equals(categoryId) || str(own, "parent").equals(categoryId);
    }

    // ---- home ----

    static Object home(StoreServer.Call c) {
        JsonObject settings = Shop.settings(c);
        State.Cart cart = CartApi.cart(c, true);
        State.Customer customer = AccountApi.customer(c);
        JsonObject answer = StoreServer.success("");
        if (!cart.id.equals(c.param("session_data")) && !cart.id.equals(c.query.get("session_data"))) {
            answer.addProperty("cart_id", cart.id);
        }
        JsonArray slides = new JsonArray();
        for (JsonElement e : list(c.store.data, "slides")) slides.add(withImage(c, e.getAsJsonObject()));
        answer.add("topslider", obj("slides", slides));
        JsonArray banners = new JsonArray();
        for (JsonElement e : list(c.store.data, "banners")) banners.add(withImage(c, e.getAsJsonObject()));
        answer.add("topbanner", obj("title", Shop.label(c, "banner_title"), "banners", banners));

        List<JsonObject> featured = new ArrayList<>();
        List<JsonObject> specials = new ArrayList<>();
        List<JsonObject> latest = new ArrayList<>();
        for (JsonObject product : products(c)) {
            if (flag(product, "featured")) featured.add(product);
            if (discount(product) > 0) specials.add(product);
            if (flag(product, "new")) latest.add(product);
        }
        List<JsonObject> bestSellers = products(c);
        bestSellers.removeIf(p -> num(p, "sales") <= 0);
        bestSellers.sort(Comparator.comparingDouble(p -> -num(p, "sales")));
        int rows = (int) num(settings, "home_row_size");
        answer.add("fproducts", section(c, "featured", featured, rows));
        answer.add("sproducts", section(c, "specials", specials, rows));
        answer.add("bsproducts", section(c, "best_sellers", bestSellers, rows));
        answer.add("newproducts", section(c, "new_arrivals", latest, rows));
        answer.addProperty("wishlist_active", str(settings, "wishlist_active"));

        JsonArray cms = new JsonArray();
        for (JsonElement e : list(c.store.data, "cms_pages")) {
            JsonObject page = e.getAsJsonObject();
            cms.add(obj("name", str(page.getAsJsonObject("title"), Shop.lang(c)),
                    "link", c.base + "page?id=" + str(page, "id") + "&iso_code=" + Shop.lang(c)));
        }
        answer.add("cms_links", cms);
        JsonArray languages = new JsonArray();
        for (JsonElement e : list(c.store.data, "languages")) {
            languages.add(obj("iso_code", str(e.getAsJsonObject(), "iso_code"), "name", str(e.getAsJsonObject(), "name")));
        }
        answer.add("languages", obj("default_lang", str(settings, "default_lang"), "lang_list", languages));
        JsonArray currencies = new JsonArray();
        for (JsonElement e : list(c.store.data, "currencies")) {
            JsonObject currency = e.getAsJsonObject();
            currencies.add(obj("id_currency", str(currency, "id_currency"), "currency_code", str(currency, "currency_code"),
                    "name", str(currency, "name")));
        }
        JsonObject defaultCurrency = find(list(c.store.data, "currencies"), "id_currency", str(settings, "default_currency"));
        answer.add("currencies", obj("defaultCurrencyId", str(defaultCurrency, "id_currency"),
                "defaultCurrencyCode", str(defaultCurrency, "currency_code"), "currencies", currencies));
        answer.addProperty("contact_us_available", str(settings, "contact_us_available"));
        answer.addProperty("contact_us_link", c.base + "contact-us");
        answer.addProperty("marketplace", str(settings, "marketplace"));
        answer.addProperty("customerSeller", customer != null && !customer.sellerId.isEmpty() ? "1" : "0");
        answer.addProperty("sellerRegistrationEnabled", str(settings, "seller_registration"));

        JsonArray menu = new JsonArray();
        for (JsonElement e : list(c.store.data, "categories")) {
            JsonObject category = e.getAsJsonObject();
            if (!str(category, "parent").isEmpty()) continue;
            JsonArray children = new JsonArray();
            for (JsonElement child : list(c.store.data, "categories")) {
                if (str(child.getAsJsonObject(), "parent").equals(str(category, "id"))) {
                    children.add(obj("id", str(child.getAsJsonObject(), "id"), "name", str(child.getAsJsonObject(), "name")));
                }
            }
            menu.add(obj("id", str(category, "id"), "name", str(category, "name"), "second_children", children));
        }
        answer.add("menu_Categories", menu);
        return answer;
    }

    private static JsonObject withImage(StoreServer.Call c, JsonObject slide) {
        return obj("title", str(slide, "title"), "src", Shop.url(c, str(slide, "image")),
                "click_target", str(slide, "click_target"), "target_id", str(slide, "target_id"));
    }

    private static JsonObject section(StoreServer.Call c, String title, List<JsonObject> products, int size) {
        return obj("title", Shop.label(c, title), "products", listItems(c, products.subList(0, Math.min(size, products.size()))));
    }

    // ---- category, search, filters ----

    /** The products of the asked category or search term; null for an unknown category. */
    private static List<JsonObject> scope(StoreServer.Call c) {
        String term = c.param("search_term").trim().toLowerCase();
        String categoryId = c.param("category_id").trim();
        if (term.isEmpty() && !categoryId.isEmpty() && find(list(c.store.data, "categories"), "id", categoryId) == null) return null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : products(c)) {
            if (!term.isEmpty() ? str(product, "name").toLowerCase().contains(term)
                    : categoryId.isEmpty() || inCategory(c, product, categoryId)) {
                found.add(product);
            }
        }
        return found;
    }

    static Object categoryDetails(StoreServer.Call c) {
        List<JsonObject> found = scope(c);
        if (found == null) return StoreServer.failure("This category does not exist.");
        JsonElement filter = c.json("filter");
        if (filter != null) found.removeIf(p -> !matches(c, p, filter.getAsJsonObject()));
        String sort = c.param("sort_by");
        if (sort.equalsIgnoreCase("low")) found.sort(Comparator.comparingDouble(CatalogueApi::basePrice));
        if (sort.equalsIgnoreCase("high")) found.sort(Comparator.comparingDouble(p -> -basePrice(p)));
        List<JsonObject> page = page(found, c.param("page_number"), c.param("item_count"));
        String term = c.param("search_term").trim();
        JsonObject category = find(list(c.store.data, "categories"), "id", c.param("category_id").trim());
        String title = !term.isEmpty() ? String.format(Shop.label(c, "search_results"), term)
                : category != null ? str(category, "name") : Shop.label(c, "all_products");
        JsonObject answer = StoreServer.success("");
        answer.add("fproducts", obj("title", title, "products", listItems(c, page)));
        return answer;
    }

    /** One page of a list; page numbers start at 1. */
    static <T> List<T> page(List<T> all, String pageNumber, String itemCount) {
        int size = itemCount.isEmpty() ? all.size() : Math.max(1, Integer.parseInt(itemCount));
        int from = (Math.max(1, pageNumber.isEmpty() ? 1 : Integer.parseInt(pageNumber)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static Object filters(StoreServer.Call c) {
        List<JsonObject> found = scope(c);
        if (found == null) return StoreServer.failure("This category does not exist.");
        JsonObject values = c.store.data.getAsJsonObject("attribute_values");
        Map<String, JsonObject> optionGroups = new LinkedHashMap<>();
        Map<String, List<String>> seen = new LinkedHashMap<>();
        for (JsonObject product : found) {
            for (JsonElement e : list(product, "options")) {
                JsonObject option = e.getAsJsonObject();
                String id = str(option, "id");
                JsonObject group = optionGroups.computeIfAbsent(id, k -> group(id, "option", str(option, "title"), "multiple"));
                List<String> ids = seen.computeIfAbsent(id, k -> new ArrayList<>());
                for (JsonElement v : list(option, "values")) {
                    if (ids.contains(v.getAsString())) continue;
                    ids.add(v.getAsString());
                    JsonObject value = values.getAsJsonObject(v.getAsString());
                    group.getAsJsonArray("items").add(item(v.getAsString(), str(value, "value"), str(value, "hex")));
                }
            }
        }
        JsonArray groups = new JsonArray();
        optionGroups.values().forEach(groups::add);

        JsonObject prices = group("price", "price", Shop.label(c, "price"), "radio");
        JsonArray bounds = list(Shop.settings(c), "price_ranges");
        for (int i = 0; i < bounds.size(); i++) {
            double low = bounds.get(i).getAsDouble();
            double high = i + 1 < bounds.size() ? bounds.get(i + 1).getAsDouble() : Double.MAX_VALUE;
            if (found.stream().noneMatch(p -> basePrice(p) >= low && basePrice(p) < high)) continue;
            String name = Shop.money(c, Shop.convert(c, low)) + (high == Double.MAX_VALUE ? "+" : " - " + Shop.money(c, Shop.convert(c, high)));
            prices.getAsJsonArray("items").add(item((int) low + "-" + (high == Double.MAX_VALUE ? "" : (int) high), name, ""));
        }
        if (prices.getAsJsonArray("items").size() > 0) groups.add(prices);
        if (found.stream().anyMatch(p -> stock(p, null) > 0)) {
            JsonObject availability = group("stock", "stock", Shop.label(c, "availability"), "radio");
            availability.getAsJsonArray("items").add(item("instock", Shop.label(c, "in_stock"), ""));
            groups.add(availability);
        }
        JsonObject categories = group("category", "category", Shop.label(c, "category"), "multiple");
        for (JsonElement e : list(c.store.data, "categories")) {
            JsonObject category = e.getAsJsonObject();
            if (found.stream().anyMatch(p -> str(p, "category").equals(str(category, "id")))) {
                categories.getAsJsonArray("items").add(item(str(category, "id"), str(category, "name"), ""));
            }
        }
        if (categories.getAsJsonArray("items").size() > 1) groups.add(categories);
        JsonObject answer = StoreServer.success("");
        answer.add("filter_result", groups);
        return answer;
    }

    private static JsonObject group(String id, String name, String title, String choice) {
        return obj("id", id, "name", name, "title", title, "choice_type", choice, "items", new JsonArray());
    }

    private static JsonObject item(String id, String name, String colour) {
        return obj("id", id, "name", name, "isSelected", false, "color_value", colour);
    }

    /**
     * Whether a product passes the app's filter ({"filter_result":[{"title":"name|id","items":[{"id"}]}]}):
     * any chosen item of a group, every group with a choice.
     */
    static boolean matches(StoreServer.Call c, JsonObject product, JsonObject filter) {
        for (JsonElement e : list(filter, "filter_result")) {
            JsonObject group = e.getAsJsonObject();
            JsonArray chosen = list(group, "items");
            if (chosen.size() == 0) continue;
            String[] key = str(group, "title").split("\\|", 2);
            String id = key.length > 1 ? key[1] : "";
            boolean any = false;
            for (JsonElement item : chosen) {
                String value = str(item.getAsJsonObject(), "id");
                switch (key[0]) {
                    case "option":
                        JsonObject option = find(list(product, "options"), "id", id);
                        any |= option != null && list(option, "values").contains(Shop.json(value));
                        break;
                    case "price":
                        String[] range = value.split("-", -1);
                        double price = basePrice(product);
                        any |= price >= Double.parseDouble(range[0]) && (range[1].isEmpty() || price < Double.parseDouble(range[1]));
                        break;
                    case "stock":
                        any |= stock(product, null) > 0;
                        break;
                    default:
                        any |= inCategory(c, product, value);
                }
            }
            if (!any) return false;
        }
        return true;
    }

    // ---- product ----

    static Object productDetails(StoreServer.Call c) {
        JsonObject p = Shop.product(c, c.param("product_id"));
        if (p == null) return StoreServer.failure("This product does not exist.");
        State.Customer customer = AccountApi.customer(c);
        JsonObject item = listItem(c, p, customer);
        JsonObject values = c.store.data.getAsJsonObject("attribute_values");
        JsonArray images = new JsonArray();
        for (JsonElement e : list(p, "images")) images.add(obj("src", Shop.url(c, e.getAsString())));
        JsonArray options = new JsonArray();
        for (JsonElement e : list(p, "options")) {
            JsonObject option = e.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement v : list(option, "values")) {
                JsonObject value = values.getAsJsonObject(v.getAsString());
                items.add(obj("id", v.getAsString(), "value", str(value, "value"), "is_selected", false, "hex_value", str(value, "hex")));
            }
            options.add(obj("id", str(option, "id"), "title", str(option, "title"), "items", items));
        }
        BigDecimal price = unitPrice(c, p, null);
        JsonArray combinations = new JsonArray();
        for (JsonElement e : list(p, "combinations")) {
            JsonObject combination = e.getAsJsonObject();
            List<String> code = new ArrayList<>();
            for (JsonElement v : list(combination, "values")) code.add(v.getAsString());
            BigDecimal own = unitPrice(c, p, combination);
            combinations.add(obj("combination_code", String.join("_", code), "id_product_attribute", str(combination, "id"),
                    "price", own.equals(price) ? "0" : Shop.money(c, own),
                    "quantity", String.valueOf(stock(p, combination)),
                    "minimal_quantity", String.valueOf(minimalQuantity(p, combination))));
        }
        JsonArray info = new JsonArray();
        for (JsonElement e : list(p, "info")) info.add(e);
        JsonArray sellers = new JsonArray();
        JsonObject seller = SellerApi.seller(c, str(p, "seller"));
        if (seller != null) {
            sellers.add(obj("seller_id", str(seller, "id"), "name", str(seller, "name"),
                    "rating", SellerApi.rating(c, str(seller, "id")), "writeReviewEnabled", str(Shop.settings(c), "seller_reviews")));
        }
        JsonArray attachments = new JsonArray();
        for (JsonElement e : list(p, "attachments")) {
            JsonObject attachment = e.getAsJsonObject();
            String file = str(attachment, "file");
            int size = str(c.store.data.getAsJsonObject("files"), file.replace("files/", "")).getBytes(StandardCharsets.UTF_8).length;
            attachments.add(obj("display_name", str(attachment, "name"), "description", str(attachment, "description"),
                    "file_size", size < 1024 ? size + " B" : (size / 1024) + " KB", "download_link", Shop.url(c, file)));
        }
        JsonArray fields = new JsonArray();
        for (JsonElement e : list(p, "customization")) {
            JsonObject field = e.getAsJsonObject();
            fields.add(obj("id_customization_field", str(field, "id"), "title", str(field, "title"), "type", "text",
                    "required", flag(field, "required") ? "1" : "0"));
        }
        JsonArray accessories = new JsonArray();
        for (JsonElement e : list(p, "accessories")) {
            JsonObject accessory = Shop.product(c, e.getAsString());
            if (accessory == null) continue;
            JsonObject row = listItem(c, accessory, customer);
            for (String key : new String[]{"new_products", "on_sale_products", "available_for_order", "show_price"}) row.remove(key);
            accessories.add(row);
        }
        JsonObject product = obj("name", str(p, "name"), "price", item.get("price"), "discount_price", item.get("discount_price"),
                "discount_percentage", item.get("discount_percentage"), "description", str(p, "description"),
                "product_url", c.base + "product?id=" + str(p, "id"), "is_in_wishlist", item.get("is_in_wishlist"),
                "new_product", item.get("new_products"), "on_sale_product", item.get("on_sale_products"),
                "product_youtube_url", str(p, "video"), "has_file_customization", "0", "customization_message", "",
                "available_for_order", item.get("available_for_order"), "show_price", "1",
                "allow_out_of_stock", flag(p, "allow_out_of_stock") ? "1" : "0",
                "quantity", String.valueOf(stock(p, null)), "minimal_quantity", String.valueOf(minimalQuantity(p, null)),
                "images", images, "options", options, "combinations", combinations, "product_info", info,
                "seller_info", sellers, "product_attachments", attachments,
                "customization_fields", obj("customizable_items", fields),
                "pack_products", obj("pack_items", new JsonArray()),
                "accessories", obj("accessories_items", accessories));
        JsonObject answer = StoreServer.success("");
        answer.add("product", product);
        return answer;
    }

    // ---- files the answers link to ----

    private static final Map<String, byte[]> IMAGES = new LinkedHashMap<>();

    /** A small PNG of one colour, chosen from the image's name. */
    static Object image(StoreServer.Call c) throws IOException {
        String name = c.path.substring(c.path.lastIndexOf('/') + 1);
        byte[] png = IMAGES.get(name);
        if (png == null) {
            int hash = name.hashCode();
            byte[] rgb = {(byte) (70 + (hash >>> 16 & 0xff) * 160 / 255), (byte) (70 + (hash >>> 8 & 0xff) * 160 / 255),
                    (byte) (70 + (hash & 0xff) * 160 / 255)};
            int size = 240;
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream rows = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    rows.write(0);
                    for (int x = 0; x < size; x++) rows.write(rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            png = out.toByteArray();
            IMAGES.put(name, png);
        }
        return new StoreServer.Binary("image/png", png);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static Object file(StoreServer.Call c) {
        String text = str(c.store.data.getAsJsonObject("files"), c.path.substring(c.path.lastIndexOf('/') + 1));
        return text.isEmpty() ? null : new StoreServer.Binary("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** The page a shared product link opens. */
    static Object productPage(StoreServer.Call c) {
        JsonObject p = Shop.product(c, c.param("id"));
        if (p == null) return Shop.page("Not found", "<p>This product does not exist.</p>");
        JsonObject item = listItem(c, p, null);
        String price = str(item, "discount_price").isEmpty() ? str(item, "price") : str(item, "discount_price");
        return Shop.page(str(p, "name"), "<img src=\"" + image(c, p) + "\" width=\"240\"><p>" + Shop.html(price) + "</p>"
                + str(p, "description"));
    }
}
