/*
 * RecyclerView holder that keeps its item view typed as AbstractSectionItemView, so binding code
 * can reach it through getView() without a cast.
 */
package com.dalvaro.engine.fragment.list;

import android.support.v7.widget.RecyclerView;

import com.dalvaro.engine.view.AbstractSectionItemView;

public class MyViewHolder extends RecyclerView.ViewHolder {

    private AbstractSectionItemView mView;

    public MyViewHolder(AbstractSectionItemView itemView) {
        super(itemView);
        mView = itemView;
    }

    public AbstractSectionItemView getView() {
        return mView;
    }
}
