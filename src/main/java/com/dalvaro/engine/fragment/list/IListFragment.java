/*
 * The contract for a list fragment. It exposes the fragment itself, its data source, the
 * RecyclerView, its event listener and its child fragment manager, plus refresh start and stop
 * callbacks.
 */
package com.dalvaro.engine.fragment.list;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;

import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.IFragment;

public interface IListFragment extends IFragment {

  MyListFragment getFragment();
  DefaultDataSource getDataSource();
  RecyclerView getGridList();
  ListEventListener getListEventListener();
  /**
   * Same pair of methods as IRefreshableList, declared here without extending it.
   */
  void onStartRefreshing();
  void onStopRefreshing();
  FragmentManager getChildFragmentManager();
}
