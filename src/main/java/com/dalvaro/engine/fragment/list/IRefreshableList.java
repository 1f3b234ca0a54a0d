/*
 * Callbacks a list receives when a refresh begins and when it ends.
 */
package com.dalvaro.engine.fragment.list;

public interface IRefreshableList {

  void onStartRefreshing();

  void onStopRefreshing();

}
