/*
 * Runs a NetworkTask through AsyncTask, calling its onPreExecute and onPostExecute on the main
 * thread and doInnerNetwork on a background thread.
 */
package com.dalvaro.engine.network;

import android.os.AsyncTask;

public class AsyncNetworkTask extends AsyncTask<Void, Void, Void> {

  private final NetworkTask task;

  public AsyncNetworkTask(final NetworkTask task) {
    this.task = task;
  }

  @Override
  protected void onPreExecute() {
    task.onPreExecute();
  }

  @Override
  protected Void doInBackground(final Void... params) {
    task.doInnerNetwork();
    return null;
  }

  @Override
  protected void onPostExecute(final Void nothing) {
    task.onPostExecute();
  }

}
