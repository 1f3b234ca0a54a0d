/*
 * A section row holding two buttons that stay hidden until setButton1 or setButton2 gives them
 * text. Each shown button routes clicks through the inherited onClickListener, which reports the
 * button's id as the event's sub-view id. isButton1Clicked and isButton2Clicked then tell which
 * one was pressed by comparing that id and requiring a CLICK event.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.SectionItemEvent;

public class DefaultSectionButtonView extends AbstractSectionItemView {
    private final MyButton mBtn1;
    private final MyButton mBtn2;

    public DefaultSectionButtonView(Context context) {
        this(context, null);
    }

    public DefaultSectionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout and returns this view, so the cast and
        // the button lookups act on this row.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.default_section_button_view, this);
        mBtn1 = (MyButton) view.findViewById(R.id.button_1);
        mBtn2 = (MyButton) view.findViewById(R.id.button_2);

    }

    public void setButton1(CharSequence pText) {
        this.mBtn1.setText(pText);
        this.mBtn1.setVisibility(View.VISIBLE);
        this.mBtn1.setOnClickListener(this.onClickListener);
    }

    public void setButtonColor2(int pBackground, int pTextColor) {
        this.mBtn2.setColor(pBackground);
        this.mBtn2.setTextColor(pTextColor);
    }

    public void setButtonColor1(int pBackground, int pTextColor) {
        this.mBtn1.setColor(pBackground);
        this.mBtn1.setTextColor(pTextColor);
    }

    public void setButton2(CharSequence pText) {
        this.mBtn2.setText(pText);
        this.mBtn2.setVisibility(View.VISIBLE);
        this.mBtn2.setOnClickListener(this.onClickListener);
    }

    public boolean isButton1Clicked(SectionItemEvent pEvent) {
        return this.mBtn1.getId() == pEvent.getSubViewId() && SectionItemEvent.TYPE.CLICK.equals(pEvent.getType());
    }

    public boolean isButton2Clicked(SectionItemEvent pEvent) {
        return this.mBtn2.getId() == pEvent.getSubViewId() && SectionItemEvent.TYPE.CLICK.equals(pEvent.getType());
    }

    @Override
    public void reset() {
        // Both buttons are hidden on each rebind; only those set again by setButton1 or setButton2
        // reappear.
        this.mBtn1.setVisibility(GONE);
        this.mBtn2.setVisibility(GONE);
    }
}
