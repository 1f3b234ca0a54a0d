/*
 * Text field that edits a String PersistentData for a list item and reports focus, click, text
 * changes and editor actions to a ListEventListener as SectionItemEvents. The constructor wires
 * the focus and click listeners and the background. reset restyles the field, hides it and
 * installs the editor action handler for the given row. setTextValue binds the item, data and
 * listener and loads the stored text, after which typing flows through the TextWatcher into the
 * data and out as TEXT_CHANGED events.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.list.ListEventListener;

public class MyEditText extends EditText {

    private PersistentData<String> mData;
    private ListEventListener mEventListener;
    private AbstractSectionItem mItem;
    private View mParentView;

    public MyEditText(final Context pContext) {
        this(pContext, null);
    }

    public MyEditText(final Context pContext, final AttributeSet pAttrs) {
        super(pContext, pAttrs);

        // Horizontal padding is cleared while the top and bottom padding already set are kept.
        setPadding(0, getPaddingTop(), 0, getPaddingBottom());

        this.setOnFocusChangeListener(mOnFocusChangeListener);
        this.setOnClickListener(mOnClickListener);

        this.setBackgroundResource(R.drawable.edit_text_background);
        this.setMinimumHeight(pContext.getResources().getDimensionPixelSize(R.dimen.edit_text_min_height));
    }

    public void setMaxChars(final int pLength) {
        // Replaces any filters already set with a single length limit. For example,
        // setMaxChars(10) stops input at ten characters.
        final InputFilter[] fArray = new InputFilter[]{new InputFilter.LengthFilter(pLength)};
        this.setFilters(fArray);
    }

    public void reset(final AbstractSectionItemView pParentView) {
        this.clearFocus();

        this.setTextAppearance(this.getContext(), R.style.MyEditText);

        this.setImeOptions(EditorInfo.IME_ACTION_GO);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // After reset the field stays GONE until a caller changes its visibility.
        this.setVisibility(View.GONE);

        this.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                boolean handled = false;
                // Either the GO action or an Enter key-down counts as a submit. The event is null
                // when only an IME action triggered the call, hence the null check. Returning true
                // marks the action as consumed.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (mEventListener != null) {
                        mEventListener.onActionPerformed(pParentView, mItem, mItem.getContainer(), new SectionItemEvent(
                                MyEditText.this, MyEditText.this.getId(), SectionItemEvent.TYPE.TEXT_SUBMIT, mItem));
                    }

                    handled = true;
                } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (mEventListener != null) {
                        mEventListener.onActionPerformed(pParentView, mItem, mItem.getContainer(), new SectionItemEvent(
                                MyEditText.this, MyEditText.this.getId(), SectionItemEvent.TYPE.TEXT_NEXT, mItem));
                    }

                    handled = true;
                }
                return handled;
            }
        });
    }

    public void setTextValue(final AbstractSectionItem pItem, final PersistentData<String> pData, final View pParentView, final ListEventListener pListener) {
        mItem = pItem;
        mData = pData;
        mEventListener = pListener;

        mParentView = pParentView;
        // The watcher is removed while the stored text is loaded, so loading neither writes the
        // value back into mData nor fires TEXT_CHANGED.
        MyEditText.this.removeTextChangedListener(mTextWatcher);
        super.setText(pData.getData(), TextView.BufferType.SPANNABLE);
        this.addTextChangedListener(mTextWatcher);
    }

    private final OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View pView, final boolean pHasFocus) {
            // On gaining focus the cursor moves to the end of the text, for example to position 5
            // for "hello", and the soft keyboard is requested.
            if (pHasFocus) {
                MyEditText.this.setSelection(MyEditText.this.getText()
                        .length());
                MyEditText.this.showKeyboard();
            }

            final SectionItemEvent.TYPE type = pHasFocus ? SectionItemEvent.TYPE.FOCUSED : SectionItemEvent.TYPE.NOT_FOCUSED;
            if (mEventListener != null) {
                // The container argument is what setBoolean2(pHasFocus) returns on the item's
                // container, or null when no item is bound. Losing focus is reported too, as
                // NOT_FOCUSED.
                mEventListener.onActionPerformed(mParentView, mItem,
                        mItem == null ? null : mItem.getContainer()
                                .setBoolean2(pHasFocus),
                        new SectionItemEvent(
                        mParentView, MyEditText.this.getId(), type, mItem));
            }
        }
    };

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (mEventListener != null) {
                mEventListener.onActionPerformed(mParentView, mItem,
                        mItem == null ? null : mItem.getContainer(),
                        new SectionItemEvent(
                        mParentView, MyEditText.this.getId(), SectionItemEvent.TYPE.CLICK, mItem));
            }
        }
    };

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Changes made before setTextValue binds an item and data are neither stored nor
            // reported.
            if (mItem != null && mData != null) {
                // The whole current text is stored on each change, not just the changed span.
                mData.setData(MyEditText.this.getText().toString());
                if (mEventListener != null) {
                    mEventListener.onActionPerformed(mParentView, mItem, mItem.getContainer(), new SectionItemEvent(
                            mParentView, MyEditText.this.getId(), SectionItemEvent.TYPE.TEXT_CHANGED, mItem));
                }
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s,
                                      final int start, final int count, final int after) {
        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    };

    public void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getWindowToken(),
                0);
    }
}
