/*
 * A thin separator row whose line can be hidden, given a custom thickness and placed with
 * horizontal margins. showSeparator applies a chosen SeparatorType, and reset() returns the row to
 * a hidden, centred line of the default height. Fresh layout params are built on each call, so
 * alignment rules from an earlier call don't carry over.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvaro.engine.R;

public class DefaultSeparator extends AbstractSectionItemView {

    public enum SeparatorType {
        BASE_HORIZONTAL_MARGIN, NO_HORIZONTAL_MARGIN, RIGHT,  GONE
    }
    private final MyTextView mSeparator;
    private final View mView;

    public DefaultSeparator(Context context) {
        super(context);
        // With this as root, inflate returns this view, so mView is the row itself and
        // setGlobalHeight sizes the whole row.
        this.mView = LayoutInflater.from(context).inflate(R.layout.separator_section_item, this);
        this.mSeparator = (MyTextView) mView.findViewById(R.id.separator);
        setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.separator_line_height));
    }

    public void showSeparator(SeparatorType pSeparatorType, int pFullHeight, int pSeparatorHeight, int pHorizontalMargin) {
        // A full height of 0 or less keeps the row's current height.
        if (pFullHeight > 0) {
            setGlobalHeight(pFullHeight);
        }

        LayoutParams separatorLP = null;

        // A thickness of 0 or less falls back to the default line height.
        if (pSeparatorHeight > 0) {
            separatorLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,pSeparatorHeight);
        } else {
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.separator_line_height));
            separatorLP= lp;
        }

        switch (pSeparatorType) {
            case GONE:
                mSeparator.setVisibility(GONE);
                break;
            // RIGHT passes the margin on the left only, so setMargins aligns the line to the right
            // edge; with a margin of 0 both sides are equal and the line is centred instead.
            case RIGHT:
                mSeparator.setVisibility(View.VISIBLE);
                setMargins(separatorLP,pHorizontalMargin, 0);
                break;
            case NO_HORIZONTAL_MARGIN:
                mSeparator.setVisibility(View.VISIBLE);
                setMargins(separatorLP,0, 0);
                break;
            default:
                mSeparator.setVisibility(View.VISIBLE);
                setMargins(separatorLP, pHorizontalMargin, pHorizontalMargin);
                break;
        }
    }

    private void setGlobalHeight(int pHeight) {
        // TODO only works inside a RecyclerView
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pHeight);
        mView.setLayoutParams(params);
    }

    private void setMargins(LayoutParams pLayoutParams, int pLeft, int pRight) {
        pLayoutParams.leftMargin = pLeft;
        pLayoutParams.rightMargin = pRight;
        // Equal margins centre the line; otherwise the side with no margin gets the parent-edge
        // alignment, and unequal non-zero margins get no rule.
        if (pLeft == pRight) {
            pLayoutParams.addRule(CENTER_HORIZONTAL);
        } else if (pLeft == 0){
            pLayoutParams.addRule(ALIGN_PARENT_LEFT);
        }else if (pRight == 0) {
            pLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        }
        mSeparator.setLayoutParams(pLayoutParams);
    }

    @Override
    public void reset() {
        mSeparator.setVisibility(GONE);
        int lineHeight = getContext().getResources().getDimensionPixelSize(R.dimen.separator_line_height);
        LayoutParams lp =  new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,lineHeight);
        setMargins(lp, 0, 0);
        setGlobalHeight(lineHeight);
    }
}
