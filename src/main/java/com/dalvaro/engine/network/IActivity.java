/*
 * Activity callbacks: refresh, expose its MyActionBarActivity, and receive a NetworkException.
 */
package com.dalvaro.engine.network;

import com.dalvaro.engine.MyActionBarActivity;

public interface IActivity {
    public void update();

    public MyActionBarActivity getActionBarActivity();

    public void throwException(NetworkException pException);

}
