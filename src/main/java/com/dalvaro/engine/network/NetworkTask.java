/*
 * Runs a NetworkTask through an AsyncNetworkTask, wrapping it in a task that drives a refresh
 * listener and a progress dialog around the work. The wrapper's onPreExecute starts the listener
 * and dialog and then calls the task's onPreExecute. Its doInnerNetwork runs the task's doNetwork
 * and keeps any exception. Its onPostExecute closes the UI and then calls either the task's
 * onPostExecute or its onErrorOccured. A one-count latch, registered with the activity's context,
 * is released when the work ends.
 */
package com.dalvaro.engine.network;

import android.app.Dialog;
import android.os.AsyncTask;

import com.dalvaro.engine.dialog.AbstractDialog;
import com.dalvaro.engine.dialog.DialogContainer;
import com.dalvaro.engine.fragment.list.IRefreshableList;
import com.dalvaro.engine.util.SystemUtil;

import java.util.concurrent.CountDownLatch;

public abstract class NetworkTask 
{
    public abstract void doNetwork() throws NetworkException;
    
    
    public void onPreExecute(){}
    
    public void doInnerNetwork(){}
    
    public void onPostExecute() {}

    /**
     * By default a NetworkException goes to the activity's throwException, and the stack trace of
     * every exception is printed.
     */
    public void onErrorOccured(Exception e, IActivity pActivity)
    {
        if (e instanceof NetworkException)
        {
            pActivity.throwException((NetworkException) e);
        }
        e.printStackTrace();
    }

    public static AsyncTask runNetworkTask(final IActivity pActivity, final IRefreshableList pRefreshListener,final NetworkTask task, final DialogContainer pDialogContainer) 
    {
        AsyncNetworkTask asyncNetworkTask = new AsyncNetworkTask(new NetworkTask() 
        {
            private Exception mException;

            // The count is one, so the second countDown in onPostExecute after doInnerNetwork has
            // already released it changes nothing.
            private final CountDownLatch mSignal = new CountDownLatch(1);

            Dialog dia;
            
            @Override
            public void doNetwork() 
            {
                // the wrapped task runs in doInnerNetwork
            }
            @Override
            public void onPreExecute() 
            {
                mException = null;
                pActivity.getActionBarActivity().getContext().registerSignal(mSignal);
                if(pRefreshListener!=null)
                {
                	pRefreshListener.onStartRefreshing();
                }

                if(pDialogContainer!=null)
                {
	                // Create progressDialog
	                if(pDialogContainer.isFullscreenProgress())
	                {
	                	dia = AbstractDialog.showFullScreenProgressDialog(pActivity.getActionBarActivity(), pDialogContainer);
	                }
	                else
	                {
		                if(pDialogContainer.isIndeterminate())
		                {
		                	dia = AbstractDialog.showIndeterminateProgressDialog(pActivity.getActionBarActivity(), pDialogContainer);
		                }
		                else
		                {
		                	dia = AbstractDialog.showProgressDialog(pActivity.getActionBarActivity(), pDialogContainer);
		                }	
	                }
	                dia.setOwnerActivity(pActivity.getActionBarActivity());
	                
	                if(!pActivity.getActionBarActivity().isFinishing())dia.show();
                }

                task.onPreExecute();
            }

            @Override
            public void doInnerNetwork() 
            {
                try 
                {

                    task.doNetwork();
                } 
                catch (Exception e) 
                {
                    mException = e;
					if(pRefreshListener!=null)
					{
						pRefreshListener.onStopRefreshing();
					}
                } 
                finally 
                {
                    mSignal.countDown();
                }

            }

            @Override
            public void onPostExecute() 
            {
				if(pRefreshListener!=null)
				{
					pRefreshListener.onStopRefreshing();
				}

                if(pDialogContainer!=null)
                {
                	pDialogContainer.getDialog().dismiss();
                }
                // Neither the success nor the error callback runs once the activity is gone or
                // finishing, though the listener and dialog are still closed.
                if (pActivity.getActionBarActivity() != null && !pActivity.getActionBarActivity().isFinishing())
                {
                    if (mException==null)
                    {
                        task.onPostExecute();
                    }
                    else
                    {
                    	mException.printStackTrace();
                    	task. onErrorOccured(mException, pActivity);
                    }
                }
                mSignal.countDown();
            }
        });
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // lets several network tasks run in parallel.
        return SystemUtil.IS_MIN_HONEYCOMB ? asyncNetworkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null) : asyncNetworkTask.execute((Void)null);
    }

}
