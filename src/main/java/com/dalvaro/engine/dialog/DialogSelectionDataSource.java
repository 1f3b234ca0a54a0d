/*
 * Turns a list of choices into one checkable row each and exposes the chosen one as its result.
 * init wraps the starting selection in a PersistentData that every row carries, so a tap that
 * writes into it changes what getResult returns. setSelectedItem must therefore come before init,
 * and init before generateList.
 */
package com.dalvaro.engine.dialog;

import android.content.Context;

import com.dalvaro.engine.DialogSelectionItemContainer;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.list.ListSectionItem;
import com.dalvaro.engine.view.DefaultSectionItemView;

import java.util.List;

public class DialogSelectionDataSource extends DefaultDataSource implements IResultDataSource {
    /**
     * Sub-type tag that the adapter and the fragment switch on to pick out these rows.
     */
    public static final int TYPE_ITEM = 0;
    private List<DialogSelectionItemContainer> mItems;
    private DialogSelectionItemContainer mSelectedItemContainer;
    private PersistentData<DialogSelectionItemContainer> mSelectedItem;

    protected DialogSelectionDataSource(final Context pContext) {
        super(pContext);
    }

    @Override
    public List<AbstractSectionItem> generateList() {
        // With no items set, the inherited list is returned as it is.
        if (mItems == null) {
            return data;
        }

        for (DialogSelectionItemContainer itm : mItems) {
            // Each row holds the item as obj1 and the shared selection as obj2; boolean1 is true
            // for the row whose item equals the current selection.
            data.add(new ListSectionItem(DefaultSectionItemView.class, new SectionItemContainer().setObjects(itm, mSelectedItem).setBoolean1(itm.equals(mSelectedItem.getData())), TYPE_ITEM, true, false));
        }

        return data;
    }

    @Override
    public void init() {
        mSelectedItem = new PersistentData<>(mSelectedItemContainer);
    }

    public DialogSelectionDataSource setSelectedItem(final DialogSelectionItemContainer pSelectedItem) {
        mSelectedItemContainer = pSelectedItem;
        return this;
    }

    public DialogSelectionDataSource setItems(List<DialogSelectionItemContainer> pItems) {
        this.mItems = pItems;
        return this;
    }

    @Override
    public PersistentData<?> getResult() {
        return mSelectedItem;
    }

    @Override
    public boolean validateBeforeSubmit() {
        return false;
    }
}
