package com.jaldeza.woocommercegenericapp;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.forzaeu.woocommercegenericapp.R;
import com.google.gson.Gson;
import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;
import com.jaldeza.woocommercegenericapp.classes.AppConstants;
import com.jaldeza.woocommercegenericapp.classes.CommonMethods;
import com.jaldeza.woocommercegenericapp.classes.GlobalClass;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Full-screen search with recent searches and voice input. Both kinds of result open
 * CategoryProductsActivity with the search text.
 */
public class SearchActivity extends Activity {
	private SearchBox searchBox;
	Context app_context;
	GlobalClass app;

	/**
	 * Method : On Activity Result
	 * 
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The first entry of the results list is used as the query.
        if (requestCode == SearchBox.VOICE_RECOGNITION_CODE && resultCode == RESULT_OK) {
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            searchBox.populateEditText(matches.get(0));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Method : On Create
	 * 
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		ActionBar actionBar = getActionBar();
		// Hidden because the SearchBox takes the action bar's place.
		actionBar.hide();
		app_context = getApplicationContext();
		app = (GlobalClass) getApplicationContext();
		// Open the no internet screen when offline
		if (!CommonMethods.isNetworkConnected(app_context)) {
			CommonMethods.openNoInternetScreen(SearchActivity.this);
		}
	}

	/**
	 * Method : On Start.
	 * 
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// The flag is cleared before the restart; otherwise the restarted activity would see it
		// again and restart again.
		if (app.isRestartAfterReconnect()) {
			app.setRestartAfterReconnect(false);
			CommonMethods.restartActivity(SearchActivity.this);
		}

		// Set up in onStart, so the box and its suggestions are rebuilt each time the activity
		// becomes visible.
		searchBox = (SearchBox) findViewById(R.id.searchbox);
		searchBox.enableVoiceRecognition(this);
		searchBox.clearSearchable();

		// Works on a clone, so reversing it does not reorder the shared list. The reversed order
		// shows the newest search first.
		ArrayList<String> results = (ArrayList<String>) app.recentSearches.clone();

		if (results.size() > 0) {
			Collections.reverse(results);
			for (String recentSearch : results) {
				SearchResult recentItem = new SearchResult(
						recentSearch,
						getResources().getDrawable(R.drawable.ic_history));
				searchBox.addSearchable(recentItem);
			}
		}

		searchBox.setMenuListener(new SearchBox.MenuListener() {
		});
		searchBox.setSearchListener(new SearchBox.SearchListener() {

			@Override
			public void onResultClick(SearchResult searchResult) {
				Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
				// CLEAR_TOP reuses an existing CategoryProductsActivity in the back stack rather
				// than stacking another above it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString(AppConstants.searchTextKey, searchResult.title.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}

			@Override
			public void onSearch(String searchTerm) {
				// This is the same list object as app.recentSearches, so changes here apply to it
				// directly.
				ArrayList<String> searchResults = app.recentSearches;

				// A term already in the list, spaces around it aside, is not added again.
				if (searchResults.contains(searchTerm.toString().trim())) {
					// Do Nothing
				} else {
					// Keeps five entries by removing the oldest, at index 0, before a new
					// term is added.
					if (searchResults.size() >= 5) {
						searchResults.remove(0);
					}
					searchResults.add(searchTerm.toString().trim());
				}
				// Set it back
				app.recentSearches = searchResults;
				// Save the value into pre-defined values
				SharedPreferences appPreferences = app_context
						.getSharedPreferences("AppPrefrences", MODE_PRIVATE);
				SharedPreferences.Editor editor = appPreferences.edit();
				if (searchResults.size() > 0) {
					// Saved as the JSON list that GlobalClass.loadPreferences reads back.
					editor.putString("recentSearchResult", new Gson().toJson(searchResults));
				}
				// commit() writes synchronously before the next screen is started.
				editor.commit();

				// create an intent to pass to the product category view
				Intent intent = new Intent(SearchActivity.this, CategoryProductsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle bundle = new Bundle();
				bundle.putString(AppConstants.searchTextKey, searchTerm.toString());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		searchBox.openSearch(true);

	}

}
