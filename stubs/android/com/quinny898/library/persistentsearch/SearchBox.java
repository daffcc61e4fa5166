// A small working replacement for a persistent search box library that no registry serves.
// A text field with a voice button above a list of suggestions (SearchResult) filtered by the
// typed text. Searching (the keyboard's search key) or picking a suggestion calls the
// SearchListener; the voice button starts speech recognition for the activity's result with
// VOICE_RECOGNITION_CODE, whose first match the activity hands back through populateEditText,
// which searches for it.
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchBox extends LinearLayout {

    public static final int VOICE_RECOGNITION_CODE = 1234;

    /** The listener of the box's menu button; it has no calls. */
    public interface MenuListener {
    }

    /** onResultClick when a suggestion is picked, onSearch when a search is made. */
    public interface SearchListener {
        /**
         * Only these two calls exist here; the library's listener also hears the box open, close
         * and clear and each change of the term.
         */
        void onResultClick(SearchResult result);

        void onSearch(String term);
    }

    private final EditText input;
    private final ImageButton voiceButton;
    private final LinearLayout suggestionList;
    private final List<SearchResult> suggestions = new ArrayList<>();
    private SearchListener searchListener;
    private Activity voiceActivity;
    private boolean open;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("Search");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        voiceButton = new ImageButton(context);
        voiceButton.setImageResource(android.R.drawable.ic_btn_speak_now);
        voiceButton.setContentDescription("Voice search");
        voiceButton.setVisibility(GONE);
        bar.addView(voiceButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        suggestionList = new LinearLayout(context);
        suggestionList.setOrientation(VERTICAL);
        suggestionList.setVisibility(GONE);
        addView(suggestionList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showSuggestions();
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    open = true;
                    showSuggestions();
                }
            }
        });
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });
    }

    /** Enables voice search: the voice button starts recognition for this activity's result. */
    public void enableVoiceRecognition(Activity activity) {
        voiceActivity = activity;
        voiceButton.setVisibility(VISIBLE);
    }

    /** Removes every suggestion. */
    public void clearSearchable() {
        suggestions.clear();
        showSuggestions();
    }

    /** Adds a suggestion. */
    public void addSearchable(SearchResult result) {
        suggestions.add(result);
        showSuggestions();
    }

    /** Sets the menu button's listener; it has no calls, so there is nothing to keep. */
    public void setMenuListener(MenuListener listener) {
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    /** Puts the words voice recognition heard in the field and searches for them. */
    public void populateEditText(String text) {
        input.setText(text);
        input.setSelection(input.getText().length());
        search();
    }

    /** Opens the box: focuses the field and shows the suggestions, with the keyboard if asked. */
    public void openSearch(Boolean openKeyboard) {
        open = true;
        input.requestFocus();
        showSuggestions();
        if (openKeyboard) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    private void search() {
        String term = input.getText().toString().trim();
        if (!term.isEmpty() && searchListener != null) {
            searchListener.onSearch(term);
        }
    }

    private void showSuggestions() {
        suggestionList.removeAllViews();
        String typed = input.getText().toString().trim().toLowerCase(Locale.getDefault());
        for (final SearchResult result : suggestions) {
            if (!typed.isEmpty() && !result.title.toLowerCase(Locale.getDefault()).contains(typed)) {
                continue;
            }
            TextView row = new TextView(getContext());
            row.setText(result.title);
            row.setCompoundDrawablesWithIntrinsicBounds(result.icon, null, null, null);
            row.setCompoundDrawablePadding(16);
            row.setPadding(16, 24, 16, 24);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (searchListener != null) {
                        searchListener.onResultClick(result);
                    }
                }
            });
            suggestionList.addView(row);
        }
        suggestionList.setVisibility(open && suggestionList.getChildCount() > 0 ? VISIBLE : GONE);
    }

    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        try {
            voiceActivity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
        } catch (ActivityNotFoundException e) {
            voiceButton.setVisibility(GONE);
        }
    }
}
