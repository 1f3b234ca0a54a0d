/*
 * A navigation row with optional left and right icons, a label, an overlay image, and a header
 * made of an icon and two texts. Each setter fills one part and makes it visible. reset hides
 * every part and restores the standard row height, so a row reused after reset shows only the
 * parts set since then.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dalvaro.engine.R;

public class NavigationItemView extends AbstractSectionItemView {
	private final ImageView mLeftImg;
	private final MyTextView mLabel;
	private final ImageView mRightImg;
	private final ImageView mImgLayer;
	private final MyTextView mHeaderLabel;
	private final MyTextView mHeaderLabelSecondary;
	private final ImageView mHeaderIcon;

	public NavigationItemView(final Context pContext) {
		super(pContext);

		final LayoutInflater inflater = LayoutInflater.from(pContext);
		final View v = inflater.inflate(R.layout.nav_item_view, this);

		mLeftImg = (ImageView) v.findViewById(R.id.left_image);
		mLabel = (MyTextView) v.findViewById(R.id.label);
		mRightImg = (ImageView) v.findViewById(R.id.right_image);
		mImgLayer = (ImageView) v.findViewById(R.id.img_layer);
		mHeaderLabel = (MyTextView) v.findViewById(R.id.header_label);
		mHeaderLabelSecondary = (MyTextView) v.findViewById(R.id.header_label_secondary);
		mHeaderIcon = (ImageView) v.findViewById(R.id.header_img);

		// The minimum height is the navigation_item_height dimension in pixels; reset applies it
		// again so a height change made while the row was in use does not carry over.
		setMinimumHeight(pContext.getResources().getDimensionPixelSize(R.dimen.navigation_item_height));
	}

	public void setLeftImage(final int pIcon) {
		mLeftImg.setImageResource(pIcon);
		mLeftImg.setVisibility(VISIBLE);
	}

	public void setRightImage(final int pIcon) {
		mRightImg.setImageResource(pIcon);
		mRightImg.setVisibility(VISIBLE);
	}

	public void setLabel(final CharSequence pText) {
		mLabel.setText(pText);
		mLabel.setVisibility(VISIBLE);
	}

	/**
	 * The header's icon and both texts are shown together; there is no setter for only one of
	 * them.
	 */
	public void setHeaderLabel(final int pIcon, final CharSequence pText, final CharSequence pTextSecondary) {
		mHeaderIcon.setVisibility(VISIBLE);
		mHeaderIcon.setImageResource(pIcon);
		mHeaderLabel.setText(pText);
		mHeaderLabel.setVisibility(VISIBLE);
		mHeaderLabelSecondary.setText(pTextSecondary);
		mHeaderLabelSecondary.setVisibility(VISIBLE);
	}

	public void setImageLayer(final int pIcon) {
		mImgLayer.setImageResource(pIcon);
		mImgLayer.setVisibility(VISIBLE);
	}

	@Override
	public void reset() {
		// Only visibility is cleared; images and texts stay assigned but hidden until the next
		// setter replaces them.
		mLeftImg.setVisibility(GONE);
		mLabel.setVisibility(GONE);
		mImgLayer.setVisibility(GONE);
		mRightImg.setVisibility(GONE);
		mHeaderLabel.setVisibility(GONE);
		mHeaderLabelSecondary.setVisibility(GONE);
		mHeaderIcon.setVisibility(GONE);

		setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.navigation_item_height));
	}
}
