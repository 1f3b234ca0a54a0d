/*
 * An abstract RecyclerView list screen whose subclass must assign dataSource and mAdapter in
 * init(). onViewCreated finds the views, arranges the swipe-to-refresh or plain layout, and
 * attaches touch and scroll listeners. It then calls init(), styles the action bar, initializes
 * the data source, installs a grid layout manager and the adapter, and starts a first refresh when
 * refreshable. update() rebuilds the adapter list and swaps data on the UI thread while keeping
 * the scroll position, and animatedUpdate() applies item-level removals and inserts instead.
 * Scroll position, the endless-loading flags and the multi-selection action mode are shared across
 * lifecycle callbacks.
 */
package com.dalvaro.engine.fragment.list;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvaro.engine.AnimationManager;
import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.MyActionBarActivity;
import com.dalvaro.engine.R;
import com.dalvaro.engine.dialog.AbstractDialog;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.FloatingActionMenu;
import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.view.AbstractSectionItemView;
import com.dalvaro.engine.view.DefaultSectionItemView;
import com.dalvaro.engine.view.ImageHeaderItemView;
import com.dalvaro.engine.view.MyEditText;
import com.dalvaro.engine.view.MyGradientDrawable;
import com.dalvaro.engine.view.header.IListHeaderScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * MyListFragment provides the list view and scroller implementation, including loading of further content on scroll.
 */
public abstract class MyListFragment extends MyFragment implements ListEventListener, IListFragment, IRefreshableList {

	/**
	 * Argument key read by getTitle; without it the title is null.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_ACTIONBAR_COLOR_FOREGROUND = "colorForeground";

	protected ListAdapter mAdapter;

	protected RelativeLayout layer;
	protected RelativeLayout footerLayer;
	protected SwipeRefreshLayout swipeLayer;
	protected DefaultDataSource dataSource;

	protected MyActionBarActivity activity;
	protected Context context;

	protected boolean mFooterOverlay = false;
	protected RecyclerView mRecyclerView;
	/**
	 * These three counts are refreshed from the layout manager each time scrolling settles, then
	 * compared to decide whether to load more content.
	 */
	int mFirstVisibleItem;
	int mVisibleItemCount;
	int mTotalItemCount;

	private RecyclerView.LayoutManager mLayoutManager;

	/**
	 * Layout-manager state saved in onPause and before each adapter reset in updateOnUIthread, so
	 * the list reopens at the same scroll offset.
	 */
	private Parcelable mScrollPos;

	/**
	 * Delay before the swipe indicator appears in onStartRefreshing. Subclasses may change it.
	 */
	protected int mDelayMillisLoadingIndicator = 400;
	private int previousTotal = 0;
	/**
	 * Starts true, so no load is requested until the item count first grows past previousTotal.
	 * onStopRefreshing also clears it.
	 */
	private boolean mLoading = true;
	/**
	 * Number of items left below the visible ones at which the next page is requested.
	 */
	private int visibleThreshold = 5;

	/**
	 * Must assign dataSource and mAdapter, because onViewCreated and notifyDataChanged call
	 * dataSource.init() right after this and install mAdapter.
	 */
	public abstract void init();

	/**
	 * Inflates the same layout with no parent and runs initView, so the list can be embedded in a
	 * dialog instead of a fragment container.
	 */
	public View onCreateViewForDialog() {
		LayoutInflater inflater = getActionBarActivity().getLayoutInflater();
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.gridlist_fragment, null, false);
		initView(rootView);
		return rootView;
	}

	@Override
	protected ViewGroup createView(LayoutInflater pInflater, ViewGroup pContainer) {
		return (ViewGroup) pInflater.inflate(R.layout.gridlist_fragment, pContainer, false);
	}

	@Override
	public void onAttach(Activity pActivity) {
		super.onAttach(pActivity);
		// The cast requires the host activity to be a MyActionBarActivity. getContext later casts
		// the stored context to EngineContext.
		activity = (MyActionBarActivity) pActivity;
		context = activity.getContext();
	}

	@Override
	public MyActionBarActivity getActionBarActivity() {
		return activity;
	}

	@Override
	public EngineContext getContext() {
		return (EngineContext) context;
	}

	@Override
	public String getTitle() {
		return getArguments() != null && getArguments().containsKey(KEY_TITLE) ? getArguments().getString(KEY_TITLE) : null;
	}

	@Override
	public void onViewCreated(ViewGroup pRootView) {
		layer = (RelativeLayout) pRootView.findViewById(R.id.layer);
		mRecyclerView = (RecyclerView) pRootView.findViewById(R.id.list);
		swipeLayer = (SwipeRefreshLayout) pRootView.findViewById(R.id.swipe_layer);
		floationActionMenu = (FloatingActionMenu) pRootView.findViewById(R.id.floating_action_menu);

		footerLayer = createFooter();

		if (floationActionMenu != null) {
			// The floating menu is pinned to the bottom and kept hidden until something else shows
			// it.
			RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) floationActionMenu.getLayoutParams();
			menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			floationActionMenu.setLayoutParams(menuParams);
			floationActionMenu.setVisibility(View.GONE);
		}

		showFooter();

		if (getArguments() != null) {
			// A refreshable list keeps the RecyclerView inside the swipe layer and routes a user
			// pull to onRefreshList(true).
			if (isRefreshable) {
				swipeLayer.setRefreshing(false);
				swipeLayer.setColorSchemeColors(context.getResources().getColor(android.R.color.white),
						context.getResources().getColor(android.R.color.darker_gray),
						context.getResources().getColor(R.color.skin_color),
						context.getResources().getColor(R.color.skin_color));
				swipeLayer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						onRefreshList(true);
					}
				});
			} else if (swipeLayer != null) {
				// A non-refreshable list moves the RecyclerView out of the swipe layer into the
				// root at index 1 and drops the swipe layer. Unless the footer overlays the list,
				// the list is placed above the footer.
				swipeLayer.removeView(mRecyclerView);
				if (!mFooterOverlay && footerLayer != null) {
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					lp.addRule(RelativeLayout.ABOVE, footerLayer.getId());
					mRecyclerView.setLayoutParams(lp);
				}
				pRootView.addView(mRecyclerView, 1);
				pRootView.removeView(swipeLayer);

				// Removing and re-adding the menu makes it the root's last child, so it draws
				// above the list.
				pRootView.removeView(floationActionMenu);
				pRootView.addView(floationActionMenu);

			}
		}

		mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
			private double lastY = 0;

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					lastY = motionEvent.getY();
				}
				if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					// lastY minus the current Y is positive while the finger moves up. lastY
					// starts where the finger touched down.
					onScroll((int) motionEvent.getX(), (int) (lastY - motionEvent.getY()),
							determineActionBarTransparency() < getMaximumActionBarTransparency());
					lastY = motionEvent.getY();
				}

				return false; // does not consume events
			}
		});

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Load checks run only once scrolling settles, not on every frame.
				if (newState != RecyclerView.SCROLL_STATE_IDLE)
					return;

				if (hasLoadNextContext()) {
					mVisibleItemCount = mRecyclerView.getChildCount();
					mTotalItemCount = mLayoutManager.getItemCount();
					// This cast requires createLayoutManager to return a GridLayoutManager
					// whenever hasLoadNextContext is true.
					mFirstVisibleItem = ((GridLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

					if (mLoading) {
						if (mTotalItemCount > previousTotal) {
							mLoading = false;
							previousTotal = mTotalItemCount;
						}
					}

					// Example with visibleThreshold 5: for 40 items with 10 visible from position
					// 26, 40 − 10 = 30 ≤ 26 + 5 = 31, so the next page is requested. mLoading then
					// blocks further requests until the count grows or refreshing stops.
					if (!mLoading && (mTotalItemCount - mVisibleItemCount) <= (mFirstVisibleItem + visibleThreshold)) {
						// Load more
						mLoading = true;
						onLoadNextContent();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Transparency is recomputed on scroll only when a minimum transparency is set or
				// the first item's container is a poster.
				if (getMinimumActionBarTransparency() > 0
						|| (dataSource != null && !dataSource.getList().isEmpty()
								&& dataSource.getList().get(0).getContainer() != null
								&& dataSource.getList().get(0).getContainer().isPoster())) {
					setActionBarTransparency();
				}
			}
		});

		init();

		if (overridesActionBar()) {
			getActionBarActivity().setActionBarBackground(createActionBarDrawable(), getActionBarTextColor(),
					getActionBarInitialTransparency());
			getActionBarActivity().updateActionBarTitle(this);
		}

		// super.onViewCreated runs after init() and the action-bar setup, but before
		// dataSource.init() and before the layout manager exists.
		super.onViewCreated(pRootView);

		dataSource.init();
		// The layout manager is created after dataSource.init() because it reads the column count
		// from the data source.
		mLayoutManager = createLayoutManager(getActionBarActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new MyItemAnimator(this));

		mRecyclerView.setAdapter(mAdapter);
		if (isRefreshable) {
			// The initial load is a refresh that the user did not trigger.
			onRefreshList(false);
		}

	}

	/**
	 * Returns null by default. A subclass that returns a footer gets it animated in by showFooter,
	 * and the list is positioned above it.
	 */
	public RelativeLayout createFooter() {
		return null;
	}

	@Override
	public int getMinimumActionBarTransparency() {
		return 0;
	}

	@Override
	public int getMaximumActionBarTransparency() {
		return 255;
	}

	@Override
	public boolean overridesActionBar() {
		return true;
	}

	public boolean overridesActionBarTransparency() {
		return true;
	}

	@Override
	public Drawable createActionBarDrawable() {
		return MyGradientDrawable.createActionBarGradientWithIds(getContext(), R.color.ll_gradient_start, R.color.ll_gradient_end);
	}

	@Override
	public int getActionBarTextColor() {
		return getContext().getResources().getColor(android.R.color.black);
	}

	private ActionMode.Callback mMultiSelectionActionModeCallback;
	protected ActionMode multiSelectionActionMode;

	public void startActionMode(ActionMode.Callback pActionModeCallback) {
		mMultiSelectionActionModeCallback = pActionModeCallback;
		// The callback is kept so that onStart can reopen the action mode. update() then redraws
		// the list for selection mode.
		multiSelectionActionMode = getActionBarActivity().startSupportActionMode(pActionModeCallback);
		update();
	}

	public boolean isMultiSelectionMode() {
		return multiSelectionActionMode != null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void update() {
		// The list rebuild runs on the UI thread. The title update and the stop of the refresh
		// indicator are then requested from the calling thread.
		getActionBarActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateOnUIthread();
			}
		});

		getActionBarActivity().updateActionBarTitle(this);
		onStopRefreshing();
	}

	public void updateOnUIthread() {
		// setAdapter below resets the scroll position, so it is captured first and restored after
		// the adapter is set again.
		mScrollPos = mLayoutManager.onSaveInstanceState();
		mAdapter.generateList();

		dataSource.swapData();

		// When the first item is an image header, the bar starts at its minimum transparency so
		// the header shows through.
		if (!dataSource.getList().isEmpty() && dataSource.getList().get(0).isInstanceOf(ImageHeaderItemView.class)) {
			getActionBarActivity().setActionBarTransparency(getMinimumActionBarTransparency());
		}

		mRecyclerView.setAdapter(mAdapter);
		if (mScrollPos != null) {
			mLayoutManager.onRestoreInstanceState(mScrollPos);
		}

		// Outside a dialog, and only for a non-empty list, the bar transparency follows the
		// current scroll.
		if (getArguments() != null && !getArguments().containsKey(KEY_WRAPPED_IN_DIALOG)
				&& !dataSource.getList().isEmpty()) {
			setActionBarTransparency();
		}

		if (getArguments() != null && getArguments().containsKey(KEY_WRAPPED_IN_DIALOG)) {
			// Delayed so item views have a height when they are measured. A null class with
			// subtype TYPE_NONE matches every item, and only items with a bound view add to the sum.
			mRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The summed heights of all bound item views become the list height inside the
					// dialog.
					List<AbstractSectionItemView> views = getViewsAndItemsByType(null, AbstractSectionItem.TYPE_NONE);
					int height = 0;
					for (AbstractSectionItemView v : views) {
						height += v.getHeight();
					}
					prepareDialogHeight(height);
				}
			}, 10l);
		}
	}

	private void prepareDialogHeight(int pHeight) {
		// The same layout params instance is given to the swipe layer and the list, so both get
		// this height and stay above the footer.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pHeight);
		if (footerLayer != null) {
			lp.addRule(RelativeLayout.ABOVE, footerLayer.getId());
		}
		swipeLayer.setLayoutParams(lp);
		mRecyclerView.setLayoutParams(lp);
	}

	public int determineActionBarTransparency() {
		int transparency;

		// Only a first item whose container is a poster drives the transparency from scrolling.
		// Otherwise an overlay bar gets the minimum and a normal bar the maximum.
		if (dataSource != null && !dataSource.getList().isEmpty() && dataSource.getList().get(0).getContainer() != null
				&& dataSource.getList().get(0).getContainer().isPoster()) {
			AbstractSectionItemView view = getViewAndItemByPosition(0);
			if (view != null && view.getSectionItem().getContainer().isPoster()) {

				final int headerHeight = view.getHeight();

				/* Calculate the distance the user has scrolled */
				if (mLayoutManager instanceof LinearLayoutManager) {

					int firstVisiblePosition = ((LinearLayoutManager) mLayoutManager).findFirstVisibleItemPosition();

					int top = view.getTop();
					// Example: header height 600, first visible position 0 and top −150 give a
					// scroll of 150 and a ratio of 0.25. With the default maximum of 255 that
					// yields 63. With an initial overlay transparency of 255 the value is inverted
					// to 192.
					int headerScrollPosition = -top + (view.getHeight() * (firstVisiblePosition));
					/* Change the alpha of the ActionBar depending on the distance the user has scrolled */
					float ratio = (float) Math.min(Math.max(headerScrollPosition, 0), headerHeight) / headerHeight;
					transparency = (int) (getMaximumActionBarTransparency() * ratio);
					if (getInitialActionBarOverlayTransparency() > 0) {
						transparency = getInitialActionBarOverlayTransparency() - transparency;
					}
					if (view instanceof IListHeaderScrollListener) {
						((IListHeaderScrollListener) view).onScroll(headerScrollPosition, headerHeight, ratio, transparency);
					}

					// The header layer moves down by half the scrolled distance, so it scrolls at
					// half speed.
					view.getLayer().setTranslationY(headerScrollPosition / 2.0f);
				} else {
					// Without a LinearLayoutManager the scroll distance is not computed and the
					// bar is fully opaque.
					transparency = getMaximumActionBarTransparency();
				}

			} else {
				transparency = getMaximumActionBarTransparency();
			}
		} else if (getActionBarActivity().isActionBarOverlay()) {
			transparency = getMinimumActionBarTransparency();
		} else {
			transparency = getMaximumActionBarTransparency();
		}
		return transparency;
	}

	private void setActionBarTransparency() {
		// Posting 10 ms later lets layout finish, so the header's height and top are current when
		// measured.
		if (overridesActionBarTransparency())
			mRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					getActionBarActivity().setActionBarTransparency(determineActionBarTransparency());
				}
			}, 10l);
	}

	public void notifyDataChanged() {
		// Rebuilds from scratch: the subclass repopulates, the data source reinitializes, and the
		// list redraws.
		init();
		dataSource.init();
		update();
	}

	@Override
	public DefaultDataSource getDataSource() {
		return dataSource;
	}

	public void onRefreshList(boolean pFromUser) {
	}

	@Override
	public void onStartRefreshing() {
		if (swipeLayer != null && isRefreshable) {
			// The indicator is shown only after mDelayMillisLoadingIndicator milliseconds, posted
			// to the main looper so it is safe from any thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					swipeLayer.setRefreshing(true);
				}
			}, mDelayMillisLoadingIndicator);
		}
	}

	@Override
	public void onStopRefreshing() {
		onStopRefreshing(false);
	}

	public void onStopRefreshing(boolean pKeepIndicatorVisible) {
		// The indicator is hidden 400 ms later unless the caller asks to keep it. The loading flag
		// is cleared in every case, which re-enables next-page requests.
		if (swipeLayer != null && isRefreshable && !pKeepIndicatorVisible) {

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {

					swipeLayer.setRefreshing(false);
				}
			}, 400);
		}
		mLoading = false;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Skipped when the view was never created, because mLayoutManager is assigned in
		// onViewCreated.
		if (mRecyclerView != null) {
			mScrollPos = mLayoutManager.onSaveInstanceState();
		}
	}

	@Override
	public ListEventListener getListEventListener() {
		return this;
	}

	@Override
	public RecyclerView getGridList() {
		return mRecyclerView;
	}

	public AbstractSectionItemView getViewAndItemByPosition(final int pPosition) {
		return getViewAndItemByPosition(pPosition, false);
	}

	public AbstractSectionItemView getViewAndItemByPosition(final int pPosition, boolean pScrollTo) {
		// Scrolling is asynchronous, so a view that was off screen usually still returns null on
		// this call.
		if (pScrollTo && mAdapter.getViewByPosition(pPosition) == null) {
			scrollTo(pPosition);
		}
		// Positions at or past the list size return null, which covers the list-size result from
		// getPositionByType when nothing matches.
		return dataSource.getList().size() > pPosition ? mAdapter.getViewByPosition(pPosition) : null;
	}

	public AbstractSectionItemView getViewAndItemByType(Class<? extends AbstractSectionItemView> pClass, int pSubType, boolean pScrollTo) {
		return getViewAndItemByType(pClass, pSubType, null, pScrollTo);
	}

	public AbstractSectionItemView getViewAndItemByType(Class<? extends AbstractSectionItemView> pClass, int pSubType, ListSectionItem pItem,
			boolean pScrollTo) {
		return getViewAndItemByPosition(getPositionByType(pClass, pSubType, pItem), pScrollTo);
	}

	public AbstractSectionItemView getViewAndItemByType(Class<? extends AbstractSectionItemView> pClass, int pSubType) {
		return getViewAndItemByType(pClass, pSubType, false);
	}

	public int getPositionByType(Class<? extends AbstractSectionItemView> pClass, int pSubType) {
		return getPositionByType(pClass, pSubType, null);
	}

	/**
	 * TYPE_NONE as subtype matches any subtype. If nothing matches, the list size is returned,
	 * for which getViewAndItemByPosition yields null.
	 */
	public int getPositionByType(Class<? extends AbstractSectionItemView> pClass, int pSubType, ListSectionItem pItem) {
		int idx = 0;
		for (AbstractSectionItem itm : dataSource.getList()) {
			if (itm.isInstanceOf(pClass) && (itm.getSubType() == pSubType || pSubType == AbstractSectionItem.TYPE_NONE)) {
				if (pItem == null || pItem.equals(itm)) {
					break;
				}
			}
			idx++;
		}

		return idx;
	}

	public List<AbstractSectionItemView> getViewsAndItemsByType(Class<? extends AbstractSectionItemView> pClass, int pSubType) {
		List<AbstractSectionItemView> views = new ArrayList<AbstractSectionItemView>();
		int idx = 0;
		for (AbstractSectionItem itm : dataSource.getList()) {
			// Here a null class matches every item, unlike getPositionByType, and items whose view
			// is not currently bound are skipped.
			if ((pClass == null || itm.isInstanceOf(pClass)) && (itm.getSubType() == pSubType || pSubType == AbstractSectionItem.TYPE_NONE)) {
				if (mAdapter.getViewByPosition(idx) != null) {
					views.add(mAdapter.getViewByPosition(idx));
				}
			}
			idx++;
		}
		return views;
	}

	public void scrollTo(int pPosition) {
		mRecyclerView.smoothScrollToPosition(pPosition);
	}

	public void showFooter() {
		if (footerLayer != null) {
			AnimationManager.animateShow(getContext(), footerLayer, R.anim.fade_bottom_to_top_in);
		}
	}

	public void setItemError(Class<? extends AbstractSectionItemView> pClass, int pSubType) {
		AbstractSectionItemView view = getViewAndItemByType(pClass, pSubType);
		if (view != null) {
			view.startShakeAnimation();
		}
	}

	public void showChangesDialog(DialogInterface.OnClickListener pPositiveListener, DialogInterface.OnClickListener pNegativeListener) {
		AbstractDialog.showDialog(getActionBarActivity(), null, getString(R.string.ignore_changes), pPositiveListener, pNegativeListener);
	}

	@Override
	public void onStart() {
		// Reopens the action mode with the stored callback while the field is still set.
		if (multiSelectionActionMode != null) {
			startActionMode(mMultiSelectionActionModeCallback);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		if (multiSelectionActionMode != null) {
			// Finishing the mode is expected to reach onFinishActionMode, which clears the field
			// and the selection.
			multiSelectionActionMode.finish();
		}
	}

	public void onFinishActionMode() {
		multiSelectionActionMode = null;
		mAdapter.clearSelectedItems();
		update();
	}

	public void setActionModeTitle(String pTitle) {
		if (multiSelectionActionMode != null) {
			multiSelectionActionMode.setTitle(pTitle);
		}
	}

	public void onConfirmMultiSelection() {
	}

	public int getMultiSelectionTitleId() {
		return R.string.selected_entries;
	}

	@Override
	public MyListFragment getFragment() {
		return this;
	}

	public boolean isMultiSelectionEnabled() {
		return multiSelectionEnabled;
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public RecyclerView.LayoutManager createLayoutManager(Activity pActivity) {
		// The span lookup gives each item its own column span. Out-of-range positions take one
		// column. Example: with 2 columns, an item of span 2 fills a whole row.
		GridLayoutManager layoutManager = new GridLayoutManager(pActivity, dataSource.getColumns());
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

			@Override
			public int getSpanSize(int pPosition) {
				return pPosition >= 0 && dataSource.getList().size() > pPosition ? dataSource.getList().get(pPosition).getColumnSpan() : 1;
			}
		});
		return layoutManager;
	}

	protected void animatedUpdate() {
		// Removals are applied before additions, each with its own notify call, so the item
		// animator animates every change instead of redrawing the whole list.
		mAdapter.generateList();
		removeItems(dataSource.determineRemovedItems());
		addItems(dataSource.determineAddedItems());

		// After 100 ms the visible items are rebound, giving the insert and remove animations time
		// to start.
		mRecyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyVisibleItems();
			}
		}, 100);

		getActionBarActivity().updateActionBarTitle(this);
		// Tells the adapter that the paged load has finished.
		mAdapter.setLoadingNextContentDone();
	}

	private void removeItems(List<Integer> pPositions) {
		for (int pos : pPositions) {
			dataSource.remove(pos);
			mAdapter.notifyItemRemoved(pos);
		}
	}

	private void addItems(List<Pair<Integer, AbstractSectionItem>> pItems) {
		for (Pair<Integer, AbstractSectionItem> pair : pItems) {
			dataSource.add(pair.first, pair.second);
			mAdapter.notifyItemInserted(pair.first);
		}
	}

	@Override
	public void onFloatingAction1Clicked() {
	}

	@Override
	public void onFloatingAction2Clicked() {
	}

	@Override
	public void onFloatingAction3Clicked() {
	}

	/**
	 * Returns false by default, which turns off next-page loading in the scroll listener.
	 */
	public boolean hasLoadNextContext() {
		return false;
	}

	@Override
	public void onLoadNextContent() {
		Log.d("MyListFragment", "onLoadNextContent called");
	}

	public void onScroll(int pDifferenceX, int pDifferenceY, boolean pIsHeaderPosterVisible) {

	}

	public boolean isInitialized() {
		// True once init() has assigned both the data source and the adapter.
		return dataSource != null && mAdapter != null;
	}

	@Override
	public void onActionPerformed(final View pView, final AbstractSectionItem pItem, SectionItemContainer pContainer, final SectionItemEvent pEvent) {
		// Only clicks and focus events on a MyEditText subview are handled. Other events are
		// ignored here.
		if ((pView.findViewById(pEvent.getSubViewId()) instanceof MyEditText)
				&& (SectionItemEvent.TYPE.CLICK.equals(pEvent.getType()) || SectionItemEvent.TYPE.FOCUSED.equals(pEvent.getType()))) {
			final boolean focused = !SectionItemEvent.TYPE.NOT_FOCUSED.equals(pEvent.getType());

			// After 500 ms the list scrolls to the item, and a click focuses the field again in
			// case scrolling rebound the view.
			mRecyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollTo(dataSource.getList().indexOf(pItem));
					if (SectionItemEvent.TYPE.CLICK.equals(pEvent.getType())) {
						((DefaultSectionItemView) pView).focus((MyEditText) pView.findViewById(pEvent.getSubViewId()), true);
					}
				}
			}, 500);

			if (SectionItemEvent.TYPE.CLICK.equals(pEvent.getType())) {
				((DefaultSectionItemView) pView).focus((MyEditText) pView.findViewById(pEvent.getSubViewId()), focused);
			}
		}
	}

}
