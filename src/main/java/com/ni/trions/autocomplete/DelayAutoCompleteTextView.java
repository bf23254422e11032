package com.ni.trions.autocomplete;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Search field that filters only once typing has paused for FILTER_DELAY ms, and shows its
 * loading indicator until the filter is done.
 */
public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private static final int FILTER_DELAY = 750;

    public ProgressBar loadingIndicator;

    /**
     * Each keystroke replaces the pending message, so only the last text is filtered.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        super.performFiltering((CharSequence) message.obj, message.arg1);
        return true;
    });

    public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * Sets the text without filtering, so no suggestion list opens.
     */
    public void setTextWithoutDropDown(CharSequence text) {
        setText(text, false);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        handler.removeMessages(0);
        handler.sendMessageDelayed(handler.obtainMessage(0, keyCode, 0, text), FILTER_DELAY);
    }

    @Override
    public void onFilterComplete(int count) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }
}
