package com.torlerex.myfiles.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A category's label, given as its child in the layout, followed by its size, or a spinner in
 * place of the size while it is being computed.
 */
public class StorageSizeView extends LinearLayout {
    private final TextView sizeText;
    private final ProgressBar progressBar;

    public StorageSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizeText = new TextView(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(sizeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(progressBar);
    }

    public void setSizeText(String text) {
        sizeText.setText(text);
    }

    public void showProgress() {
        sizeText.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
        sizeText.setVisibility(VISIBLE);
    }
}
