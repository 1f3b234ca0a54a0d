/*
 * A header row with a background image and a title over it, sized once in the constructor to the
 * display width with a 3:2 ratio. Image and title stay hidden until their setters run, and reset()
 * hides both and left-aligns the title.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.dalvaro.engine.R;
import com.dalvaro.engine.util.Util;

/**
 * This view can be used to create <code>SectionItem</code>.
 * It only contains an image as background (display width, 3:2) and text on top (title)<br>
 * <img alt="Screenshot" src='man-docs/ImageHeaderItemView.png' width="300">
 */
public class ImageHeaderItemView extends AbstractSectionItemView {

    private final MyTextView mHeader;
    private final ImageView mImage;

    public ImageHeaderItemView(Context context) {
        super(context);
        setMinimumHeight(0);
        View view = LayoutInflater.from(context).inflate(R.layout.image_header_section_item, this);
        mImage = (ImageView) view.findViewById(R.id.header_image);
        mHeader = (MyTextView) view.findViewById(R.id.header_title);

        // Init size
        int width = Util.getDisplayWidth(context);
        // Divides before multiplying: a width of 1080 gives 360 * 2 = 720, and 1081 also gives
        // 720.
        int height = (width / 3) * 2;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);
        // view is this row, since inflate returns its root, so the row itself gets list-item
        // params of that size.
        view.setLayoutParams(params);
    }

    public void setImageBackground(int pImageResId) {
        mImage.setImageResource(pImageResId);
        mImage.setVisibility(View.VISIBLE);
    }

    public void setHeaderText(CharSequence pText) {
        mHeader.setVisibility(VISIBLE);
        this.mHeader.setText(pText);
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setHeaderColor(int pColorResId) {
        this.mHeader.setTextColor(getContext().getResources().getColor(pColorResId));
    }

    public void setHeaderGravity(int pGravity) {
        mHeader.setGravity(pGravity);
    }

    @Override
    public void reset() {
        this.mHeader.setVisibility(GONE);
        mImage.setVisibility(GONE);
        setHeaderGravity(Gravity.LEFT);
    }
}
