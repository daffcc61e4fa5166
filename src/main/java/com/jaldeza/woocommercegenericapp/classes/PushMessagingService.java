/*
 * Builds a notification from each push message's data map only, and saves each new device token to
 * preferences. The type value picks the target screen, the id value is passed to it as an extra,
 * and title, message and image are handed unchanged to PushNotificationHelper.
 */
package com.jaldeza.woocommercegenericapp.classes;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldeza.woocommercegenericapp.CategoryProductsActivity;
import com.jaldeza.woocommercegenericapp.MainActivity;
import com.jaldeza.woocommercegenericapp.ProductActivity;

import java.util.Map;

/**
 * Receives the push messages: each is shown by PushNotificationHelper and opens the screen it
 * targets, data "type" product or category with its "id", else the home screen. The device's
 * token is kept as the fcm id that appFCMregister sends with the cart id.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        AppPreferences.saveFcmId(getApplicationContext(), token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        // String.valueOf turns a missing type into the text "null", which matches neither branch.
        // Such a message opens the home screen instead of throwing.
        String type = String.valueOf(data.get("type"));
        Intent intent;
        if (type.equalsIgnoreCase("product")) {
            // A missing id is passed on as a null extra. Nothing here checks it before the screen
            // is opened.
            intent = new Intent(this, ProductActivity.class).putExtra(AppConstants.productIdKey, data.get("id"));
        } else if (type.equalsIgnoreCase("category")) {
            intent = new Intent(this, CategoryProductsActivity.class).putExtra(AppConstants.categoryIdKey, data.get("id"));
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        // Back from the product or category screen then goes to the home screen.
        intent.putExtra(AppConstants.pushNotificationKey, "Push_Notification");
        new PushNotificationHelper(getApplicationContext()).showNotification(data.get("title"), data.get("message"), intent, data.get("image"));
    }
}
