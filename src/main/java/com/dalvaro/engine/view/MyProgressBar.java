/*
 * Composite row view, inflated from R.layout.progress_bar, with a SeekBar between two text labels.
 * It keeps an Integer PersistentData in step with the bar and reports each accepted change as a
 * CLICK event. init supplies the row, listener and item, and setProgress binds the data. The
 * change listener is attached only by reset, so changes made before reset are not handled.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.list.ListEventListener;

public class MyProgressBar extends AbstractSectionItemView {

    private final MyTextView mRightText;
    private final SeekBar mSeekbar;
    private final MyTextView mLeftText;
    private PersistentData<Integer> mProgress;
    private View mParentView;
    private AbstractSectionItem mItem;
    private ListEventListener mEventListener;
    /**
     * Lowest accepted progress. SeekBar itself goes down to 0, so the listener pushes lower values
     * back up to this one.
     */
    private int mMin;

    public MyProgressBar(final Context pContext) {
        this(pContext, null);
    }

    public MyProgressBar(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);

        final View view = LayoutInflater.from(pContext).inflate(R.layout.progress_bar, this);

        mRightText = (MyTextView) view.findViewById(R.id.seekbar_right_text);
        mSeekbar = (SeekBar) view.findViewById(R.id.seekbar);
        mLeftText = (MyTextView) view.findViewById(R.id.seekbar_left_text);
    }

    public void init(final View pParentView, final ListEventListener pEventListener, final AbstractSectionItem pItem) {
        mParentView = pParentView;
        mEventListener = pEventListener;
        mItem = pItem;
    }

    public void setProgress(final PersistentData<Integer> pProgress) {
        mProgress = pProgress;
        mSeekbar.setProgress(pProgress.getData());
    }

    /**
     * The progress is moved one step away and back around setMax, so the last setProgress call
     * differs from the value at that moment, which SeekBar needs before it notifies its listener.
     * For example, at progress 0 add is -1, so it goes to 1 and back to 0; at progress 5 it goes
     * to 4 and back to 5.
     */
    public void setMinMax(int pMin, final int pMax) {
        mMin = pMin;
        int add = -1;
        if (mSeekbar.getProgress() - 1 >= 0) {
            add = 1;
        }

        mSeekbar.setProgress(mSeekbar.getProgress() - add);
        mSeekbar.setMax(pMax);
        mSeekbar.setProgress(mSeekbar.getProgress() + add);
    }

    @Override
    public void reset() {
        mSeekbar.setOnSeekBarChangeListener(listener);
    }

    private final SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(final SeekBar pSeekBar, final int pProgress, final boolean pFromUser) {
            // Values below mMin are replaced by mMin. That setProgress fires this listener again,
            // and the second call stores and reports mMin. For example, with mMin 10, dragging to
            // 3 snaps to 10.
            if (pProgress < mMin) {
                pSeekBar.setProgress(mMin);
            } else {
                // The right label shows the raw progress value.
                MyProgressBar.this.mRightText.setText(String.valueOf(pProgress));

                if (mProgress != null) {
                    mProgress.setData(pProgress);
                }

                mEventListener.onActionPerformed(
                        mParentView,
                        mItem,
                        mItem.getContainer(),
                        new SectionItemEvent(mParentView, MyProgressBar.this.getId(), SectionItemEvent.TYPE.CLICK, mItem));
            }
        }
    };

    public void setRightText(final CharSequence pText) {
        mRightText.setText(pText);
    }

    public void setLeftText(final CharSequence pText) {
        mLeftText.setText(pText);
    }
}
