package com.dalvaro.engine.fragment;

import com.dalvaro.engine.EngineContext;
import com.dalvaro.engine.MyActionBarActivity;

/**
 * Contract for engine fragments; MyFragment gives an opaque (255) maximum and a zero minimum
 * transparency, and empty floating action handlers.
 */
public interface IFragment {
    EngineContext getContext();

    MyActionBarActivity getActionBarActivity();

    int getMaximumActionBarTransparency();

    int getMinimumActionBarTransparency();

    void update();

    void onFloatingAction1Clicked();

    void onFloatingAction2Clicked();

    void onFloatingAction3Clicked();
}
