package com.dalvaro.engine.view;

/**
 * Animation listener
 */
public interface IAnimationListener {

    /**
     * This method is called on end of animation
     */
    void onAnimationEnd();
}
