package com.dalvaro.engine.fragment.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.view.AbstractSectionItemView;
import com.dalvaro.engine.view.DefaultSectionItemView;
import com.dalvaro.engine.view.DefaultSeparator;
import com.dalvaro.engine.view.FooterItemView;
import com.dalvaro.engine.view.HeaderItemView;
import com.dalvaro.engine.view.HeaderItemViewMaterial;
import com.dalvaro.engine.view.NoContentItemView;

/**
 * One list row: view class, container and subtype. The factories fill container fields that
 * ListAdapter.updateView reads back.
 */
public class ListSectionItem extends AbstractSectionItem<AbstractSectionItemView> {

	public static final int TYPE_SUBHEAD = -5;
	/**
	 * TYPE_FOOTER's value -4 is also the subtype wildcard TYPE_NONE in ListAdapter.getViewPairs.
	 */
	public static final int TYPE_FOOTER = -4;
	public static final int TYPE_HEADER = -2;
	public static final int TYPE_SEPARATOR = -1;

	public ListSectionItem(final Class<? extends AbstractSectionItemView> pViewClass,
								  final SectionItemContainer pObject,
								  final int pSubType,
								  final boolean pIsClickable,
								  final boolean pIsLongPress,
								  final boolean pHasRippleEffect,
								  final boolean pForceRippleEffect) {
		super(pViewClass, pObject, pSubType, pIsClickable, pIsLongPress, pHasRippleEffect, pForceRippleEffect);
	}

	public ListSectionItem(final Class<? extends AbstractSectionItemView> pViewClass,
								  final SectionItemContainer pObject,
								  final int pSubType,
								  final boolean pIsClickable,
								  final boolean pIsLongPress) {
		// Defaults: ripple effect on, forced ripple off.
		this(pViewClass, pObject, pSubType, pIsClickable, pIsLongPress, true, false);
	}

	public ListSectionItem(final Class<? extends AbstractSectionItemView> pViewClass,
								  final SectionItemContainer pObject,
								  final int pSubType) {
		super(pViewClass, pObject, pSubType);
	}

	/**
	 * The separator_line_height dimension serves as both view height and line height, with
	 * horizontal margin; pShowSeparator false makes ListAdapter choose GONE.
	 */
	public static ListSectionItem createSeparator(final boolean pShowSeparator, Context pContext) {
		int dimenSize = pContext.getResources().getDimensionPixelSize(R.dimen.separator_line_height);
		return new ListSectionItem(DefaultSeparator.class,
				new SectionItemContainer()
						// view height
						.setInt1(dimenSize)
						// separator height
						.setInt2(dimenSize)
						// has horizontal margin
						.setBoolean3(true)
						// show separator
						.setBoolean1(pShowSeparator),
				ListSectionItem.TYPE_SEPARATOR,
				false,
				false);
	}

	/**
	 * Works for Default separator which have fixed size of height.
	 *
	 * @param pViewHeight       height of the view itself
	 * @param pSeparatorHeight  height between the separator line and the margins of the view
	 * @param pHorizontalMargin if true the separator has horizontal margins
	 * @return the separator item
	 */
	public static ListSectionItem createSeparator(int pViewHeight, int pSeparatorHeight, boolean pHorizontalMargin) {
		// pHorizontalMargin sets Boolean3, which in ListAdapter outranks right alignment when the
		// separator type is chosen.
		return new ListSectionItem(DefaultSeparator.class,
				new SectionItemContainer()
						// view height
						.setInt1(pViewHeight)
						// separator height
						.setInt2(pSeparatorHeight)
						// show separator
						.setBoolean1(true)
						// has horizontal margin
						.setBoolean3(pHorizontalMargin),
				ListSectionItem.TYPE_SEPARATOR,
				false,
				false);
	}

	/**
	 * Works for Default separator which have a dynamic size of height.
	 *
	 * @param pShowSeparator    show the separator
	 * @param pAlignRight       if true align the separator to the right side
	 * @param pHorizontalMargin horizontal margin of the separator
	 * @return the separator item
	 */
	public static ListSectionItem createSeparator(final boolean pShowSeparator, final boolean pAlignRight, int pHorizontalMargin) {
		// No heights are set and Boolean3 is not set here, so pAlignRight can select the RIGHT
		// type.
		return new ListSectionItem(DefaultSeparator.class,
				new SectionItemContainer()
						// show separator
						.setBoolean1(pShowSeparator)
						// right aligned
						.setBoolean2(pAlignRight)
						// horizontal margin
						.setInt3(pHorizontalMargin),
				ListSectionItem.TYPE_SEPARATOR,
				false,
				false);
	}

	/**
	 * Works for Default separator which have fixed size of height.
	 *
	 * @param pShow            if true shows the separator
	 * @param pSeparatorHeight height between the separator line and the margins of the view
	 * @return the separator item
	 */
	public static ListSectionItem createSeparator(final boolean pShow, int pSeparatorHeight) {
		// pSeparatorHeight is stored as Int1, which ListAdapter passes as the view height; Int2 is
		// not set.
		return new ListSectionItem(DefaultSeparator.class,
				new SectionItemContainer()
						// view height
						.setInt1(pSeparatorHeight)
						// show separator
						.setBoolean1(pShow),
				ListSectionItem.TYPE_SEPARATOR,
				false,
				false);
	}

	/**
	 * A Spannable header is shown through setTitle, a String one through setHeader.
	 */
	public static ListSectionItem createHeader(Spannable pText) {
		return new ListSectionItem(HeaderItemView.class, new SectionItemContainer().setObj1(pText), ListSectionItem.TYPE_HEADER, false, false);
	}

	public static ListSectionItem createHeaderMaterial(String pText) {
		return new ListSectionItem(HeaderItemViewMaterial.class, new SectionItemContainer().setObj1(pText), ListSectionItem.TYPE_HEADER, false, false);
	}

	public static ListSectionItem createHeader(String pText) {
		return new ListSectionItem(HeaderItemView.class, new SectionItemContainer().setObj1(pText), ListSectionItem.TYPE_HEADER, false, false);
	}

	public static ListSectionItem createHeader(String pText, boolean pClickable) {
		return new ListSectionItem(HeaderItemView.class, new SectionItemContainer().setObj1(pText), ListSectionItem.TYPE_HEADER, pClickable, false);
	}

	/**
	 * The right text goes in obj2; only HeaderItemView displays it.
	 */
	public static ListSectionItem createHeader(String pText, String pRightText) {
		return new ListSectionItem(HeaderItemView.class, new SectionItemContainer().setObjects(pText, pRightText), ListSectionItem.TYPE_HEADER, false, false);
	}

	public static ListSectionItem createFooter(String pText) {
		return new ListSectionItem(FooterItemView.class, new SectionItemContainer().setObj1(pText), ListSectionItem.TYPE_FOOTER, false, false);
	}

	/**
	 * Subtitles use DefaultSectionItemView, so their rendering is left to setupView.
	 */
	public static ListSectionItem createSubTitle(final String pTitle) {
		return new ListSectionItem(DefaultSectionItemView.class, new SectionItemContainer().setObj1(pTitle), ListSectionItem.TYPE_SUBHEAD, false, false);
	}

	/**
	 * Shares TYPE_SUBHEAD with subtitles; ListAdapter casts obj1 to CharSequence and obj2 to
	 * Drawable.
	 */
	public static ListSectionItem createNoContentItem(String pTitle, Drawable pImg) {
		return new ListSectionItem(NoContentItemView.class, new SectionItemContainer().setObj1(pTitle).setObj2(pImg), ListSectionItem.TYPE_SUBHEAD, false, false);
	}

}
