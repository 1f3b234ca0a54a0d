/*
 * Builds one configurable list row by inflating a layout into this view, caching its sub views,
 * and switching them on through the show and set methods after reset has hidden them all. Most
 * show methods record a height MODE in mMode and call updateHeight, which asks that MODE for a
 * pixel minimum height from dimension resources and applies it to the row. The avatar setters
 * recompute the height from the stored mMode, so a one-line row grows when an avatar becomes
 * visible. The edit text variants bind persistent data, the section item and the event listener.
 * When the item's container is a validation container, they also show the current error and
 * schedule IME options and focus. The boolean predicates let event handlers match a
 * SectionItemEvent to one sub view and event type.
 */
package com.dalvaro.engine.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.SectionItemValidationContainer;
import com.dalvaro.engine.fragment.SectionValidationPersistentContainer;
import com.dalvaro.engine.misc.AvatarDrawable;
import com.dalvaro.engine.util.Util;

/**
 * Relies on the base class fields layer, onClickListener, mSectionItem and mEventListener, none of
 * which are declared here.
 */
public class DefaultSectionItemView extends AbstractSectionItemView {
    /**
     * Responsible for the estimation of the height of a {@link DefaultSectionItemView}.
     *
     * Defines different Modes of height
     */
    private static enum MODE {
        TITLE,
        SUB_TITLE,
        SMALL_LINE,
        ONE_LINE,
        ONE_LINE_ERROR,
        TWO_LINE,
        TWO_LINE_ERROR;

        /**
         * Maps the mode to a minimum height in pixels. Two-line, two-line error, small line and
         * one-line error use fixed dimensions, and TITLE returns LayoutParams.WRAP_CONTENT.
         * ONE_LINE and SUB_TITLE have no case of their own and fall to the default branch, which
         * depends on the avatar.
         */
        int getTileHeight(Resources pResources, ImageView leftAvatar) {
            // A missing, gone or invisible avatar counts as absent, so hiding it and recomputing
            // returns to the normal one-line height.
            boolean hasAvatar = leftAvatar != null && leftAvatar.getVisibility() == View.VISIBLE;
            int height;
            switch (this) {

                case TWO_LINE:
                    height = pResources.getDimensionPixelSize(R.dimen.layer_item_height_two_line);
                    break;
                case TWO_LINE_ERROR:
                    height = pResources.getDimensionPixelSize(R.dimen.layer_item_height_two_line_error);
                    break;
                case SMALL_LINE:
                    height = pResources.getDimensionPixelSize(R.dimen.layer_item_height_small_line);
                    break;
                case TITLE:
                    height = LayoutParams.WRAP_CONTENT;
                    break;
                case ONE_LINE_ERROR:
                    height = pResources.getDimensionPixelSize(R.dimen.layer_item_height_one_line_error);
                    break;
                // Reached by ONE_LINE and SUB_TITLE; the taller one-line size is used only when
                // the avatar counts as present.
                default:
                    if (hasAvatar) {
                        height = pResources.getDimensionPixelSize(R.dimen.layer_item_height_one_line_big);
                    } else {
                        height = pResources.getDimensionPixelSize(R.dimen.layer_item_height_one_line);
                    }
                    break;
            }
            return height;
        }
    }

    /**
     * Contains all sub views
     */
    protected RelativeLayout mView;

    protected ImageView mLeftAvatar;
    protected ImageView mLeftIcon;
    protected ImageView mRightIcon;
    protected MyImageButton mRightButton;
    protected MySwitch mRightSwitch;
    protected MyCheckBox mRightCheckBox;
    protected View mDivider;

    private MyEditText mEditText;
    private MyTextView mPrimaryText;
    private MyTextView mSecondaryText;
    private MyTextView mLeftLabel;
    private MyTextView mRightText;
    private MyTextView mRightSecondaryText;
    /**
     * Last mode recorded by a show method. reset never clears it, and the avatar setters pass it
     * to updateHeight, which calls a method on it, so a show method must run before any avatar
     * setter.
     */
    private MODE mMode;

    public DefaultSectionItemView(Context pContext) {
        this(pContext, null);
    }

    /**
     * Each sub view is found by id and cast to its expected type, so the layout must declare every
     * one of these ids with a matching view type.
     */
    public DefaultSectionItemView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        LayoutInflater inflater = LayoutInflater.from(pContext);
        // With a non-null root, inflate attaches the layout to this view and returns this view
        // itself. mView is therefore this row, and the cast requires the class hierarchy to be a
        // RelativeLayout.
        mView = (RelativeLayout) inflater.inflate(R.layout.default_section_view, this);

        mLeftAvatar = (ImageView) mView.findViewById(R.id.field_avatar);
        mLeftIcon = (ImageView) mView.findViewById(R.id.field_icon_left);
        mRightIcon = (ImageView) mView.findViewById(R.id.right_icon);
        mRightButton = (MyImageButton) mView.findViewById(R.id.right_button);

        mRightSwitch = (MySwitch) mView.findViewById(R.id.right_switch);
        mRightCheckBox = (MyCheckBox) mView.findViewById(R.id.right_checkbox);

        mDivider = mView.findViewById(R.id.separator);
        mEditText = (MyEditText) mView.findViewById(R.id.edit_text);
        mPrimaryText = (MyTextView) mView.findViewById(R.id.primary_text);
        mSecondaryText = (MyTextView) mView.findViewById(R.id.secondary_text);

        mLeftLabel = (MyTextView) mView.findViewById(R.id.left_text);

        mRightText = (MyTextView) mView.findViewById(R.id.right_text);
        mRightSecondaryText = (MyTextView) mView.findViewById(R.id.right_text_secondary);
    }

    /**
     * Does nothing while the base class layer is null.
     */
    public void setLayerPadding(int left, int top, int right, int bottom) {
        if (layer != null) {
            layer.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Only the checkbox and the switch are considered; a visible right button or icon does not
     * count.
     */
    public boolean hasRippleEffect() {
        return mRightCheckBox.getVisibility() == VISIBLE || mRightSwitch.getVisibility() == VISIBLE;
    }

    /**
     * Places the icon as a right compound drawable on the primary text rather than in mRightIcon.
     * It also narrows the text to WRAP_CONTENT width so the icon sits right after the text; this
     * assumes the text's parent is a LinearLayout. reset restores full width and removes the
     * drawable.
     */
    public void showRightIcon(int pIconId) {
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mPrimaryText.setLayoutParams(lp);
        mPrimaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, pIconId, 0);
    }

    /**
     * Tints the resource through Util.tintDrawable, then shows it in the separate right icon view.
     */
    public void showRightIcon(int pIconId, int pColor) {
        final Drawable drawable = Util.tintDrawable(getContext(), pIconId, pColor);
        showRightIcon(drawable);
    }

    /**
     * Shows the dedicated right icon view; its click listener is installed by reset, not here.
     */
    public void showRightIcon(final Drawable pIcon) {
        mRightIcon.setImageDrawable(pIcon);
        mRightIcon.setVisibility(VISIBLE);
    }

    /**
     * Returns the row to a blank state for reuse. It restores the layer margin and padding, resets
     * the edit text, hides every sub view with its default text appearance, and removes the toggle
     * and button listeners. mMode is left as it was.
     */
    @Override
    public void reset() {
        setLayerHorizontalMargin(getContext().getResources().getDimensionPixelSize(R.dimen.layer_margin_horizontal));
        setLayerPadding(0, 0, 0, 0);
        mEditText.reset(this);

        mPrimaryText.setVisibility(GONE);
        mPrimaryText.setTextAppearance(getContext(), R.style.PrimaryText);


        // Undoes both showRightIcon(int) and showContentText(Spanned): the new params replace any
        // top gravity, and the text becomes full width with no compound drawable.
        mPrimaryText.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mPrimaryText.setLayoutParams(lp);
        mPrimaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        mRightText.setVisibility(GONE);
        mRightText.setTextAppearance(getContext(), R.style.MyContentText);
        mRightText.setBackgroundColor(Color.TRANSPARENT);

        mLeftLabel.setVisibility(GONE);
        mLeftLabel.setTextAppearance(getContext(), R.style.PrimaryText);

        mSecondaryText.setVisibility(GONE);
        mSecondaryText.setTextAppearance(getContext(), R.style.MySecondaryText);

        mRightSecondaryText.setVisibility(GONE);
        mRightSecondaryText.setTextAppearance(getContext(), R.style.MySecondaryText);

        mLeftAvatar.setVisibility(GONE);
        mLeftIcon.setVisibility(GONE);
        mRightIcon.setVisibility(GONE);
        // The right icon receives the base class onClickListener even while hidden. The button's
        // listener is cleared here and set again only in showRightButton.
        mRightIcon.setOnClickListener(onClickListener);
        mRightButton.setVisibility(GONE);
        mRightButton.setOnClickListener(null);

        mRightCheckBox.setVisibility(GONE);
        // Clearing the toggle listeners drops any callbacks left from an earlier binding, before
        // init binds them again.
        mRightCheckBox.setOnCheckedChangeListener(null);

        mRightSwitch.setOnCheckedChangeListener(null);
        mRightSwitch.setVisibility(GONE);
        mDivider.setVisibility(GONE);

        // This second pass applies PrimaryText to the right text, so the MyContentText style set a
        // few steps earlier does not survive reset.
        if (mRightText != null) {
            mRightText.setVisibility(GONE);
            setRightTextAppearance(R.style.PrimaryText);
        }
        // Restores the layer minimum height that setButtonMode raises.
        setLayerMinimumHeight(LayoutParams.MATCH_PARENT);
    }

    /**
     * Title mode makes the minimum height WRAP_CONTENT, so the row sizes itself to the title text.
     */
    public void showTitle(CharSequence pTitle) {
        mMode = MODE.TITLE;
        mPrimaryText.setTextAppearance(getContext(), R.style.Title);
        setPrimaryText(pTitle);
        updateHeight(MODE.TITLE);
    }

    /**
     * Records ONE_LINE rather than SUB_TITLE, which yields the same height, including the taller
     * size when an avatar is visible.
     */
    public void showSubTitle(CharSequence pTitle) {
        mMode = MODE.ONE_LINE;
        setPrimaryText(pTitle);
        mPrimaryText.setTextAppearance(getContext(), R.style.SubTitle);
        updateHeight(MODE.ONE_LINE);
    }

    /**
     * The skin color is set after the bold style, so any color in that style cannot override it.
     */
    public void showEmphasizedSubTitle(CharSequence pTitle) {
        mMode = MODE.ONE_LINE;
        if (mPrimaryText != null) {
            mPrimaryText.setTextAppearance(getContext(), R.style.SubTitle_Bold);
            mPrimaryText.setTextColor(getContext().getResources().getColor(R.color.skin_color));
            setPrimaryText(pTitle);
            updateHeight(MODE.ONE_LINE);
        }
    }

    /**
     * With pSetRight, the divider gets an explicit width: display width minus the text margin used
     * beside an avatar. It is anchored bottom-right above a vertical spacing, so it starts where
     * text begins. For example, a 1080 px display with a 216 px margin gives an 864 px divider.
     * reset hides the divider but leaves these params in place.
     */
    public void showDivider(boolean pSetRight) {
        if (pSetRight) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int leftMarginTextWithAvatar = getResources().getDimensionPixelSize(R.dimen.left_margin_text_with_avatar);
            int width = Util.getDisplayWidth(getCoreContext()) - leftMarginTextWithAvatar;
            Resources resources = getContext().getResources();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                    resources.getDimensionPixelSize(R.dimen.divider_size));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, TRUE);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
            params.setMargins(0, 0, 0, resources.getDimensionPixelSize(R.dimen.default_item_space_vertical));
            mDivider.setLayoutParams(params);
        }
        mDivider.setVisibility(VISIBLE);
    }

    /**
     * Converting to String drops any spans in pContent. Arguments whose static type is Spanned
     * resolve to the overload below instead.
     */
    public void showContentText(CharSequence pContent) {
        mMode = MODE.ONE_LINE;
        setPrimaryText(pContent.toString());
        updateHeight(MODE.ONE_LINE);
    }

    /**
     * Keeps the spans and sets top gravity through the primary text's params; the cast assumes the
     * text sits in a LinearLayout.
     */
    public void showContentText(Spanned pContent) {
        mMode = MODE.ONE_LINE;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPrimaryText.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mPrimaryText.setLayoutParams(layoutParams);
        }
        layoutParams.gravity = Gravity.TOP;
        setPrimaryText(pContent);
        updateHeight(MODE.ONE_LINE);
    }

    /**
     * The left margin goes on this whole row's params, not on the text, and assumes the row's
     * params are RelativeLayout params. Existing params are changed in place; new ones are
     * installed only when none exist.
     */
    public void showContentTextWithLeftSpace(CharSequence pContent, int pMarginLeftInPixels) {
        mMode = MODE.ONE_LINE;
        setPrimaryText(pContent);
        updateHeight(MODE.ONE_LINE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
        }
        params.setMargins(pMarginLeftInPixels, 0, 0, 0);
    }

    /**
     * Differs from showContentText only in recording and applying TWO_LINE height.
     */
    public void showContentWithLabel(CharSequence pContent) {
        mMode = MODE.TWO_LINE;
        setPrimaryText(pContent);
        updateHeight(MODE.TWO_LINE);
    }

    /**
     * Recording TWO_LINE keeps a later avatar setter at the two-line height.
     */
    public void showSecondaryText(final CharSequence pText) {
        mMode = MODE.TWO_LINE;
        setSecondaryText((pText));
        updateHeight(MODE.TWO_LINE);
    }

    /**
     * Records ONE_LINE but applies SMALL_LINE height now. A later avatar setter therefore
     * recomputes from ONE_LINE and changes the height.
     */
    public void showContentWithLabelOnLeft(CharSequence pContent, CharSequence pLabelText) {
        mMode = MODE.ONE_LINE;
        setPrimaryText(pContent);
        // Fills in WRAP_CONTENT params only when the label has none; existing params are left
        // unchanged.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLeftLabel.getLayoutParams();

        if (params == null) {
            params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mLeftLabel.setLayoutParams(params);
        }

        setLeftLabelText(pLabelText);
        updateHeight(MODE.SMALL_LINE);
    }

    /**
     * Decodes the resource into a bitmap and wraps it with the background color resolved from its
     * resource id, then delegates to setAvatar(Drawable).
     */
    public void showAvatar(int pIconResId, int pBackgroundColorId) {
        Bitmap bitmap = AvatarDrawable.getBitmap(getContext(), pIconResId);
        final AvatarDrawable avatarDrawable = AvatarDrawable.createDrawable(getContext(), bitmap,
                getResources().getColor(pBackgroundColorId));
        setAvatar(avatarDrawable);
    }

    public void showAvatar(Bitmap pBitmap, int pBackgroundColorId) {
        final AvatarDrawable avatarDrawable = AvatarDrawable.createDrawable(getContext(), pBitmap,
                getResources().getColor(pBackgroundColorId));
        setAvatar(avatarDrawable);
    }

    /**
     * Unlike the other avatar setters, this one does nothing when the avatar view is null.
     */
    public void setAvatar(int pDrawableId) {
        if (mLeftAvatar != null) {
            mLeftAvatar.setImageResource(pDrawableId);
            mLeftAvatar.setVisibility(VISIBLE);
            updateHeight(mMode);
        }
    }

    /**
     * Creates a fresh drawable from the constant state and mutates it. The multiply color filter
     * then applies only to this copy, not to other drawables loaded from the same resource.
     */
    public void setColorizedAvatar(int pAvatarDrawableResId, int pColor) {
        Drawable.ConstantState constantState = getContext().getResources().getDrawable(pAvatarDrawableResId)
                .getConstantState();
        Drawable tintedAvatar = constantState.newDrawable().mutate();
        tintedAvatar.setColorFilter(pColor, PorterDuff.Mode.MULTIPLY);
        mLeftAvatar.setImageDrawable(tintedAvatar);
        mLeftAvatar.setVisibility(VISIBLE);
        updateHeight(mMode);
    }

    public void setAvatar(Drawable pAvatarDrawable) {
        mLeftAvatar.setImageDrawable(pAvatarDrawable);
        mLeftAvatar.setVisibility(VISIBLE);
        updateHeight(mMode);
    }

    /**
     * Shows the tinted, shadowed button and hides the icon, checkbox, right text and switch; the
     * right secondary text stays as it is. It then wires the base class click listener, which is
     * what isRightButtonClicked matches.
     */
    public void showRightButton(int pIconId, int pTintColor) {
        mRightButton.setImageResource(pIconId);
        mRightButton.setColorAndBackground(R.drawable.shadowed_item_button, pTintColor);
        mRightButton.setVisibility(VISIBLE);
        mRightIcon.setVisibility(GONE);
        mRightCheckBox.setVisibility(GONE);
        mRightText.setVisibility(GONE);
        mRightSwitch.setVisibility(GONE);
        mRightButton.setOnClickListener(onClickListener);
    }

    public void setContentTextColor(int pColor) {
        if (mPrimaryText != null) {
            mPrimaryText.setTextColor(pColor);
        }
    }

    public void setContentTextAppearance(int pStyleId) {
        mPrimaryText.setTextAppearance(getContext(), pStyleId);
    }

    /**
     * Binds the switch to the persistent value, this view, the item and the listener. It then
     * hides every other right-side control, including both right texts.
     */
    public void showSwitch(PersistentData<Boolean> pChecked) {
        mRightSwitch.init(pChecked, this, mSectionItem, mEventListener);
        mRightSwitch.setVisibility(VISIBLE);
        mRightIcon.setVisibility(GONE);
        mRightButton.setVisibility(GONE);
        mRightCheckBox.setVisibility(GONE);
        if (mRightText != null) {
            mRightText.setVisibility(GONE);
        }
        if (mRightSecondaryText != null) {
            mRightSecondaryText.setVisibility(GONE);
        }
    }

    /**
     * Unlike showSwitch, leaves the other right-side controls visible.
     */
    public void showRightCheckBox(PersistentData<Boolean> pChecked) {
        mRightCheckBox.init(pChecked, this, mSectionItem, mEventListener);
        mRightCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * Applies to both toggles, whether or not they are shown.
     */
    public void setRightToggleEnabled(boolean pEnabled) {
        mRightSwitch.setEnabled(pEnabled);
        mRightCheckBox.setEnabled(pEnabled);
    }

    /**
     * Records ONE_LINE without recomputing the height, so the mode takes effect only at the next
     * avatar setter or height update.
     */
    public void showRightText(CharSequence pText) {
        mMode = MODE.ONE_LINE;
        if (mRightText != null) {
            mRightText.setText(pText);
            mRightText.setVisibility(VISIBLE);
        }
    }

    /**
     * Records and applies TWO_LINE height even when the right secondary text view is null.
     */
    public void showRightSecondaryText(CharSequence pText) {
        mMode = MODE.TWO_LINE;
        if (mRightSecondaryText != null) {
            mRightSecondaryText.setText(pText);
            mRightSecondaryText.setVisibility(View.VISIBLE);

            // if secondary text is empty -> show it
            if (TextUtils.isEmpty(mSecondaryText.getText())) {
                mSecondaryText.setVisibility(View.VISIBLE);
            }
        }
        updateHeight(MODE.TWO_LINE);
    }

    public void setRightTextAppearance(int pStyleId) {
        mRightText.setTextAppearance(getContext(), pStyleId);
    }

    public void setRightTextColor(int pColor) {
        mRightText.setTextColor(pColor);
    }

    public void setRightTextBackground(int pDrawableId) {
        mRightText.setBackgroundResource(pDrawableId);
    }

    public void setRightTypeFace(Typeface pTypeface) {
        mRightText.setTypeface(pTypeface);
    }

    /**
     * Only the first configuration of the pair is applied, to the single edit text, with two-line
     * height.
     */
    public void showPairEditTextWithLabel(Pair<EditTextConfigObject, EditTextConfigObject> pConfiguration) {
        mMode = MODE.TWO_LINE;
        EditTextConfigObject firstObject = pConfiguration.first;
        configureEditText(firstObject, mEditText);

        updateHeight(MODE.TWO_LINE);
    }

    /**
     * Binds item, data and listener, then sets hint and input type. Password and phone handling
     * use exact equality, so a combined type such as TYPE_CLASS_TEXT |
     * TYPE_TEXT_VARIATION_PASSWORD gets neither the transformation nor the formatter.
     */
    public void configureEditText(EditTextConfigObject pConfiguration, MyEditText pEditText) {
        pEditText.setTextValue(pConfiguration.getItem(), pConfiguration.getData(), this, mEventListener);
        pEditText.setHint(pConfiguration.getHint());

        int inputType = pConfiguration.getInputType();
        pEditText.setInputType(inputType);
        if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            pEditText.setTransformationMethod(new PasswordTransformationMethod());
        }

        if (inputType == InputType.TYPE_CLASS_PHONE) {
            pEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        int weight = pConfiguration.getWeight();
        // A weight of NOT_DEFINED leaves the layout params untouched.
        if (weight != EditTextConfigObject.NOT_DEFINED) {
            // The weight is written into existing params in place; new WRAP_CONTENT params are
            // installed only when none exist.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pEditText.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                pEditText.setLayoutParams(params);
            }
            params.weight = weight;
        }
        pEditText.setVisibility(VISIBLE);
    }

    /**
     * Follows the same input-type steps as configureEditText for the main edit text and adds a
     * visible left label. It also runs validation when it is enabled and the item's container
     * supports it.
     */
    public void showEditTextWithLabel(String pLabel, AbstractSectionItem pItem, PersistentData<String> pData,
                                      CharSequence pHint, int pInputType, boolean pValidationConfigurationEnabled) {
        mMode = MODE.TWO_LINE;
        mLeftLabel.setText(pLabel);
        mLeftLabel.setVisibility(VISIBLE);

        mEditText.setTextValue(pItem, pData, this, mEventListener);
        mEditText.setHint(pHint);
        mEditText.setInputType(pInputType);
        if (pInputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            mEditText.setTransformationMethod(new PasswordTransformationMethod());
        }

        if (pInputType == InputType.TYPE_CLASS_PHONE) {
            mEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        }

        // The instanceof check guards the cast that configureValidation makes on the same
        // container.
        if (mSectionItem.getContainer() instanceof SectionItemValidationContainer
                && pValidationConfigurationEnabled) {
            configureValidation(mEditText);
        }

        updateHeight(MODE.TWO_LINE);
        mEditText.setVisibility(VISIBLE);
    }

    /**
     * Binds the edit text to this view's own section item. Any non-password type gets a
     * single-line transformation, which replaces a password transformation left from an earlier
     * binding; no phone formatter is added here.
     */
    public void showEditText(PersistentData<String> pData, CharSequence pHint, int pInputType,
                             final boolean pValidationConfigurationEnabled) {
        mMode = MODE.TWO_LINE;
        mEditText.setTextValue(mSectionItem, pData, this, mEventListener);
        mEditText.setHint(pHint);
        mEditText.setInputType(pInputType);
        if (pInputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
            mEditText.setTransformationMethod(new PasswordTransformationMethod());
        } else {
            mEditText.setTransformationMethod(new SingleLineTransformationMethod());
        }

        if (mSectionItem.getContainer() instanceof SectionItemValidationContainer &&
                pValidationConfigurationEnabled) {
            configureValidation(mEditText);
        }

        updateHeight(MODE.TWO_LINE);
        mEditText.setVisibility(VISIBLE);
    }

    /**
     * Shows the current validation error and, shortly after, applies the IME type and focus state.
     *
     * @param pEditText the edit text to configure
     */
    private void configureValidation(final MyEditText pEditText) {
        final SectionItemValidationContainer validationContainer = (SectionItemValidationContainer) mSectionItem
                .getContainer();
        // The pair holds a validity flag and a message; only an invalid result shows the message,
        // in red, via showErrorMessage.
        Pair<Boolean, String> data = validationContainer.isValid();
        if (!data.first) {
            showErrorMessage(data.second);
        }
        // The runnable executes 30 ms later and queries validity again, so a change made in
        // between decides the focus. The persistent container's data must be a
        // SectionValidationPersistentContainer, or the casts throw.
        pEditText.postDelayed(new Runnable() {

            @Override
            public void run() {
                pEditText.setImeOptions(((SectionValidationPersistentContainer) validationContainer
                        .getPersistantContainer().getData()).getImeType());
                // Focuses when the value is invalid or auto focus is configured; otherwise
                // focus(false) hides the keyboard.
                focus(pEditText, !validationContainer.isValid().first
                        || ((SectionValidationPersistentContainer) validationContainer.getPersistantContainer()
                        .getData()).hasAutoFocus());
            }
        }, 30);

    }

    /**
     * Colors the secondary text red, then sets and shows the message.
     */
    public void showErrorMessage(CharSequence pMessage) {
        setSecondaryTextColor(getContext().getResources().getColor(R.color.red));
        setSecondaryText(pMessage);
    }

    /**
     * Each predicate matches sub view id and event type together; the same type from another sub
     * view returns false.
     */
    public boolean isEditTextSubmit(SectionItemEvent pEvent) {
        return pEvent.getSubViewId() == mEditText.getId() && SectionItemEvent.TYPE.TEXT_SUBMIT.equals(pEvent.getType());
    }

    public boolean isEditTextFocused(SectionItemEvent pEvent) {
        return pEvent.getSubViewId() == mEditText.getId() && SectionItemEvent.TYPE.FOCUSED.equals(pEvent.getType());
    }

    public boolean isEditTextNext(SectionItemEvent pEvent) {
        return pEvent.getSubViewId() == mEditText.getId() && SectionItemEvent.TYPE.TEXT_NEXT.equals(pEvent.getType());
    }

    /**
     * A CLICK counts as a toggle click when it comes from the row itself or from either toggle's
     * id.
     */
    public boolean isRightToggleClicked(SectionItemEvent pEvent) {
        return (isViewClicked(pEvent)
                || pEvent.getSubViewId() == mRightCheckBox.getId()
                || pEvent.getSubViewId() == mRightSwitch.getId())
                && SectionItemEvent.TYPE.CLICK.equals(pEvent.getType());
    }

    public void setContentTextGravity(int pGravity) {
        mPrimaryText.setGravity(pGravity);
    }

    public void setContentTextFont(Typeface pTypeFace) {
        mPrimaryText.setTypeface(pTypeFace);
    }

    public void setRightTextFont(Typeface pTypeFace) {
        mRightText.setTypeface(pTypeFace);
    }

    public void setSecondaryTextGravity(int pGravity) {
        mSecondaryText.setGravity(pGravity);
    }

    public boolean isRightIconClicked(SectionItemEvent pEvent) {
        return pEvent.getSubViewId() == mRightIcon.getId() && SectionItemEvent.TYPE.CLICK.equals(pEvent.getType());
    }

    public boolean isRightButtonClicked(SectionItemEvent pEvent) {
        return pEvent.getSubViewId() == mRightButton.getId() && SectionItemEvent.TYPE.CLICK.equals(pEvent.getType());
    }

    /**
     * Makes the text selectable and requests focus. A posted runnable then puts the cursor after
     * the last character, for example at 5 for five characters, and shows the keyboard once the
     * focus request has been handled.
     */
    @Override
    public void focus(final MyEditText pEditText, boolean pFocus) {
        if (pFocus) {
            pEditText.setTextIsSelectable(true);
            pEditText.requestFocus();
            pEditText.post(new Runnable() {

                @Override
                public void run() {
                    pEditText.setSelection(pEditText.length());
                    pEditText.showKeyboard();
                }
            });
        } else {
            pEditText.hideKeyboard();
        }
    }

    public MyEditText getEditText() {
        return mEditText;
    }

    /**
     * Never returns null, while the right text getters return null when their view is missing.
     */
    public String getPrimaryText() {
        return mPrimaryText.getText().toString();
    }

    public String getSecondaryText() {
        return mSecondaryText.getText().toString();
    }

    public String getRightText() {
        return mRightText == null ? null : mRightText.getText().toString();
    }

    public String getRightSecondaryText() {
        return mRightSecondaryText == null ? null : mRightSecondaryText.getText().toString();
    }

    public void setContentTextrightCompoundDrawable(int pIconId) {
        mPrimaryText.setCompoundDrawablesWithIntrinsicBounds(0, 0, pIconId, 0);
    }

    /**
     * Colors the primary text if visible, otherwise the edit text if visible; if neither is
     * visible, nothing changes.
     */
    public void setTextColorWithId(int pColorResId) {
        if (mPrimaryText != null && mPrimaryText.getVisibility() == View.VISIBLE) {
            super.setTextColor(mPrimaryText, pColorResId);
        } else if (mEditText != null && mEditText.getVisibility() == View.VISIBLE) {
            super.setTextColor(mEditText, pColorResId);
        }
    }

    /**
     * Ignored while the primary text is hidden, unlike setContentTextColor, which colors it
     * regardless.
     */
    public void setPrimaryTextColor(int pColor) {
        if (mPrimaryText != null && mPrimaryText.getVisibility() == View.VISIBLE) {
            this.mPrimaryText.setTextColor(pColor);
        }
    }

    public void setSecondaryTextVisible() {
        mSecondaryText.setVisibility(VISIBLE);
    }

    @Override
    @Deprecated
    public void setTextColor(TextView pView, int pColorResId) {
        super.setTextColor(pView, pColorResId);
    }

    /**
     * Both overloads set the text and make it visible; the Spanned one is chosen at compile time
     * for Spanned arguments.
     */
    private void setPrimaryText(CharSequence pContentText) {
        mPrimaryText.setText(pContentText);
        mPrimaryText.setVisibility(VISIBLE);
    }

    private void setPrimaryText(Spanned pContentText) {
        mPrimaryText.setText(pContentText);
        mPrimaryText.setVisibility(VISIBLE);
    }

    private void setSecondaryText(CharSequence text) {
        mSecondaryText.setText(text);
        mSecondaryText.setVisibility(VISIBLE);
    }

    private void setLeftLabelText(CharSequence pLabelText) {
        mLeftLabel.setText(pLabelText);
        mLeftLabel.setVisibility(VISIBLE);
    }

    /**
     * Skipped while mView is null; pMode must be non-null because a method is called on it.
     */
    private void updateHeight(MODE pMode) {
        if (mView != null) {
            int minHeight = pMode.getTileHeight(getResources(), mLeftAvatar);
            setMinHeight(minHeight);
        }
    }

    /**
     * Sets the minimum height of this view
     * 
     * @param pHeight height
     */
    private void setMinHeight(int pHeight) {
        // Since mView is this row, this sets the row's own minimum height, the same value
        // setButtonMode later sets through setMinimumHeight.
        mView.setMinimumHeight(pHeight);
    }

    /**
     * Sets the secondary text color only
     *
     * @param pColor color
     */
    public void setSecondaryTextColor(int pColor) {
        if (mSecondaryText != null) {
            mSecondaryText.setTextColor(pColor);
        }
    }

    public void setSubmitOnEnter(String pLabel) {
        mEditText.setImeOptions(EditorInfo.IME_ACTION_GO);
        mEditText.setImeActionLabel(pLabel, EditorInfo.IME_ACTION_GO);
    }

    /**
     * Calls layer directly, so the base class layer must already exist.
     */
    public void setLayerMinimumHeight(int pMinHeight) {
        layer.setMinimumHeight(pMinHeight);
    }

    /**
     * Only the left and right margins change. Top and bottom come from existing params, or are
     * zero for newly created ones, and the params are always set back on the layer.
     */
    public void setLayerHorizontalMargin(int pMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layer.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        lp.setMargins(pMargin, lp.topMargin, pMargin, lp.bottomMargin);
        layer.setLayoutParams(lp);
    }

    /**
     * 
     * @param pText display String
     */
    public void setButtonMode(String pText, int pBackgroundColor, int pTextColor) {
        // Records ONE_LINE through showContentText. The later setMinimumHeight on this row then
        // replaces the one-line height with the button row height, while the layer gets its own,
        // separate minimum.
        showContentText(pText);
        Drawable roundedButton = Util.tintDrawable(getContext(), R.drawable.rounded_button, pBackgroundColor);
        setLayerBackgroundDrawable(roundedButton);
        setContentTextGravity(Gravity.CENTER);
        setContentTextColor(pTextColor);
        setMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.item_rounded_button_view_height));
        setLayerMinimumHeight(getContext().getResources().getDimensionPixelSize(R.dimen.item_rounded_button_height));
    }

}
