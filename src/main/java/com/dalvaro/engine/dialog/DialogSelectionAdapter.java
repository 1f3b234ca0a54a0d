/*
 * Fills each selection row of the dialog list with the item's primary name, a right-hand checkbox
 * showing whether it is the current selection, and its secondary name when one is set. The row
 * data comes from DialogSelectionDataSource, which puts the item in obj1 and the checked state in
 * boolean1.
 */
package com.dalvaro.engine.dialog;

import android.view.View;

import com.dalvaro.engine.DialogSelectionItemContainer;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.list.IListFragment;
import com.dalvaro.engine.fragment.list.ListAdapter;
import com.dalvaro.engine.view.DefaultSectionItemView;

public class DialogSelectionAdapter extends ListAdapter {

    public DialogSelectionAdapter(final IListFragment pFragment) {
        super(pFragment);
    }

    @Override
    public void setupView(final int pPosition, final View pView, final AbstractSectionItem pSectionItem, final SectionItemContainer pSectionItemContainer) {
        if (pSectionItem.isInstanceOf(DefaultSectionItemView.class)) {
            DefaultSectionItemView view = (DefaultSectionItemView) pView;

            switch (pSectionItem.getSubType()) {
                case DialogSelectionDataSource.TYPE_ITEM:
                    DialogSelectionItemContainer item = (DialogSelectionItemContainer) pSectionItemContainer.getObj1();
                    view.showContentText(item.getPrimaryName());
                    // The checkbox gets a new wrapper around the row's boolean, so toggling it
                    // does not change the container; the selection changes through the fragment's
                    // onActionPerformed.
                    view.showRightCheckBox(new PersistentData<>(pSectionItemContainer.getBoolean1()));
                    if (item.getSecondaryName() != null) {
                        view.showSecondaryText(item.getSecondaryName());
                    }
                    break;
            }
        }
    }
}
