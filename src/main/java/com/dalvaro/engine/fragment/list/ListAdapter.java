/*
 * A RecyclerView adapter that shows the rows of a DefaultDataSource taken from an IListFragment.
 * Each row's view class maps to a view type, views are built by reflection, and each bind runs
 * through updateView and then the subclass's setupView. A set of selected obj1 values is kept:
 * taps and long presses either toggle that set in multi-selection mode or go to the fragment's
 * onActionPerformed. generateList must run after the data changes, and the lookup helpers only
 * find rows the layout manager has currently laid out.
 */
package com.dalvaro.engine.fragment.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.view.AbstractSectionItemView;
import com.dalvaro.engine.view.DefaultSectionItemView;
import com.dalvaro.engine.view.DefaultSeparator;
import com.dalvaro.engine.view.FooterItemView;
import com.dalvaro.engine.view.HeaderItemView;
import com.dalvaro.engine.view.HeaderItemViewMaterial;
import com.dalvaro.engine.view.ImageHeaderItemView;
import com.dalvaro.engine.view.MyCheckBox;
import com.dalvaro.engine.view.MySwitch;
import com.dalvaro.engine.view.NoContentItemView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ListAdapter extends RecyclerView.Adapter {

	/**
	 * Holds container obj1 values, not rows or positions, compared with equals; generateList
	 * replaces the set with a new one, so a reference taken earlier from getSelectedObjects stops
	 * tracking the selection.
	 */
	private Set<Object> mSelectedItems;
	/**
	 * Changes only how selection is drawn in updateBackground and, together with the fragment's
	 * isMultiSelectionEnabled, whether a tap toggles selection; MultiSelectionActionMode turns it
	 * on and off.
	 */
	private boolean multiSelectionMode;
	protected final RecyclerView recyclerView;

	private final ListEventListener mListEventListener;
	protected final EngineContext context;

	private final Activity mActivity;
	protected final DefaultDataSource mData;
	private final IListFragment mIListFragment;

	/**
	 * Subclass hook called from updateView after the built-in view types are filled, and only when
	 * the row's item accepts the view's class.
	 */
	public abstract void setupView(int pPosition, View pView, AbstractSectionItem<?> pItem, SectionItemContainer pContainer);

	/**
	 * Everything is read once from the fragment; getLayoutManager later casts the grid list's
	 * layout manager to GridLayoutManager, so the list needs one.
	 */
	public ListAdapter(IListFragment pFragment) {
		mActivity = pFragment.getActionBarActivity();
		context = pFragment.getContext();
		mData = pFragment.getDataSource();
		mListEventListener  = pFragment.getListEventListener();
		mSelectedItems = new HashSet<Object>();
		recyclerView = pFragment.getGridList();
		mIListFragment = pFragment;
	}

	/**
	 * Rebuilds the render list, guarantees at least one row and prunes selections that no longer
	 * exist.
	 */
	public void generateList() {
		mData.generateRenderList();
		// An empty list gets one hidden separator (boolean1 false), so the adapter always has a
		// row to show.
		if (mData.getList().isEmpty()) {
			mData.add(0, ListSectionItem.createSeparator(false, context));
		}
		// Keeps only selected objects equal to some row's non-null obj1: with {A, B} selected and
		// B's row gone, the selection becomes {A}; a selected null is always dropped.
		Set<Object> tmpSelection = new HashSet<Object>();
		for (Object o : mSelectedItems) {
			for (AbstractSectionItem<?> itm : mData.getList()) {
				if (itm.getContainer().getObj1() != null && itm.getContainer().getObj1().equals(o)) {
					tmpSelection.add(o);
					break;
				}
			}
		}
		mSelectedItems = tmpSelection;
	}

	/**
	 * In multi-selection mode selection is shown by a tint; otherwise the selected and activated
	 * states let the view's own state drawables show it.
	 */
	private void updateBackground(View pView, boolean pIsSelected) {
		if (multiSelectionMode) {
			if (pIsSelected) {
				pView.setBackgroundColor(context.getResources().getColor(R.color.skin_color_transparent));
			} else {
				pView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}
		} else {
			pView.setSelected(pIsSelected);
			pView.setActivated(pIsSelected);
		}
	}

	/**
	 * notifyDataSetChanged rebinds every row, then onItemChanged also notifies the matched
	 * position (0 when nothing matches) if the list is idle.
	 */
	public void toggleSelection(Object pObject) {
		if (mSelectedItems.contains(pObject)) {
			mSelectedItems.remove(pObject);
		} else {
			mSelectedItems.add(pObject);
		}
		this.notifyDataSetChanged();
		onItemChanged(getIndexForSelection(pObject));
	}

	/**
	 * Sends no notification, so bound views keep their selected look until they are rebound.
	 */
	public void clearSelectedItems() {
		mSelectedItems.clear();
	}

	/**
	 * Returns the first position whose obj1 equals pObject, or 0 when none does, so a miss can't
	 * be told from the first row. A null pObject matches a null obj1.
	 */
	private int getIndexForSelection(Object pObject) {
		for (int i = 0; i < mData.getList().size(); i++) {
			Object obj1 = mData.getList().get(i).getContainer().getObj1();
			if (pObject == null ? obj1 == null : pObject.equals(obj1)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Replaces any existing selection with this single object.
	 */
	public void setSelection(Object pObject) {
		mSelectedItems.clear();
		mSelectedItems.add(pObject);
		this.notifyDataSetChanged();
		onItemChanged(getIndexForSelection(pObject));
	}

	public int getSelectedCount() {
		return mSelectedItems.size();
	}

	public Set<Object> getSelectedObjects() {
		return mSelectedItems;
	}

	/**
	 * With several objects selected, which one comes back depends on HashSet iteration order.
	 */
	public Object getSelectedObject() {
		if (!mSelectedItems.isEmpty()) {
			return mSelectedItems.toArray()[0];
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the number the data source's getUniqueItems map gives the row's view
		// class, so rows sharing a class share recycled holders; onCreateViewHolder reverses this
		// lookup.
		return mData.getUniqueItems().get(mData.getList().get(position).getViewClass());
	}

	public boolean isMultiSelectionMode() {
		return multiSelectionMode;
	}

	public void setMultiSelectionMode(boolean multiSelectionMode) {
		this.multiSelectionMode = multiSelectionMode;
	}

	/**
	 * Rebinds the matching views in place without a notify, so rows that aren't laid out are
	 * untouched and no change animation runs.
	 */
	public void updateSection(
			final Class<? extends AbstractSectionItemView> pClass,
			final int pSubType,
			final ListSectionItem pItem) {
		List<Pair<AbstractSectionItemView, Integer>> views = getViewPairs(pClass, pSubType, pItem);
		for (Pair<AbstractSectionItemView, Integer> pair : views) {
			updateView(pair.first, pair.second);
		}
	}

	public List<Pair<AbstractSectionItemView, Integer>> getViewPairs(
			Class<? extends AbstractSectionItemView> pClass,
			int pSubType,
			ListSectionItem pItem) {
		// Scans every row and pairs each matching laid-out view with its adapter position; matches
		// with no attached view are skipped.
		List<Pair<AbstractSectionItemView, Integer>> views = new ArrayList<>();
		for (int i = 0; i < mData.getList().size(); i++) {
			AbstractSectionItem itm = mData.getList().get(i);
			// A pSubType of TYPE_NONE, the same value as ListSectionItem.TYPE_FOOTER, matches every
			// subtype; a null pItem matches every row.
			if (itm.isInstanceOf(pClass)
					&& (itm.getSubType() == pSubType || pSubType == AbstractSectionItem.TYPE_NONE)
					&& (pItem == null || itm.equals(pItem))) {
				AbstractSectionItemView view = getViewByPosition(i);
				if (view != null) {
					views.add(Pair.create(view, i));
				}
			}
		}
		return views;
	}

	public Pair<AbstractSectionItemView, Integer> getViewPair(
			final Class<? extends AbstractSectionItemView> pClass,
			final int pSubType,
			final ListSectionItem pItem) {
		List<Pair<AbstractSectionItemView, Integer>> views = getViewPairs(pClass, pSubType, pItem);
		// First match in list order, or null when no laid-out row matches.
		return !views.isEmpty() ? views.get(0) : null;
	}

	public AbstractSectionItemView getView(
			final Class<? extends AbstractSectionItemView> pClass,
			final int pSubType,
			final ListSectionItem pItem) {
		Pair<AbstractSectionItemView, Integer> pair = getViewPair(pClass, pSubType, pItem);
		return pair != null ? pair.first : null;
	}

	public void updateSection(final Class<? extends AbstractSectionItemView> pClass, final int pSubType) {
		// A null item matches every row of this class and subtype.
		updateSection(pClass, pSubType, null);
	}

	public GridLayoutManager getLayoutManager() {
		return (GridLayoutManager) recyclerView.getLayoutManager();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pParentView, final int pViewType) {
		// Reverse lookup from view type number back to the view class.
		Class<?> viewClass = null;
		for (Class<?> c : mData.getUniqueItems().keySet()) {
			if (mData.getUniqueItems().get(c) == pViewType) {
				viewClass = c;
			}
		}

		MyViewHolder holder = null;
		if (viewClass != null) {
			AbstractSectionItemView view = null;
			try {
				// The view class needs a public constructor taking a Context; the activity is
				// passed in.
				view = (AbstractSectionItemView) viewClass.getConstructor(Context.class).newInstance(mActivity);
			} catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
				e.printStackTrace();
			}
			holder = new MyViewHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder pViewHolder, final int pPosition) {
		AbstractSectionItemView view = ((MyViewHolder) pViewHolder).getView();
		// Binds content first, then attaches fresh listeners that capture the item at this
		// position.
		updateView(view, pPosition);
		final AbstractSectionItem<?> itm = mData.getList().get(pPosition);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				// A visible checkbox or switch makes a DefaultSectionItemView respond to taps even
				// when its item isn't clickable.
				boolean hasCheckBox = false;
				if (pView instanceof DefaultSectionItemView) {
					hasCheckBox = pView.findViewById(R.id.right_checkbox).getVisibility() == View.VISIBLE
							|| pView.findViewById(R.id.right_switch).getVisibility() == View.VISIBLE;
				}
				// Disabled views ignore taps.
				if (((MyViewHolder) pViewHolder).getView().isEnabled() && (itm.isClickable() || hasCheckBox)) {
					// Selection toggling needs both the fragment's capability and the adapter's
					// active mode; the action mode title is then refreshed with the new count.
					if (mIListFragment.getFragment().isMultiSelectionEnabled() && isMultiSelectionMode()) {
						toggleSelection(itm.getContainer().getObj1());
						// update title
						mIListFragment.getFragment().setActionModeTitle(
								mActivity.getString(
										mIListFragment.getFragment().getMultiSelectionTitleId(),
										getSelectedCount()));
					} else if (mData.getList().get(pPosition).isInstanceOf(pView.getClass())) {
						// A non-clickable row that responds only because of its checkbox or switch
						// flips those controls instead of sending a CLICK event.
						if (hasCheckBox && !mData.getList().get(pPosition).isClickable()) {
							MyCheckBox checkbox = (MyCheckBox) pView.findViewById(R.id.right_checkbox);
							if (checkbox != null) {
								checkbox.setChecked(!checkbox.isChecked());
							}
							MySwitch switchView = (MySwitch) pView.findViewById(R.id.right_switch);
							if (switchView != null) {
								switchView.setChecked(!switchView.isChecked());
							}
						} else {
							mIListFragment.getFragment().onActionPerformed(
									pView, itm, itm.getContainer(),
									new SectionItemEvent(pView, 0,
											SectionItemEvent.TYPE.CLICK, itm));
						}
					} else {
						// When the row's item no longer accepts this view's class, the fragment is
						// asked to update instead of acting on the tap.
						mIListFragment.update();
					}
				}
			}
		});
		final AbstractSectionItem<?> itmLong = mData.getList().get(pPosition);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View pView) {
				if (itmLong.isInstanceOf(pView.getClass())) {
					if (itmLong.isLongPress() && ((MyViewHolder) pViewHolder).getView().isEnabled()) {
						if (mIListFragment.getFragment().isMultiSelectionEnabled()) {
							// Starting the action mode runs MultiSelectionActionMode, which turns
							// multi-selection on; the pressed row then becomes selected.
							mIListFragment.getFragment().startActionMode(new MultiSelectionActionMode(mIListFragment.getFragment()));
							toggleSelection(itmLong.getContainer().getObj1());
							mIListFragment.getFragment().setActionModeTitle(
									mActivity.getString(
											mIListFragment.getFragment().getMultiSelectionTitleId(),
											getSelectedCount()));
						} else {
							mIListFragment.getFragment().onActionPerformed(pView, itmLong, itmLong.getContainer(), new SectionItemEvent(pView, 0, SectionItemEvent.TYPE.LONG_CLICK,
									itmLong));
						}
					}
				} else {
					mIListFragment.update();
				}
				// The long press is consumed even when nothing was done.
				return true;
			}
		});
	}

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        AbstractSectionItemView view = ((MyViewHolder) holder).getView();
        if (view != null) {
            // Clears the view before reuse; updateView later calls the other reset overload with
            // the listener and item.
            view.reset();
        }
    }

    /**
     * Fills the built-in view types from the row's container, then runs setupView, then applies
     * the selection look.
     */
    private void updateView(final AbstractSectionItemView pView, final int pPosition) {
		final AbstractSectionItem<?> itm = mData.getList().get(pPosition);
		// A row with no container counts as not selected.
		final boolean isSelected = itm.getContainer() != null && mSelectedItems.contains(itm.getContainer().getObj1());
		if (pView != null) {
			// Resetting with the listener and item first clears state left over from the row this
			// view showed before.
			pView.reset(mListEventListener, itm);
			if (pView instanceof HeaderItemView) {
				HeaderItemView view = (HeaderItemView) pView;
				SectionItemContainer container = itm.getContainer();
				// A String obj1 becomes the header and a Spannable becomes the title; a String
				// obj2 is the right text, as createHeader(text, rightText) stores it.
				if (container.getObj1() instanceof String) {
					view.setHeader((String) container.getObj1());
				} else if (container.getObj1() instanceof Spannable) {
					view.setTitle((Spannable) container.getObj1());
                }
				if (container.getObj2() != null && container.getObj2() instanceof String) {
					view.setRightText((String) container.getObj2());
				}
			} else if (pView instanceof HeaderItemViewMaterial) {
                HeaderItemViewMaterial view = (HeaderItemViewMaterial) pView;
                SectionItemContainer container = itm.getContainer();
                if (container.getObj1() instanceof String) {
                    view.setHeader((String) container.getObj1());
                } else if (container.getObj1() instanceof Spannable) {
                    view.setTitle((Spannable) container.getObj1());
                }
            } else if (pView instanceof FooterItemView) {
                FooterItemView view = (FooterItemView) pView;
                if (itm.getContainer().getObj1() instanceof String) {
                    view.setFooter((CharSequence) itm.getContainer().getObj1());
                }
            } else if (pView instanceof NoContentItemView) {
                NoContentItemView view = (NoContentItemView) pView;
                SectionItemContainer container = itm.getContainer();
                view.setContent((CharSequence) container.getObj1(), (Drawable) container.getObj2());
                // The empty-content row is made at least as tall as the measured list, so it fills
                // the visible area.
                view.setMinimumHeight(recyclerView.getMeasuredHeight());
            } else if (pView instanceof DefaultSeparator) {
                DefaultSeparator view = (DefaultSeparator) pView;
                SectionItemContainer container = itm.getContainer();
				// Reads the fields the ListSectionItem.createSeparator factories set: boolean1
				// visible, boolean2 right aligned, boolean3 horizontal margin, int1 view height,
				// int2 separator height, int3 margin size.
				boolean separatorVisible = container.getBoolean1();
				boolean showRight = container.getBoolean2();
				boolean hasHorizontalMargin = container.getBoolean3();
				int viewHeight = container.getInt1();
				int separatorHeight = container.getInt2();
				int horizontalMargin = container.getInt3();
                DefaultSeparator.SeparatorType type;
                // The margin flag wins over right alignment; createSeparator(false, context) gives
                // GONE because boolean1 is false.
                if (separatorVisible) {
                    if (hasHorizontalMargin) {
                        type = DefaultSeparator.SeparatorType.BASE_HORIZONTAL_MARGIN;
                    } else if (showRight) {
                        type = DefaultSeparator.SeparatorType.RIGHT;
                    } else {
                        type = DefaultSeparator.SeparatorType.NO_HORIZONTAL_MARGIN;
                    }
                } else {
                    type = DefaultSeparator.SeparatorType.GONE;
                }
                view.showSeparator(type, viewHeight, separatorHeight, horizontalMargin);
            } else if (pView instanceof ImageHeaderItemView) {
                ImageHeaderItemView view = (ImageHeaderItemView) pView;
                // The background and color ints are applied only when positive, so 0 leaves the
                // view's defaults.
                if (itm.getContainer().getInt1() > 0) {
					view.setImageBackground(itm.getContainer().getInt1());
				}
                if (itm.getContainer().getObj1() != null) {
					view.setHeaderText((CharSequence) itm.getContainer().getObj1());
                }
				if (itm.getContainer().getInt2() > 0) {
					view.setHeaderColor(itm.getContainer().getInt2());
				}
            }
			// setupView runs only when the item accepts this view class; otherwise the fragment is
			// asked to update.
			if (itm.isInstanceOf(pView.getClass())) {
				setupView(pPosition, pView, itm, itm.getContainer());
			} else {
				mIListFragment.update();
			}
			// Applied after setupView, so in multi-selection mode this background color overrides
			// one set there.
			updateBackground(pView, isSelected);
		}
	}

	@Override
	public int getItemCount() {
		return mData.getList().size();
	}

	public boolean canNotifyItem() {
		// Item notifications are allowed only while the list isn't scrolling and its measured
		// state has no flags set.
		return recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getMeasuredState() == 0;
	}

	public void onItemChanged(int pPosition) {
		// Skipped notifications are not queued; callers such as toggleSelection also call
		// notifyDataSetChanged.
		if (canNotifyItem()) {
			notifyItemChanged(pPosition);
		}
	}

	public AbstractSectionItemView getViewByPosition(int pIndex) {
		// Returns null for positions that aren't laid out; the cast assumes every child is an
		// AbstractSectionItemView.
		return (AbstractSectionItemView) getLayoutManager().findViewByPosition(pIndex);
	}

	public void notifyVisibleItems() {
		// Rebinds the inclusive range from the first to the last visible position.
		int first = getLayoutManager().findFirstVisibleItemPosition();
		int last = getLayoutManager().findLastVisibleItemPosition();
		for (int i = first; i <= last; i++) {
			notifyItemChanged(i);
		}
	}

	/**
	 * Hook that subclasses may override; here it has no effect.
	 */
	public void setLoadingNextContentDone() {
		// do nothing
	}

}
