/*
 * Draws the fullscreen progress dialog body: a logo, a progress bar and a text line inflated from
 * one layout into this view. reset hides all three, and each setter makes visible only the part it
 * fills, so after a reset only the parts set again are shown.
 */
package com.dalvaro.engine.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalvaro.engine.R;
import com.dalvaro.engine.view.AbstractSectionItemView;
import com.dalvaro.engine.view.MyTextView;

public class ProgressDialogView extends AbstractSectionItemView {
    private ImageView mLogo;
    private ProgressBar mProgress;
    private MyTextView mText;

    public ProgressDialogView(Context context) {
        this(context, null);
    }

    public ProgressDialogView(final Context pContext, final AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
        // The layout is inflated with this view as its parent, so the three lookups below find
        // children of this view.
        View v = LayoutInflater.from(pContext).inflate(R.layout.dialog_progress_fullscreen_view, this);
        mLogo = (ImageView) v.findViewById(R.id.logo);
        mProgress = (ProgressBar) v.findViewById(R.id.progressbar);
        mText = (MyTextView) v.findViewById(R.id.text);
    }

    @Override
    public void reset() {
        mLogo.setVisibility(GONE);
        mProgress.setVisibility(GONE);
        mText.setVisibility(GONE);
    }


    public void setLogo(final int pLogoId) {
        mLogo.setImageResource(pLogoId);
        mLogo.setVisibility(VISIBLE);
    }

    public void updateProgress(final int pPercent, final int pText) {
        mProgress.setProgress(pPercent);
        mProgress.setVisibility(VISIBLE);
        mText.setText(pText);
        mText.setVisibility(VISIBLE);
    }

    /**
     * Changes the bar's mode only; the bar stays hidden until updateProgress shows it.
     */
    public void setIndeterminate(final boolean pIndeterminate) {
        mProgress.setIndeterminate(pIndeterminate);
    }
}
