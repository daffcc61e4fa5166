/*
 * Part of the stand-in store (see StoreServer): the app's texts per language with their
 * timestamps, the live-chat and logging switches, FCM token registration, and the CMS and contact
 * pages the home answer links to.
 */
package store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static store.Shop.find;
import static store.Shop.html;
import static store.Shop.list;
import static store.Shop.obj;
import static store.Shop.str;

final class PagesApi {

    private PagesApi() {
    }

    static void register(StoreServer store) {
        store.register("appGetTranslations", PagesApi::translations);
        store.register("appCheckLiveChatSupportStatus", PagesApi::liveChat);
        store.register("appCheckLogStatus", c -> {
            JsonObject answer = StoreServer.success("");
            answer.addProperty("log_status", str(Shop.settings(c), "log_status"));
            return answer;
        });
        store.register("appFCMregister", PagesApi::registerToken);
        store.register("page", PagesApi::cmsPage);
        store.register("contact-us", PagesApi::contact);
    }

    /**
     * The languages' timestamps, and with all_app_texts the asked language's texts as
     * Translated_texts rows (iso_code, unique_key, trans_text).
     */
    static Object translations(StoreServer.Call c) {
        JsonArray records = new JsonArray();
        for (JsonElement e : list(c.store.data, "languages")) {
            records.add(obj("iso_code", str(e.getAsJsonObject(), "iso_code"), "timestamp", str(e.getAsJsonObject(), "timestamp")));
        }
        JsonArray texts = new JsonArray();
        if (c.param("all_app_texts").equals("true")) {
            String lang = Shop.lang(c);
            for (Map.Entry<String, JsonElement> text : c.store.data.getAsJsonObject("texts").getAsJsonObject(lang).entrySet()) {
                texts.add(obj("iso_code", lang, "unique_key", text.getKey(), "trans_text", text.getValue().getAsString()));
            }
        }
        JsonObject answer = StoreServer.success("");
        answer.add("languages_record", records);
        answer.add("translated_texts", texts);
        answer.add("social_login", Shop.settings(c).get("social_login"));
        return answer;
    }

    static Object liveChat(StoreServer.Call c) {
        JsonObject chat = Shop.settings(c).getAsJsonObject("live_chat");
        JsonObject answer = StoreServer.success("");
        answer.addProperty("status", str(chat, "enabled"));
        answer.addProperty("chat_api_key", str(chat, "api_key"));
        return answer;
    }

    static Object registerToken(StoreServer.Call c) {
        String cartId = c.param("cart_id").trim();
        String token = c.param("fcm_id").trim();
        if (!c.store.state.carts.containsKey(cartId)) return StoreServer.failure("This cart does not exist.");
        if (token.isEmpty()) return StoreServer.failure("The device has no push token yet.");
        c.store.state.fcmTokens.put(cartId, token);
        return StoreServer.success("The device will get this cart's notifications.");
    }

    static Object cmsPage(StoreServer.Call c) {
        JsonObject page = find(list(c.store.data, "cms_pages"), "id", c.param("id"));
        if (page == null) return Shop.page("404", "<p>This page does not exist.</p>");
        String lang = Shop.lang(c);
        return Shop.page(str(page.getAsJsonObject("title"), lang), str(page.getAsJsonObject("content"), lang));
    }

    /** The contact page: a form, which the page itself receives (send=1) and keeps. */
    static Object contact(StoreServer.Call c) {
        String notice = "";
        if (c.param("send").equals("1")) {
            String email = c.param("email").trim();
            if (c.param("name").trim().isEmpty() || !AccountApi.validEmail(email) || c.param("message").trim().isEmpty()) {
                notice = Shop.label(c, "contact_incomplete");
            } else {
                c.store.state.contactMessages.add(obj("name", c.param("name").trim(), "email", email, "message", c.param("message").trim()));
                return Shop.page(Shop.label(c, "contact"), "<p>" + html(Shop.label(c, "contact_sent")) + "</p>");
            }
        }
        JsonObject shop = Shop.settings(c).getAsJsonObject("contact");
        return Shop.page(Shop.label(c, "contact"), "<p>" + html(str(shop, "address")) + "<br>" + html(str(shop, "phone")) + "<br>"
                + html(str(shop, "email")) + "</p>" + (notice.isEmpty() ? "" : "<p><b>" + html(notice) + "</b></p>")
                + "<form method=\"post\" action=\"" + c.base + "contact-us\"><input type=\"hidden\" name=\"send\" value=\"1\">"
                + "<p><input name=\"name\" placeholder=\"" + html(Shop.label(c, "your_name")) + "\" value=\"" + html(c.param("name")) + "\"></p>"
                + "<p><input name=\"email\" type=\"email\" placeholder=\"E-mail\" value=\"" + html(c.param("email")) + "\"></p>"
                + "<p><textarea name=\"message\" placeholder=\"" + html(Shop.label(c, "your_message")) + "\">" + html(c.param("message"))
                + "</textarea></p><p><button type=\"submit\">" + html(Shop.label(c, "send")) + "</button></p></form>");
    }
}
