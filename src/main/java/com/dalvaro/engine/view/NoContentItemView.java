/*
 * A placeholder row showing a message with an image for a section that has no content. reset hides
 * both parts, and setContent sets both and shows them.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvaro.engine.R;

public class NoContentItemView extends AbstractSectionItemView {
	protected RelativeLayout mView;
	private MyTextView mContentText;
	private ImageView mContentImg;

	public NoContentItemView(final Context pContext) {
		this(pContext, null);
	}

	public NoContentItemView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);

		final LayoutInflater inflater = LayoutInflater.from(pContext);
		// Inflating with this as the root returns this view itself, so mView is the row and the
		// cast succeeds only if the row is a RelativeLayout.
		mView = (RelativeLayout) inflater.inflate(R.layout.no_content_item_view, this);

		assignViews();
	}

	private void assignViews() {
		mContentText = (MyTextView) mView.findViewById(R.id.content_text);
		mContentImg = (ImageView) mView.findViewById(R.id.content_img);
	}

	@Override
	public void reset() {
		mContentText.setVisibility(GONE);
		mContentImg.setVisibility(GONE);
	}

	/**
	 * Text and image are always set and shown together, even if one of them is empty.
	 */
	public void setContent(final CharSequence pText, final Drawable pImg) {
		mContentText.setText(pText);
		mContentText.setVisibility(VISIBLE);
		mContentImg.setImageDrawable(pImg);
		mContentImg.setVisibility(VISIBLE);
	}
}
