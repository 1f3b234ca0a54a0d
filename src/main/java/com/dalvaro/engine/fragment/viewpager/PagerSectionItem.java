/*
 * Page descriptor for the pager's data source: the container's second object is the tab title, and
 * class, subtype and both container objects together give the page's item id. The four remaining
 * flags are always false.
 */
package com.dalvaro.engine.fragment.viewpager;

import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.SectionItemContainer;

/**
 * Describes one pager page; MyPagerAdapter.getItem creates pFragmentClass through its no-arg
 * constructor.
 */
public class PagerSectionItem extends AbstractSectionItem<MyFragment> {

	public PagerSectionItem(final Class<? extends MyFragment> pFragmentClass,
                            final SectionItemContainer pObject, final int pSubType) {
		super(pFragmentClass, pObject, pSubType, false, false, false, false);
	}

}
