/*
 * A row holding a single image: reset hides it, and setImage sets it and shows it.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvaro.engine.R;

public class SimpleImageItemView extends AbstractSectionItemView {
	protected RelativeLayout mView;
	private ImageView mContentImg;

	public SimpleImageItemView(final Context pContext) {
		this(pContext, null);
	}

	public SimpleImageItemView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);

		final LayoutInflater inflater = LayoutInflater.from(pContext);
		// Inflating with this as the root returns this view, so the RelativeLayout cast holds only
		// if the row is one, and assignViews searches the row's own children.
		mView = (RelativeLayout) inflater.inflate(R.layout.simple_image_item_view, this);

		assignViews();
	}

	private void assignViews() {
		mContentImg = (ImageView) mView.findViewById(R.id.content_img);
	}

	@Override
	public void reset() {
		mContentImg.setVisibility(GONE);
	}

	public void setImage(final Drawable pImg) {
		mContentImg.setImageDrawable(pImg);
		mContentImg.setVisibility(VISIBLE);
	}
}
