/*
 * Part of the stand-in store (see StoreServer): each customer's addresses, the address form the
 * app builds from the store's fields, and the countries with their regions.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static store.Shop.find;
import static store.Shop.list;
import static store.Shop.obj;
import static store.Shop.str;

final class AddressApi {

    private AddressApi() {
    }

    static void register(StoreServer store) {
        store.register("appGetCustomerAddress", AddressApi::addresses);
        store.register("appGetAddressForm", AddressApi::form);
        store.register("appGetRegions", AddressApi::regions);
        store.register("appAddAddress", c -> save(c, false));
        store.register("appUpdateAddress", c -> save(c, true));
    }

    static JsonObject country(StoreServer.Call c, String id) {
        return find(list(c.store.data, "countries"), "id", id);
    }

    /** A stored address as the app shows it (models.shipping_address.Shipping_address). */
    static JsonObject view(StoreServer.Call c, JsonObject address) {
        if (address == null) return null;
        JsonObject country = country(c, str(address, "country"));
        JsonObject region = find(list(country, "regions"), "state_id", str(address, "state"));
        return obj("id_shipping_address", str(address, "id_shipping_address"), "first_name", str(address, "first_name"),
                "last_name", str(address, "last_name"), "company", str(address, "company"), "mobile_no", str(address, "mobile_no"),
                "address_line1", str(address, "address_line1"), "address_line2", str(address, "address_line2"),
                "city", str(address, "city"), "state", region != null ? str(region, "name") : str(address, "state"),
                "country", str(country, "name"), "pincode", str(address, "postcode"));
    }

    static Object addresses(StoreServer.Call c) {
        State.Customer customer = AccountApi.customer(c);
        if (customer == null) return StoreServer.failure("Log in or continue as a guest to see your addresses.");
        JsonArray addresses = new JsonArray();
        for (JsonObject address : customer.addresses) addresses.add(view(c, address));
        JsonObject answer = StoreServer.success("");
        answer.add("shipping_address", addresses);
        answer.addProperty("shipping_address_count", addresses.size());
        return answer;
    }

    static Object form(StoreServer.Call c) {
        State.Customer customer = AccountApi.customer(c);
        String id = c.param("id_shipping_address");
        JsonObject address = c.store.state.address(customer, id);
        if (!id.isEmpty() && address == null) return StoreServer.failure("This address does not exist.");
        JsonArray fields = new JsonArray();
        for (JsonElement e : list(c.store.data, "address_fields")) {
            JsonObject field = e.getAsJsonObject().deepCopy();
            field.addProperty("value", str(address, str(field, "name")));
            if (!field.has("group_items")) field.add("group_items", new JsonArray());
            fields.add(field);
        }
        JsonArray countries = new JsonArray();
        for (JsonElement e : list(c.store.data, "countries")) {
            countries.add(obj("id", str(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name")));
        }
        JsonObject answer = StoreServer.success("");
        answer.add("shipping_address_items", fields);
        answer.add("countries", countries);
        answer.addProperty("default_country_id", address != null ? str(address, "country") : str(Shop.settings(c), "default_country"));
        answer.addProperty("default_state_id", str(address, "state"));
        return answer;
    }

    static Object regions(StoreServer.Call c) {
        JsonObject country = country(c, c.param("country_id"));
        if (country == null) return StoreServer.failure("This country does not exist.");
        JsonObject answer = StoreServer.success("");
        answer.add("states", list(country, "regions"));
        answer.addProperty("zipcode_required", str(country, "zipcode_required"));
        answer.addProperty("dni_required", str(country, "dni_required"));
        return answer;
    }

    /** Why the posted address cannot be saved, or null. */
    private static String problem(StoreServer.Call c, JsonObject address) {
        for (JsonElement e : list(c.store.data, "address_fields")) {
            JsonObject field = e.getAsJsonObject();
            if (str(field, "required").equals("1") && str(address, str(field, "name")).trim().isEmpty()) {
                return "Please fill in: " + str(field, "label");
            }
            if (str(field, "type").equals("datefield") && !str(address, str(field, "name")).matches("|\\d\\d/\\d\\d/\\d{4}")) {
                return str(field, "label") + " must be written as dd/mm/yyyy.";
            }
        }
        JsonObject country = country(c, str(address, "country"));
        if (country == null) return "Choose a country.";
        JsonArray regions = list(country, "regions");
        if (regions.size() > 0 ? find(regions, "state_id", str(address, "state")) == null : str(address, "state").trim().isEmpty()) {
            return "Choose a state or region of " + str(country, "name") + ".";
        }
        if (str(country, "zipcode_required").equals("1") && str(address, "postcode").trim().isEmpty()) return "Please fill in: Postcode";
        return null;
    }

    static Object save(StoreServer.Call c, boolean update) {
        State.Customer customer = AccountApi.customer(c);
        JsonElement posted = c.json("shipping_address");
        JsonObject address = new JsonObject();
        if (posted != null) {
            for (Map.Entry<String, JsonElement> e : posted.getAsJsonObject().entrySet()) {
                address.addProperty(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString().trim());
            }
        }
        JsonObject stored = update ? c.store.state.address(customer, c.param("id_shipping_address")) : null;
        String problem = customer == null ? "Log in or continue as a guest to save an address."
                : update && stored == null ? "This address does not exist." : problem(c, address);
        JsonObject answer = problem == null ? StoreServer.success("") : StoreServer.failure(problem);
        if (problem == null) {
            if (stored != null) {
                address.addProperty("id_shipping_address", str(stored, "id_shipping_address"));
                customer.addresses.set(customer.addresses.indexOf(stored), address);
            } else {
                c.store.state.addAddress(customer, address);
            }
            answer.addProperty("message", update ? "The address was updated." : "The address was saved.");
            answer.addProperty("id_shipping_address", str(address, "id_shipping_address"));
            answer.addProperty("shipping_address_count", customer.addresses.size());
            answer.addProperty("cart_id", CartApi.cart(c, true).id);
        }
        answer.add("shipping_address_reponse", obj("status", str(answer, "status"), "message", str(answer, "message")));
        return answer;
    }
}
