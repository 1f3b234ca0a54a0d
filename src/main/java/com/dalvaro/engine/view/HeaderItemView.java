package com.dalvaro.engine.view;

import android.content.Context;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvaro.engine.R;

/**
 * This view can be used to create <code>SectionItem</code>.
 * It contains a header text and another header field on the right side.<br>
 * <img alt="Screenshot" src='man-docs/HeaderItemView.png' width="300">
 */
public class HeaderItemView extends AbstractSectionItemView {
    private MyTextView mRightText;
    private MyTextView mHeader;

    public HeaderItemView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.header_section_item, this);
        this.mHeader = (MyTextView) view.findViewById(R.id.header);
        this.mRightText = (MyTextView) view.findViewById(R.id.right_text);
    }


    /**
     * Set Left Title in header
     * @param pText
     */
    public void setTitle(Spannable pText) {
        this.mHeader.setText(pText);
    }

    /**
     * Set Left Title in header
     * @param pText
     */
    public void setHeader(CharSequence pText) {
        this.mHeader.setText(pText);
    }

    /**
     * Returns plain text, so any spans set by setTitle are lost.
     */
    public String getHeader() {
        return mHeader.getText().toString();
    }

    /**
     * Set right text in header
     * @param pText
     */
    public void setRightText(CharSequence pText) {
        this.mRightText.setText(pText);
        this.mRightText.setVisibility(VISIBLE);
    }

    public void setHeaderGravity(int pGravity) {
        this.mHeader.setGravity(pGravity);
    }

    /**
     * reset() restores the SectionHeader style, gray layer and header_min_height on every bind, so
     * call this after binding.
     */
    public void setExtraTitleStyle() {
        mHeader.setTextAppearance(getContext(), R.style.DialogTitle);
        setLayerBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.header_extra_min_height));
    }

    @Override
    public void reset() {
        // The header text is not cleared here, so every bind must set it again.
        setHeaderGravity(Gravity.CENTER_VERTICAL);
        setLayerBackgroundResource(R.color.background_gray);
        this.mRightText.setVisibility(GONE);
        this.mHeader.setTextAppearance(this.getContext(), R.style.SectionHeader);
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.header_min_height));
    }
}
