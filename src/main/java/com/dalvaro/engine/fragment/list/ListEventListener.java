/*
 * Receives a row's action, with its item, container and event, and a request to load further
 * content; ListAdapter hands its instance to each bound row view through reset.
 */
package com.dalvaro.engine.fragment.list;

import android.view.View;

import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.SectionItemEvent;

public interface ListEventListener {

	void onActionPerformed(View pView, AbstractSectionItem<?> pItem, SectionItemContainer pContainer, SectionItemEvent pEvent);

	void onLoadNextContent();

}
