/*
 * Shows a list of choices inside a dialog and records the one the user ticks. openFragment packs
 * the starting selection, the items and, in the button variant, a has-buttons flag into the
 * fragment arguments, and init reads them back to build the data source and adapter. A tap on a
 * row's right toggle writes that row's item into the shared selection. Without buttons the dialog
 * then closes at once; with buttons the list is refreshed and scrolled, so the user can still
 * confirm or cancel.
 */
package com.dalvaro.engine.dialog;

import android.os.Bundle;
import android.view.View;

import com.dalvaro.engine.DialogSelectionItemContainer;
import com.dalvaro.engine.MyActionBarActivity;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.list.MyListFragment;
import com.dalvaro.engine.view.DefaultSectionItemView;
import com.dalvaro.engine.view.IDialogDismissListener;

import java.io.Serializable;
import java.util.List;

public class DialogSelectionFragment extends MyListFragment {

    /**
     * Argument keys shared by openFragment, which writes them, and init, which reads them.
     */
    public static final String KEY_SELECTED_ITEM = "mSelectedItem";
    public static final String KEY_ITEMS = "mItems";
    public static final String KEY_HAS_BUTTONS = "KEY_HAS_BUTTONS";
    private DialogSelectionItemContainer mSelectedItem;
    private boolean mHasButtons;
    private List<DialogSelectionItemContainer> mItems;

    @Override
    public void init() {
        mSelectedItem = (DialogSelectionItemContainer) getArguments().getSerializable(KEY_SELECTED_ITEM);
        // Unchecked cast: the list must have been stored as a Serializable List of
        // DialogSelectionItemContainer, as openFragment does.
        mItems = (List<DialogSelectionItemContainer>) getArguments().getSerializable(KEY_ITEMS);
        dataSource = new DialogSelectionDataSource(context).setSelectedItem(mSelectedItem).setItems(mItems);
        mAdapter = new DialogSelectionAdapter(this);
        // Defaults to false, so the first openFragment variant, which never sets the key, gets the
        // no-button behaviour.
        mHasButtons = getArguments().getBoolean(KEY_HAS_BUTTONS, false);
    }

    @Override
    public boolean requiresLogin() {
        return false;
    }

    @Override
    public boolean overridesActionBar() {
        return false;
    }

    @Override
    public void onActionPerformed(final View pOriginView, final AbstractSectionItem pItem, final SectionItemContainer pSectionItemContainer, final SectionItemEvent pType) {
        if (pItem.isInstanceOf(DefaultSectionItemView.class)) {
            DefaultSectionItemView view = (DefaultSectionItemView) pOriginView;
            // obj2 is the PersistentData the data source placed in every row, so setting it here
            // changes the data source's result.
            PersistentData<DialogSelectionItemContainer> itm = (PersistentData<DialogSelectionItemContainer>) pSectionItemContainer.getObj2();
            switch (pItem.getSubType()) {
                case DialogSelectionDataSource.TYPE_ITEM:
                    if (view.isRightToggleClicked(pType)) {
                        itm.setData((DialogSelectionItemContainer) pSectionItemContainer.getObj1());
                        mAdapter.updateSection(DefaultSectionItemView.class, DialogSelectionDataSource.TYPE_ITEM);
                        if (mHasButtons) {
                            update();
                        } else {
                            // Without buttons the tap is the answer, so the topmost tracked dialog
                            // is dismissed straight away.
                            getContext().getDialogManager().dismissLastDialog();
                        }
                    }
                    break;
            }
        }
    }

    public static void openFragment(final MyActionBarActivity pActivity, final String pTitle, final DialogSelectionItemContainer pSelectedItem, final List<DialogSelectionItemContainer> pItems, final IDialogDismissListener pDismissListener) {
        Bundle b = new Bundle();
        b.putSerializable(KEY_SELECTED_ITEM, pSelectedItem);
        b.putSerializable(KEY_ITEMS, (Serializable) pItems);
        // Passes only a dismiss listener and no button labels, and leaves KEY_HAS_BUTTONS unset.
        AbstractDialog.showFragmentDialog(pActivity, pTitle, new DialogSelectionFragment(), pDismissListener, b);
    }

    public static void openFragment(final MyActionBarActivity pActivity, final String pTitle, final DialogSelectionItemContainer pSelectedItem, final List<DialogSelectionItemContainer> pItems, final IDialogClickListener pClickListener, final String pNegativeLabel, final String pPositiveLabel) {
        Bundle b = new Bundle();
        b.putSerializable(KEY_SELECTED_ITEM, pSelectedItem);
        b.putSerializable(KEY_ITEMS, (Serializable) pItems);
        b.putBoolean(KEY_HAS_BUTTONS, true);
        // The labels are passed positive first, the reverse of this method's own parameter order.
        AbstractDialog.showFragmentDialog(pActivity, pTitle, new DialogSelectionFragment(), pClickListener, null, b, pPositiveLabel, pNegativeLabel);
    }

    @Override
    public void update() {
        super.update();
        // Runs 100 ms after the refresh, so the rebuilt list can be scrolled. It scrolls to the
        // item passed in the arguments, not to the latest tap, or to the first row when none was
        // passed (indexOf gives -1).
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollTo(Math.max(0, mItems.indexOf(mSelectedItem)));
            }
        }, 100);
    }
}
