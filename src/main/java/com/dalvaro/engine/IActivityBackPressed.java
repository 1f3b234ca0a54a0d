/*
 * Declares one callback, onBackPressed, with no arguments or result.
 */
package com.dalvaro.engine;

public interface IActivityBackPressed {
    void onBackPressed();
}
