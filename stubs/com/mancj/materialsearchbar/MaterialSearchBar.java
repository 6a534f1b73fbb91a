/*
 * STAND-IN for com.mancj.materialsearchbar (not served): a text field with the last suggestions
 * listed under it while it has focus. Focus turns search on and off; the keyboard's action key,
 * or a tap on a suggestion, confirms the search.
 */
package com.mancj.materialsearchbar;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MaterialSearchBar extends LinearLayout {

    private final EditText searchEdit;
    private final LinearLayout suggestions;
    private OnSearchActionListener listener;

    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchEdit);
        suggestions = new LinearLayout(context);
        suggestions.setOrientation(VERTICAL);
        suggestions.setVisibility(GONE);
        addView(suggestions);
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            suggestions.setVisibility(hasFocus ? VISIBLE : GONE);
            if (listener != null) listener.onSearchStateChanged(hasFocus);
        });
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            confirm();
            return true;
        });
    }

    public void setHint(CharSequence hint) {
        searchEdit.setHint(hint);
    }

    public void setCardViewElevation(int elevation) {
        setElevation(elevation);
    }

    public void addTextChangeListener(TextWatcher textWatcher) {
        searchEdit.addTextChangedListener(textWatcher);
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    public void setLastSuggestions(List suggestionList) {
        suggestions.removeAllViews();
        for (Object suggestion : suggestionList) {
            TextView item = new TextView(getContext());
            item.setText(String.valueOf(suggestion));
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener((View v) -> {
                searchEdit.setText(item.getText());
                confirm();
            });
            suggestions.addView(item);
        }
    }

    public void setOnSearchActionListener(OnSearchActionListener listener) {
        this.listener = listener;
    }

    private void confirm() {
        if (listener != null) listener.onSearchConfirmed(getText());
    }

    public interface OnSearchActionListener {
        void onSearchStateChanged(boolean enabled);

        void onSearchConfirmed(CharSequence text);

        /**
         * Never called by this stub, which has no navigation, speech or back buttons, unlike the
         * library's bar, which reports presses of those buttons here.
         */
        void onButtonClicked(int buttonCode);
    }
}
