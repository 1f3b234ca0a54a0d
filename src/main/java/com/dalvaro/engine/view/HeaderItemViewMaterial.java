/*
 * A header row with one text, set through setTitle or setHeader; reset() restores the header's
 * text appearance and the minimum height each time an item is bound.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvaro.engine.R;

public class HeaderItemViewMaterial extends AbstractSectionItemView {
    private MyTextView mHeader;

    public HeaderItemViewMaterial(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.header_section_item_material, this);
        this.mHeader = (MyTextView) view.findViewById(R.id.header);
    }

    /**
     * Set Left Title in header
     *
     * @param pText
     */
    public void setTitle(Spannable pText) {
        this.mHeader.setText(pText);
    }

    /**
     * Set Left Title in header
     *
     * @param pText
     */
    public void setHeader(CharSequence pText) {
        this.mHeader.setText(pText);
    }

    @Override
    public void reset() {
        // Reapplying the style on each reset undoes any text styling left by a previous binding.
        this.mHeader.setTextAppearance(this.getContext(), R.style.SectionHeaderMaterial);
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.header_min_height));
    }
}
