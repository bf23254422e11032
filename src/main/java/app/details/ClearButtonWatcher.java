/*
 * Keeps the search box's clear icon in step with its text: after each edit the icon is shown when
 * the text is non-empty and removed from layout when it is empty; the other two callbacks do
 * nothing.
 */
package app.details;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.ni.trions.R;

public final class ClearButtonWatcher implements TextWatcher {

    public final MapFragment fragment;

    public ClearButtonWatcher(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.activity.findViewById(R.id.mapview_autocomplete_clear_image).setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
