/*
 * ViewPager whose programmatic scroll duration can be set: the constructor swaps ViewPager's
 * private mScroller field, through reflection, for a FixedSpeedScroller, and setAnimationSpeed
 * passes the duration to it.
 */
package com.dalvaro.engine.fragment.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class MyViewPager extends ViewPager {
    
	public MyViewPager(Context context){
        this(context, null);
    }
    
    private FixedSpeedScroller mScroller;

    public MyViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        // If the field cannot be found or set, the exception is ignored and the pager keeps its
        // own scroller.
        try{
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            mScroller = new FixedSpeedScroller(getContext());
            scrollerField.set(this, mScroller);

        }catch(NoSuchFieldException e){
        }
        catch(IllegalArgumentException e){
        } 
        catch(IllegalAccessException e){
        }
    }

    public void setAnimationSpeed(int pDuration) {
    	mScroller.setFixedDuration(pDuration);
    }
}
