// A stand-in for the Zopim live chat screen (a chat service), which cannot be reached here:
// it only says that the chat is unavailable.
package com.zopim.android.sdk.prechat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ZopimChatActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("Live chat is unavailable here.");
        setContentView(message);
    }
}
