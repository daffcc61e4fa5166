/*
 * Part of the stand-in store (see StoreServer): small helpers shared by the areas - JSON building,
 * the data files' lists, the asked language and currency, money and absolute URLs.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class Shop {

    private Shop() {
    }

    /** A JSON object from key/value pairs; values are JsonElements, Strings, Numbers or Booleans. */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], json(keyValues[i + 1]));
        return o;
    }

    static JsonElement json(Object value) {
        if (value == null) return JsonNull.INSTANCE;
        if (value instanceof JsonElement) return (JsonElement) value;
        if (value instanceof Boolean) return new JsonPrimitive((Boolean) value);
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        return new JsonPrimitive(String.valueOf(value));
    }

    /** A member as text, "" when absent or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && !e.isJsonNull() && (e.getAsString().equals("1") || e.getAsString().equalsIgnoreCase("true"));
    }

    static JsonArray list(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The element of a list whose member idKey equals id, or null. */
    static JsonObject find(JsonArray list, String idKey, String id) {
        for (JsonElement e : list) if (str(e.getAsJsonObject(), idKey).equalsIgnoreCase(id)) return e.getAsJsonObject();
        return null;
    }

    static JsonObject settings(StoreServer.Call c) {
        return c.store.data.getAsJsonObject("settings");
    }

    static JsonObject product(StoreServer.Call c, String id) {
        return find(list(c.store.data, "products"), "id", id);
    }

    /** The first value of the parameters that is present and not blank, "" otherwise. */
    static String param(StoreServer.Call c, String... names) {
        for (String name : names) if (!c.param(name).trim().isEmpty()) return c.param(name).trim();
        return "";
    }

    /** The asked language (iso_code), or the store's default. */
    static String lang(StoreServer.Call c) {
        JsonObject language = find(list(c.store.data, "languages"), "iso_code", c.param("iso_code"));
        return language != null ? str(language, "iso_code") : str(settings(c), "default_lang");
    }

    /** A store wording in the asked language ("labels" of the data), falling back to the default one. */
    static String label(StoreServer.Call c, String key) {
        JsonObject labels = c.store.data.getAsJsonObject("labels");
        String text = str(labels.getAsJsonObject(lang(c)), key);
        return text.isEmpty() ? str(labels.getAsJsonObject(str(settings(c), "default_lang")), key) : text;
    }

    /** One of the app's texts (a string resource name) in the asked language. */
    static String text(StoreServer.Call c, String key) {
        return str(c.store.data.getAsJsonObject("texts").getAsJsonObject(lang(c)), key);
    }

    /** The asked currency (id_currency), or the store's default. */
    static JsonObject currency(StoreServer.Call c) {
        JsonArray currencies = list(c.store.data, "currencies");
        JsonObject asked = find(currencies, "id_currency", param(c, "id_currency"));
        return asked != null ? asked : find(currencies, "id_currency", str(settings(c), "default_currency"));
    }

    /** An amount of the store's base currency in the asked currency, to the cent. */
    static BigDecimal convert(StoreServer.Call c, double base) {
        return cents(BigDecimal.valueOf(base).multiply(new BigDecimal(str(currency(c), "rate"))));
    }

    static BigDecimal cents(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }

    /** An amount as the app shows it, e.g. "$12.50". */
    static String money(StoreServer.Call c, BigDecimal amount) {
        String sign = amount.signum() < 0 ? "-" : "";
        return sign + str(currency(c), "symbol") + cents(amount.abs()).toPlainString();
    }

    /** A data path such as "images/p1.png" as an absolute URL on this server. */
    static String url(StoreServer.Call c, String relative) {
        return relative.isEmpty() || relative.startsWith("http") ? relative : c.base + relative;
    }

    static String html(String text) {
        return text.replace("&", "&#38;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&#34;");
    }

    /** A plain page for the web views (CMS, contact, payment, seller dashboard). */
    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>";
    }
}
