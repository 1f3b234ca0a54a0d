/*
 * Static helpers build, show and wire up the app's dialogs. Most of them create a dialog from the
 * alert_dialog layout or a platform dialog class and ask the activity's showDialog to accept it.
 * Only when that returns true do they pass the dialog to init, along with a DialogContainer that
 * describes its title, text, buttons, checkbox and dismiss callback. init is the shared step: it
 * styles the title, fills the content views, binds button clicks to the container's listeners and
 * hooks dismissal. Every factory returns its dialog even when the activity declined it, in which
 * case init never ran on it. The date picker variant alone shows itself directly.
 */
package com.dalvaro.engine.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaro.engine.MyActionBarActivity;
import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.list.MyListFragment;
import com.dalvaro.engine.view.DefaultSectionItemView;
import com.dalvaro.engine.view.IDialogDismissListener;
import com.dalvaro.engine.view.MyButton;
import com.dalvaro.engine.view.MyCheckBox;
import com.dalvaro.engine.view.MyTextView;
import com.dalvaro.engine.view.WheelContainer;
import com.dalvaro.engine.view.WheelSelectionView;

import java.util.Calendar;
import java.util.Date;

/**
 * The constructors are protected and only forward to AlertDialog. The working API is the set of
 * static factory methods, and none of them instantiates this class.
 */
public class AbstractDialog extends AlertDialog {
	protected AbstractDialog(Context context) {
		super(context);
	}

	protected AbstractDialog(Context context, int theme) {
		super(context, theme);
	}

	protected AbstractDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}


	/**
	 * Overload without buttons. Null labels mean no positive or negative listener is created, so
	 * the null button listener is never reached and only the dismiss callback reports the
	 * fragment's result.
	 */
	public static Dialog showFragmentDialog(MyActionBarActivity pActivity, String pTitle, final MyListFragment pFragment, final IDialogDismissListener<Object> pDismissListener, Bundle pArguments) {
		return showFragmentDialog(pActivity, pTitle, pFragment, null, pDismissListener, pArguments, null, null);
	}

	/**
	 * Shows a full-screen dialog with no title, hosting a ProgressDialogView set up from the
	 * container's logo, background and indeterminate flag. The container is forced non-cancelable
	 * before init sees it, so back presses cannot close this dialog. setCancelable returns the
	 * container, which is why it can be passed inline.
	 */
	public static Dialog showFullScreenProgressDialog(MyActionBarActivity pActivity, DialogContainer pContainer) {
		Dialog dialog = new Dialog(pActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ProgressDialogView view = new ProgressDialogView(pActivity);
		view.setLogo(pContainer.getFullScreenLogoId());
		view.setBackground(pContainer.getFullScreenBackground());
		view.setIndeterminate(pContainer.isIndeterminate());
		dialog.setContentView(view);
		if (pActivity.showDialog(dialog)) {
			init(pActivity, dialog, pContainer.setCancelable(false));
		}
		return dialog;
	}


	/**
	 * Embeds a list fragment in the custom dialog layout. The caller's arguments are copied into a
	 * fresh Bundle with the wrapped-in-dialog flag added, so the caller's Bundle itself is not
	 * modified.
	 */
	public static Dialog showFragmentDialog(MyActionBarActivity pActivity, String pTitle, final MyListFragment pFragment, final IDialogClickListener<Object, Object> pButtonListener, final IDialogDismissListener<Object> pDismissListener, Bundle pArguments, String pPositiveLabel, String pNegativeLabel) {
		// Set dialog arguments
		Bundle args = new Bundle();
		args.putAll(pArguments);
		args.putBoolean(MyFragment.KEY_WRAPPED_IN_DIALOG, true);
		pFragment.setArguments(args);
		// onAttach is called by hand so the fragment is tied to the activity before
		// onCreateViewForDialog builds its view below, which happens before the fragment
		// transaction is committed.
		pFragment.onAttach(pActivity);

		Dialog dialog = createDialog(pActivity);
		DialogInterface.OnClickListener positiveListener = null, negativeListener = null;

		if (pPositiveLabel != null) {
			positiveListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialogInterface, int i) {
					Object o = null;
					// Only an IResultDataSource can veto the positive button. If
					// validateBeforeSubmit is true and validate fails, the adapter's
					// DefaultSectionItemView sections are refreshed and the listener is not
					// called, so the dialog stays open as it is. Otherwise o becomes the result
					// data. For any other data source o stays null. This listener does not
					// dismiss; closing is left to the button listener.
					if (pFragment.getDataSource() instanceof IResultDataSource) {
						IResultDataSource dataSource = (IResultDataSource) pFragment.getDataSource();
						if (dataSource.validateBeforeSubmit()) {
							if (!dataSource.validate()) {
								pFragment.getAdapter().updateSection(DefaultSectionItemView.class, AbstractSectionItem.TYPE_NONE);
								return;
							}
							else {
								o = dataSource.getResult().getData();
							}
						}
						else {
							o = dataSource.getResult().getData();
						}
					}
					pButtonListener.onPositiveButton(pDialogInterface, o);
				}
			};
		}
		if (pNegativeLabel != null) {
			negativeListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface pDialogInterface, int i) {
					pButtonListener.onNegativeButton(pDialogInterface);
				}
			};
		}

		// The fragment's view must contain a view with id list, which gets the dialog background
		// color; the whole view is added to the content container of the alert_dialog layout.
		ViewGroup v = (ViewGroup) pFragment.onCreateViewForDialog();

		// Set theme background for fragment view
		v.findViewById(R.id.list).setBackgroundResource(R.color.dialog_background);
		((ViewGroup) dialog.findViewById(R.id.content)).addView(v);

		// The fragment is added without a container id, so the fragment manager does not place its
		// view, which is already inside the dialog. disallowAddToBackStack keeps the transaction
		// off the back stack.
		pActivity.getSupportFragmentManager().beginTransaction().disallowAddToBackStack().add(pFragment, pFragment.getClass().getSimpleName()).commit();

		// On dismiss the caller gets the data source's current result data, or null when the
		// source is not an IResultDataSource. The second argument is always null here.
		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (pDismissListener != null) {
					Object o = pFragment.getDataSource() instanceof IResultDataSource ? ((IResultDataSource) pFragment.getDataSource()).getResult().getData() : null;
					pDismissListener.onDismiss(o, null);
				}
			}
		};

		if (pActivity.showDialog(dialog)) {
			init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setPositiveLabel(pPositiveLabel).setPositiveListener(positiveListener).setNegativeLabel(pNegativeLabel).setNegativeListener(negativeListener).setOnDismissListener(dismissListener));
		}

		return dialog;
	}

	/**
	 * Two-wheel picker with a single OK button on the neutral slot. On click, each NumberPicker
	 * value is used as an index into the matching container array: with values1 of length 4 and
	 * the first wheel at 2, values1[2] is reported. The wheels must therefore range over 0 to
	 * length-1. pDismissListener is called without a null check, so it must be non-null, and it
	 * runs before the dialog is dismissed.
	 */
	public static Dialog showWheelSelectionDialog(MyActionBarActivity pActivity, String pTitle, final WheelContainer pContainer, final IDialogDismissListener<Object> pDismissListener) {
		Dialog dialog = createDialog(pActivity);
		WheelSelectionView wheel = new WheelSelectionView(pActivity);
		LinearLayout content = (LinearLayout) dialog.findViewById(R.id.content);
		content.addView(wheel);
		final NumberPicker wheel1 = (NumberPicker) wheel.findViewById(R.id.wheel_1);
		final NumberPicker wheel2 = (NumberPicker) wheel.findViewById(R.id.wheel_2);
		wheel.setWheel1(pContainer.getValues1(), pContainer.getSelectedValue1());
		wheel.setWheel2(pContainer.getValues2(), pContainer.getSelectedValue2());
		wheel.setVisibility(View.VISIBLE);

		DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialogInterface, int i) {
				pDismissListener.onDismiss(pContainer.getValues1()[wheel1.getValue()], pContainer.getValues2()[wheel2.getValue()]);
				pDialogInterface.dismiss();
			}
		};

		if (pActivity.showDialog(dialog)) {
			init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setNeutralLabel(pActivity.getString(R.string.ok)).setNeutralListener(neutralListener));
		}
		return dialog;
	}

	/**
	 * Same wheel layout, but it reports the raw wheel indices rather than the mapped values,
	 * through OK and Cancel. Both buttons call the listener first and then dismiss.
	 */
	public static Dialog showWheelSelectionDialog(MyActionBarActivity pActivity, String pTitle, final WheelContainer pContainer, final IDialogClickListener<Integer, Integer> pListener) {
		Dialog dialog = createDialog(pActivity);
		WheelSelectionView wheel = new WheelSelectionView(pActivity);
		LinearLayout content = (LinearLayout) dialog.findViewById(R.id.content);
		content.addView(wheel);
		final NumberPicker wheel1 = (NumberPicker) wheel.findViewById(R.id.wheel_1);
		final NumberPicker wheel2 = (NumberPicker) wheel.findViewById(R.id.wheel_2);
		wheel.setWheel1(pContainer.getValues1(), pContainer.getSelectedValue1());
		wheel.setWheel2(pContainer.getValues2(), pContainer.getSelectedValue2());
		wheel.setVisibility(View.VISIBLE);

		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialogInterface, int i) {
				pListener.onPositiveButton(pDialogInterface, wheel1.getValue(), wheel2.getValue());
				pDialogInterface.dismiss();
			}
		};
		DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialogInterface, int i) {
				pListener.onNegativeButton(pDialogInterface);
				pDialogInterface.dismiss();
			}
		};

		if (pActivity.showDialog(dialog)) {
			init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setPositiveLabel(pActivity.getString(R.string.ok)).setPositiveListener(positiveListener).setNegativeLabel(pActivity.getString(android.R.string.cancel)).setNegativeListener(negativeListener));
		}
		return dialog;
	}

	/**
	 * Text dialog with a second message line below the main one. A null sub message leaves that
	 * view as the layout defines it, because init only touches it when the value is non-null.
	 */
	public static Dialog showSubtitleDialog(MyActionBarActivity pActivity, String pTitle, String pMessage, String pSubMessage, String pPositiveLabel, String pNegativeLabel, DialogInterface.OnClickListener pPositiveListener, DialogInterface.OnClickListener pNegativeListener) {
		Dialog dialog = createDialog(pActivity);
		if (pActivity.showDialog(dialog)) {
			init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setContent(pMessage).setSubContent(pSubMessage).setPositiveLabel(pPositiveLabel).setPositiveListener(pPositiveListener).setNegativeLabel(pNegativeLabel).setNegativeListener(pNegativeListener));
		}
		return dialog;
	}


	/**
	 * Inflates the shared alert_dialog layout into a plain Dialog. The custom variants rely on its
	 * ids (content, dialog_content, button_layer, positive_button and the rest), and init makes
	 * visible only the buttons whose listener is set.
	 */
	protected static Dialog createDialog(MyActionBarActivity pActivity) {
		RelativeLayout layer = (RelativeLayout) LayoutInflater.from(pActivity).inflate(R.layout.alert_dialog, null);
		Dialog dia;
		dia = new Dialog(pActivity);
		dia.setContentView(layer);
		return dia;
	}

	/**
	 * Same text dialog, but the button row is switched to vertical and each button is stretched to
	 * full width with its label right-aligned. The casts require the layout to use a LinearLayout
	 * and MyButton views for these ids.
	 */
	public static Dialog showDialogVerticalButtons(MyActionBarActivity pActivity, String pTitle, String pMsg, String pPositiveLabel, String pNegativeLabel, DialogInterface.OnClickListener pPositiveListener, DialogInterface.OnClickListener pNegativeListener) {
		Dialog dialog = createDialog(pActivity);

		((LinearLayout) dialog.findViewById(R.id.button_layer)).setOrientation(LinearLayout.VERTICAL);
		MyButton btnPositive = (MyButton) dialog.findViewById(R.id.positive_button);
		MyButton btnNegative = (MyButton) dialog.findViewById(R.id.negative_button);
		btnPositive.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		btnPositive.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		btnNegative.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		btnNegative.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

		if (pActivity.showDialog(dialog)) {
			init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setContent(pMsg).setPositiveLabel(pPositiveLabel).setPositiveListener(pPositiveListener).setNegativeLabel(pNegativeLabel).setNegativeListener(pNegativeListener));
		}
		return dialog;
	}

	/**
	 * Determinate horizontal progress dialog over the range 0 to 100, starting at 0. The title is
	 * set only when non-null, so a null title leaves the platform default in place.
	 */
	public static AlertDialog showProgressDialog(MyActionBarActivity pActivity, DialogContainer pContainer) {
		ProgressDialog dia = new ProgressDialog(pActivity, R.style.DefaultDialog);
		if (pContainer.getTitle() != null) {
			dia.setTitle(pContainer.getTitle());
		}
		// Resource id 0 means no icon is shown.
		dia.setIcon(0);
		dia.setProgressDrawable(pActivity.getResources().getDrawable(R.drawable.seekbar_progress));
		dia.setMax(100);
		dia.setProgress(0);
		dia.setIndeterminate(false);
		dia.setOwnerActivity(pActivity);
		dia.setMessage(pContainer.getContent());
		dia.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		if (pActivity.showDialog(dia)) {
			init(pActivity, dia, pContainer);
		}
		return dia;
	}

	/**
	 * Same setup as the determinate version, but indeterminate with a custom animation drawable.
	 * No horizontal style is set, so the default spinner style is used. The max and progress
	 * values have no visible effect while indeterminate.
	 */
	public static AlertDialog showIndeterminateProgressDialog(MyActionBarActivity pActivity, DialogContainer pContainer) {
		ProgressDialog dia = new ProgressDialog(pActivity, R.style.DefaultDialog);
		if (pContainer.getTitle() != null) {
			dia.setTitle(pContainer.getTitle());
		}
		dia.setIcon(0);
		dia.setProgressDrawable(pActivity.getResources().getDrawable(R.drawable.seekbar_progress));
		dia.setMax(100);
		dia.setProgress(0);
		dia.setIndeterminate(true);
		dia.setIndeterminateDrawable(pActivity.getResources().getDrawable(R.drawable.progress_indeterminate));
		dia.setOwnerActivity(pActivity);
		dia.setMessage(pContainer.getContent());

		if (pActivity.showDialog(dia)) {
			init(pActivity, dia, pContainer);
		}
		return dia;
	}

	/**
	 * Single-choice list built with AlertDialog.Builder; the click listener receives the tapped
	 * item index. The container carries only the title, so init binds no buttons here and mainly
	 * installs the dismiss handling.
	 */
	public static AlertDialog showListDialog(MyActionBarActivity pActivity, String pTitle, CharSequence[] pItems, int pSelectedPosition, DialogInterface.OnClickListener pClickListener, boolean pCancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(pActivity);
		builder.setTitle(pTitle).setSingleChoiceItems(pItems, pSelectedPosition, pClickListener).setCancelable(pCancelable).setTitle(pTitle).create();
		AlertDialog dia = builder.create();

		if (pActivity.showDialog(dia)) {
			init(pActivity, dia, new DialogContainer().setTitle(pTitle));
		}
		return dia;
	}

	/**
	 * Returns null instead of creating a dialog when the activity is finishing, so callers of this
	 * overload and the ones that delegate to it must handle null. The other factories have no such
	 * check.
	 */
	public static Dialog showDialog(MyActionBarActivity pActivity, String pTitle, String pMsg, String pNeutralLabel, DialogInterface.OnClickListener pNeutralListener) {
		Dialog dialog;
		if (!pActivity.isFinishing()) {
			dialog = createDialog(pActivity);
			if (pActivity.showDialog(dialog)) {
				init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setContent(pMsg).setNeutralLabel(pNeutralLabel).setNeutralListener(pNeutralListener));
			}
		}
		else {
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Adds a checkbox row. init shows the label, sets the box's initial state and change listener,
	 * and reveals the separator.
	 */
	public static Dialog showDialog(MyActionBarActivity pActivity, String pTitle, String pMsg, String pNeutralLabel, DialogInterface.OnClickListener pNeutralListener, boolean pCheckBoxValue, String pCheckBoxLabel, CompoundButton.OnCheckedChangeListener pCheckBoxListener) {
		Dialog dialog;
		if (!pActivity.isFinishing()) {
			dialog = createDialog(pActivity);
			if (pActivity.showDialog(dialog)) {
				init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setContent(pMsg).setNeutralLabel(pNeutralLabel).setNeutralListener(pNeutralListener).setCheckbox(pCheckBoxLabel, pCheckBoxValue, pCheckBoxListener));
			}
		}
		else {
			dialog = null;
		}
		return dialog;
	}

	public static Dialog showDialog(MyActionBarActivity pActivity, String pTitle, String pMsg, DialogInterface.OnClickListener pNeutralListener) {
		// Uses the OK string as the neutral label and keeps the caller's listener.
		return showDialog(pActivity, pTitle, pMsg, pActivity.getString(R.string.ok), pNeutralListener);
	}

	public static Dialog showDialog(MyActionBarActivity pActivity, String pTitle, String pMsg) {
		// The default neutral listener does nothing but dismiss.
		return showDialog(pActivity, pTitle, pMsg, pActivity.getString(R.string.ok), getNeutralListener());
	}

	/**
	 * A neutral button does not close the dialog by itself, because init routes its click only to
	 * this listener. This listener therefore dismisses explicitly.
	 */
	private static DialogInterface.OnClickListener getNeutralListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface pDialogInterface, int i) {
				pDialogInterface.dismiss();
			}
		};
	}

	/**
	 * Yes/No dialog that is always cancelable.
	 */
	public static Dialog showDialog(MyActionBarActivity pActivity, String pTitle, String pMsg, DialogInterface.OnClickListener pPositiveListener, DialogInterface.OnClickListener pNegativeListener) {
		return showDialog(pActivity, pTitle, pMsg, pActivity.getString(R.string.yes), pActivity.getString(R.string.no), pPositiveListener, pNegativeListener, true);
	}

	public static Dialog showDialog(MyActionBarActivity pActivity, String pTitle, String pMsg, String pPositiveLabel, String pNegativeLabel, DialogInterface.OnClickListener pPositiveListener, DialogInterface.OnClickListener pNegativeListener, boolean pCancelable) {
		Dialog dialog = createDialog(pActivity);
		if (pActivity.showDialog(dialog)) {
			init(pActivity, dialog, new DialogContainer().setTitle(pTitle).setContent(pMsg).setPositiveLabel(pPositiveLabel).setPositiveListener(pPositiveListener).setNegativeLabel(pNegativeLabel).setNegativeListener(pNegativeListener).setCancelable(pCancelable));
		}
		return dialog;
	}

	/**
	 * Callers run this after the activity's showDialog has accepted the dialog, or after show()
	 * for the date picker, so AlertDialog's framework buttons exist by then. The title view is
	 * looked up first by the platform id title and then by alertTitle. An empty or null title
	 * hides the title view. Each button is bound only when its listener is non-null. The container
	 * records the dialog last.
	 */
	public static void init(final MyActionBarActivity pActivity, final Dialog pDialog, final DialogContainer pContainer) {
		Resources resources = pDialog.getContext().getResources();
		pDialog.setTitle(pContainer.getTitle());
		pDialog.setCancelable(pContainer.isCancelable());

		// Title
		int titleId = resources.getIdentifier("title", "id", "android");
		View title = pDialog.findViewById(titleId);
		if (title == null) {
			titleId = resources.getIdentifier("alertTitle", "id", "android");
			title = pDialog.findViewById(titleId);
		}
		if (title != null) {
			TextView titleView = (TextView) title;
			if (TextUtils.isEmpty(pContainer.getTitle())) {
				titleView.setVisibility(View.GONE);
			}
			else {
				titleView.setTextAppearance(pActivity, R.style.DialogTitle);
				titleView.setBackgroundResource(R.color.dialog_background);
			}
		}

		// Title divider
		int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
		// The divider is looked up from the window's decor view, the root of the whole window,
		// rather than from the dialog's content.
		View titleDivider = pDialog.getWindow().getDecorView().findViewById(titleDividerId);
		if (titleDivider != null) {
			titleDivider.setVisibility(View.GONE);
		}

		// Content text
		if (pContainer.getContent() != null) {
			MyTextView content = (MyTextView) pDialog.findViewById(R.id.dialog_content);
			if (content != null) {
				content.setText(pContainer.getContent());
				content.setVisibility(View.VISIBLE);
			}
		}

		// Sub content text
		if (pContainer.getSubContent() != null) {
			MyTextView subContent = (MyTextView) pDialog.findViewById(R.id.dialog_sub_content);
			if (subContent != null) {
				subContent.setText(pContainer.getSubContent());
				subContent.setVisibility(View.VISIBLE);
			}
		}

		// Positive button
		if (pContainer.getPositiveListener() != null) {
			// The custom layout's button takes precedence. For platform AlertDialogs, such as the
			// progress and list dialogs, the framework button is used instead. Setting a
			// View.OnClickListener replaces AlertDialog's own click handling, so such buttons no
			// longer dismiss automatically.
			Button btnPositive = (Button) pDialog.findViewById(R.id.positive_button);
			if (btnPositive == null && pDialog instanceof AlertDialog) {
				btnPositive = ((AlertDialog) pDialog).getButton(AlertDialog.BUTTON_POSITIVE);
			}
			if (btnPositive != null) {
				btnPositive.setText(pContainer.getPositiveLabel());
				btnPositive.setTextColor(pActivity.getResources().getColor(R.color.skin_color));
				btnPositive.setTypeface(Typeface.DEFAULT);
				btnPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The listener receives 0 as its which argument rather than a BUTTON_*
						// constant, so a listener that branches on which sees 0.
						pContainer.getPositiveListener().onClick(pDialog, 0);
					}
				});
				btnPositive.setVisibility(View.VISIBLE);
			}
		}

		// Negative button
		if (pContainer.getNegativeListener() != null) {
			Button btnNegative = (Button) pDialog.findViewById(R.id.negative_button);
			if (btnNegative == null && pDialog instanceof AlertDialog) {
				btnNegative = ((AlertDialog) pDialog).getButton(AlertDialog.BUTTON_NEGATIVE);
			}
			if (btnNegative != null) {
				btnNegative.setText(pContainer.getNegativeLabel());
				btnNegative.setTextColor(pActivity.getResources().getColor(R.color.skin_color));
				btnNegative.setTypeface(Typeface.DEFAULT);
				btnNegative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pContainer.getNegativeListener().onClick(pDialog, 0);
					}
				});
				btnNegative.setVisibility(View.VISIBLE);
			}
		}

		// Neutral button
		if (pContainer.getNeutralListener() != null) {
			Button btnNeutral = (Button) pDialog.findViewById(R.id.neutral_button);
			if (btnNeutral == null && pDialog instanceof AlertDialog) {
				btnNeutral = ((AlertDialog) pDialog).getButton(AlertDialog.BUTTON_NEUTRAL);
			}
			if (btnNeutral != null) {
				btnNeutral.setText(pContainer.getNeutralLabel());
				btnNeutral.setTextColor(pActivity.getResources().getColor(R.color.skin_color));
				btnNeutral.setTypeface(Typeface.DEFAULT);
				btnNeutral.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						pContainer.getNeutralListener().onClick(pDialog, 0);
					}
				});
				btnNeutral.setVisibility(View.VISIBLE);
			}
		}

		// On dismiss (after hiding)
		pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface pDialogInterface) {
				pActivity.getContext().getDialogManager().dismissDialog(pDialogInterface);
				if (pContainer.getOnDismissListener() != null) {
					pContainer.getOnDismissListener().onDismiss(pDialogInterface);
				}
			}
		});

		// Check box
		if (pContainer.hasCheckBox()) {
			MyTextView checkBoxLabel = (MyTextView) pDialog.findViewById(R.id.check_box_label);
			if (checkBoxLabel != null) {
				checkBoxLabel.setText(pContainer.getCheckBoxLabel());
				checkBoxLabel.setVisibility(View.VISIBLE);
			}
			MyCheckBox checkBox = (MyCheckBox) pDialog.findViewById(R.id.checkbox);
			if (checkBox != null) {
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setChecked(pContainer.getCheckBoxValue());
				checkBox.setOnCheckedChangeListener(pContainer.getCheckBoxListener());
			}
			View separator = pDialog.findViewById(R.id.separator);
			if (separator != null) {
				separator.setVisibility(View.VISIBLE);
			}
		}

		// The container keeps a reference to the dialog it configured.
		pContainer.setDialog(pDialog);
	}

	/**
	 * Date picker seeded from the PersistentData's date, which must be non-null for setTime.
	 * DatePicker and Calendar both count months from 0, so March arrives as 2 and passes straight
	 * through. Calendar.getInstance starts at the current instant and set changes only year, month
	 * and day, so the stored date keeps the current time of day. The dialog is shown directly, and
	 * init then hooks the dismiss callback, which reports the stored date. That date changes only
	 * if onDateSet ran.
	 */
	public static DatePickerDialog showDialog(MyActionBarActivity pActivity, final PersistentData<Date> pDate, final IDialogDismissListener<Object> pDismissListener) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pDate.getData());
		DatePickerDialog dia = new DatePickerDialog(pActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int pYear, int pMonth, int pDay) {
				Calendar cal = Calendar.getInstance();
				cal.set(pYear, pMonth, pDay);
				pDate.setData(cal.getTime());
			}
		}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

		dia.show();

		DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (pDismissListener != null) {
					pDismissListener.onDismiss(pDate.getData(), null);
				}
			}
		};

		init(pActivity, dia, new DialogContainer().setOnDismissListener(dismissListener));
		return dia;
	}
}
