// A stand-in for the Facebook Graph API request (sign-in service), which cannot be reached here.
// The "me" request answers from the account the stand-in login handed in: the fields asked for
// in the "fields" parameter (id, name, first_name, last_name, email, picture) that the account
// has, or id and name when none are asked for. executeAsync() answers
// on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // No HTTP call is made, unlike the SDK's request. The answer is built at once from the
        // token's account, so parameters set after executeAsync are not used.
        final JSONObject me = buildMe();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    private JSONObject buildMe() {
        Bundle account = accessToken.account;
        String name = account.getString(FacebookActivity.EXTRA_NAME, "").trim();
        int space = name.indexOf(' ');
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.putOpt("id", account.getString(FacebookActivity.EXTRA_ID));
                } else if (field.equals("name") && !name.isEmpty()) {
                    me.put("name", name);
                } else if (field.equals("first_name") && !name.isEmpty()) {
                    me.put("first_name", space < 0 ? name : name.substring(0, space));
                } else if (field.equals("last_name") && space > 0) {
                    me.put("last_name", name.substring(space + 1).trim());
                } else if (field.equals("email")) {
                    me.putOpt("email", account.getString(FacebookActivity.EXTRA_EMAIL));
                } else if (field.equals("picture") && account.getString(FacebookActivity.EXTRA_PHOTO_URL) != null) {
                    me.put("picture", new JSONObject().put("data",
                            new JSONObject().put("url", account.getString(FacebookActivity.EXTRA_PHOTO_URL))));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return me;
    }
}
