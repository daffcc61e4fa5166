/*
 * Shows a localized no-connection screen that back cannot leave. Its retry button checks
 * connectivity again. When connected and a previous screen name was passed in, it sets the
 * restart-after-reconnect flag on the shared application object and closes. Without a connection
 * it only shows a toast.
 */
package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.forzaeu.woocommercegenericapp.R;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;

public class NoInternetActivity extends Activity {
	
	Context context;
	GlobalClass globalClass;
	private Button retryButton;
	private TextView internetFailedText;
	private TextView problemText;
	/**
	 * Empty when the intent carries no extras; in that case a retry with a working connection does
	 * nothing.
	 */
	String previousClassName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_internet);
		
		this.context = getApplicationContext();
		globalClass = (GlobalClass)(this.context);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			previousClassName = extras.getString("ClassNameOfPreviousActivity");
		}
		ActionBar actionBar = getActionBar();
		CommonMethods.setActionBarTitleOrDefault(actionBar, NoInternetActivity.this, 
				CommonMethods.getLocalizedString(context,
						R.string.app_text_msg_no_internet_title));
		// The home icon is hidden to match the ignored back button, leaving retry as the screen's
		// own exit.
		actionBar.setDisplayShowHomeEnabled(false);
		CommonMethods.applyActionBarColor(this.context, actionBar);

		retryButton = (Button) this.findViewById(R.id.buttonTryAgain);
		internetFailedText = (TextView) this
				.findViewById(R.id.textViewInternetConnFailed);
		problemText = (TextView) this.findViewById(R.id.textViewProblem);

		internetFailedText.setText(CommonMethods.getLocalizedString(
				this.context,
				R.string.app_text_internet_connection_failed));
		problemText.setText(CommonMethods.getLocalizedString(
				this.context,
				R.string.app_text_internet_connection_problem));
		retryButton.setText(CommonMethods.getLocalizedString(
				this.context, R.string.app_text_refresh));
		
		CommonMethods.applyButtonShape(this.context, retryButton);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (CommonMethods.isNetworkConnected(getApplicationContext())) {
					// The screen closes only when a previous screen name was passed in.
					if (!"".equals(previousClassName)) {
						// The flag is set on the shared application object before closing, so it
						// is in place when the screen underneath returns.
						globalClass.setRestartAfterReconnect(true); 
						finish();
					}
				} else {
					Toast.makeText(
							context,
							CommonMethods.getLocalizedString(
									context,
									R.string.app_text_msg_no_internet_found),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
	
	/**
	 * Back is ignored; leaving this screen takes a successful retry.
	 */
	@Override
	  public void onBackPressed() {
	    //do nothing.
	  } 
}
