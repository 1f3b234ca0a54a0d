/*
 * A footer row showing a single text, hidden on reset and shown by setFooter.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.dalvaro.engine.R;

public class FooterItemView extends AbstractSectionItemView {

    private final MyTextView mFooter;

    public FooterItemView(Context context) {
        super(context);
        // Drops the base minimum row height so the footer is only as tall as its content.
        setMinimumHeight(0);
        View view = LayoutInflater.from(context).inflate(R.layout.footer_section_item, this);
        this.mFooter = (MyTextView) view.findViewById(R.id.header);
    }


    public void setFooter(CharSequence pText) {
        this.mFooter.setText(pText);
        this.mFooter.setVisibility(VISIBLE);
    }

    @Override
    public void reset() {
        this.mFooter.setVisibility(GONE);
    }
}
