/*
 * Inflates a list header made of an icon, a text and a background image into itself. reset hides
 * all three parts. setText and setHeaderBackground fill a part and make it visible again, so a
 * reused header shows only what was set after its last reset.
 */
package com.dalvaro.engine.view.header;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalvaro.engine.R;
import com.dalvaro.engine.view.AbstractSectionItemView;
import com.dalvaro.engine.view.MyTextView;

public class DefaultListHeaderView extends AbstractSectionItemView {

    protected final ImageView icon;
    protected final MyTextView text;
    protected final ImageView backgroundImg;

    public DefaultListHeaderView(Context context) {
        this(context, null);
    }

    public DefaultListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.default_list_header_item_view, this);
        icon = (ImageView) view.findViewById(R.id.icon);
        text = (MyTextView) view.findViewById(R.id.text);
        backgroundImg = (ImageView) view.findViewById(R.id.teaser_background);
    }

    @Override
    public void reset() {
        text.setVisibility(GONE);
        icon.setVisibility(GONE);
        backgroundImg.setVisibility(GONE);
    }

    /**
     * Sets the icon and the text together, and both become visible, so this method cannot show
     * text without an icon.
     */
    public void setText(int pIconId, String pText) {
        icon.setImageResource(pIconId);
        icon.setVisibility(VISIBLE);
        text.setText(pText);
        text.setVisibility(View.VISIBLE);
    }

    public void setHeaderBackground(Drawable pBackground){
        backgroundImg.setImageDrawable(pBackground);
        backgroundImg.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the same minimum height both to the layer returned by getLayer and to the background
     * image. For example, 200 makes both at least 200 px tall.
     */
    public void setHeight(int pHeight){
        getLayer().setMinimumHeight(pHeight);
        backgroundImg.setMinimumHeight(pHeight);
    }
}
