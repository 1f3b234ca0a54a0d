/*
 * An item animator for the list fragment's RecyclerView that behaves exactly like
 * DefaultItemAnimator, since each override passes its arguments to the superclass and returns its
 * result unchanged.
 */
package com.dalvaro.engine.fragment.list;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

public class MyItemAnimator extends DefaultItemAnimator {

	/**
	 * Set once by the constructor. onViewCreated passes in the fragment whose RecyclerView gets
	 * this animator.
	 */
	private final MyListFragment mFragment;

	public MyItemAnimator(MyListFragment pFragment) {
		mFragment = pFragment;
	}

	@Override
	public void runPendingAnimations() {
		super.runPendingAnimations();
	}

	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder) {
		// The superclass result tells RecyclerView whether runPendingAnimations must be called to
		// start the queued removal.
		return super.animateRemove(holder);
	}

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder) {
		return super.animateAdd(holder);

	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
		return super.animateMove(holder, fromX, fromY, toX, toY);
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft,
			int toTop) {
		return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
	}

	@Override
	public void endAnimation(RecyclerView.ViewHolder item) {
		super.endAnimation(item);
	}

	@Override
	public void endAnimations() {
		super.endAnimations();
	}

	@Override
	public boolean isRunning() {
		return super.isRunning();
	}

}
