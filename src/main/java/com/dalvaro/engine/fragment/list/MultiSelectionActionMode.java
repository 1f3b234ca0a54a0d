/*
 * Drives the adapter's multi-selection mode from an action mode. Creating it turns the adapter's
 * flag on, rebinds every row so selection tints appear, and inflates the delete menu. Destroying
 * it turns the flag off, rebinds, and calls the fragment's finish hook. The delete item asks the
 * fragment to confirm only when something is selected, yet reports itself handled either way.
 */
package com.dalvaro.engine.fragment.list;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dalvaro.engine.R;

public class MultiSelectionActionMode implements ActionMode.Callback {

	private MyListFragment mFragment;

	public MultiSelectionActionMode(MyListFragment pFragment) {
		mFragment = pFragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		mFragment.getAdapter().setMultiSelectionMode(true);
		mFragment.getAdapter().notifyDataSetChanged();
		MenuInflater inflater = actionMode.getMenuInflater();
		inflater.inflate(R.menu.delete_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Returning false tells the action mode the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == R.id.action_delete) {
			if (mFragment.getAdapter().getSelectedCount() > 0) {
				mFragment.onConfirmMultiSelection();
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionMode) {
		// Leaving turns the flag off and rebinds; onFinishActionMode clears the selection.
		mFragment.getAdapter().setMultiSelectionMode(false);
		mFragment.getAdapter().notifyDataSetChanged();
		mFragment.onFinishActionMode();
	}

}
