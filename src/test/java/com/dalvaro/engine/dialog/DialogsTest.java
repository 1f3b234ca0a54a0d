/*
 * Robolectric tests of the engine's dialogs, all opened from a DialogActivity that setUp builds
 * and resumes for each test. The listeners and the closing() helper append what they receive to
 * mResults, and most tests end by comparing that list in order. click() checks a button's label,
 * clicks it, idles the main looper, and asserts that the dialog is closed and gone from the
 * DialogManager. The tests cover message, list, wheel and date dialogs, a list fragment shown as a
 * form, the selection fragment, progress dialogs, and how the manager stacks dialogs across pause
 * and resume and keeps only one toast.
 */
package com.dalvaro.engine.dialog;

import static com.dalvaro.engine.fragment.list.ListScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaro.engine.DialogSelectionItemContainer;
import com.dalvaro.engine.MyActionBarActivity;
import com.dalvaro.engine.R;
import com.dalvaro.engine.TestSupport;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.SectionItemValidationContainer;
import com.dalvaro.engine.fragment.SectionValidationPersistentContainer;
import com.dalvaro.engine.fragment.list.ListAdapter;
import com.dalvaro.engine.fragment.list.ListSectionItem;
import com.dalvaro.engine.fragment.list.MyListFragment;
import com.dalvaro.engine.util.validation.Validator;
import com.dalvaro.engine.view.DefaultSectionItemView;
import com.dalvaro.engine.view.IDialogDismissListener;
import com.dalvaro.engine.view.WheelContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * E3: the engine's dialogs, opened from a caller's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /** A caller's activity. */
    public static class DialogActivity extends MyActionBarActivity {
        @Override
        public MyActionBarActivity getActionBarActivity() {
            // Returns the activity itself, so the engine's calls through getActionBarActivity
            // reach it.
            return this;
        }
    }

    /** A caller's one-row form whose name is required; its result is the name. */
    public static class NameForm extends MyListFragment {
        @Override
        public void init() {
            // The data source and adapter are set in init; each row shows an edit text bound to
            // the row container's persistent string, with "Name" as the hint.
            dataSource = new NameSource(context);
            mAdapter = new ListAdapter(this) {
                @Override
                public void setupView(int pPosition, View pView, AbstractSectionItem<?> pItem, SectionItemContainer pContainer) {
                    ((DefaultSectionItemView) pView).showEditText(pContainer.getPersistenString(), "Name", InputType.TYPE_CLASS_TEXT, true);
                }
            };
        }

        @Override
        public boolean requiresLogin() {
            return false;
        }
    }

    /** The form's row. */
    static class NameSource extends DefaultDataSource implements IResultDataSource {
        /**
         * Starts as "" and carries a required validator, so an empty submit fails validation.
         */
        private final PersistentData<String> mName = new PersistentData<>("");

        NameSource(Context pContext) {
            super(pContext);
            mName.addValidator(Validator.create(pContext).forType(1).isRequired());
        }

        @Override
        public void init() {
        }

        @Override
        public List<AbstractSectionItem> generateList() {
            // Adds the only row to the inherited data list, wrapping mName so that edits in the
            // row's text field land in it.
            data.add(new ListSectionItem(DefaultSectionItemView.class, new SectionItemValidationContainer(
                    new PersistentData<>(new SectionValidationPersistentContainer())).setPersistenString(mName), 1, false, false));
            return data;
        }

        @Override
        public PersistentData<?> getResult() {
            // The dialog hands this value to onPositiveButton; the form test receives it as
            // ["Ann"].
            return mName;
        }

        @Override
        public boolean validateBeforeSubmit() {
            return true;
        }
    }

    /** A caller's listener: notes what it is given; its positive button closes the dialog. */
    private class Listener implements IDialogClickListener<Object, Object>, IDialogDismissListener<Object> {
        @Override
        public void onNeutralButton(DialogInterface pDialog) {
        }

        /**
         * Records the values and then dismisses, because click() expects the dialog to close.
         */
        @Override
        public void onPositiveButton(DialogInterface pDialog, Object... pValues) {
            mResults.add(Arrays.asList(pValues));
            pDialog.dismiss();
        }

        @Override
        public void onNegativeButton(DialogInterface pDialog) {
        }

        @Override
        public void onDismiss(Object pFirst, Object pSecond) {
            // Records both dismiss values as one pair, even when the second is null.
            mResults.add(Arrays.asList(pFirst, pSecond));
        }
    }

    /**
     * Shared by every listener in a test, so the order of entries reflects the order of the
     * callbacks.
     */
    private final List<Object> mResults = new ArrayList<>();
    private ActivityController<DialogActivity> mController;
    private DialogActivity mActivity;

    @Before
    public void setUp() {
        TestSupport.signWithReleaseKey();
        // The controller is kept so that the manager test can pause and resume the activity.
        mController = Robolectric.buildActivity(DialogActivity.class).setup();
        mActivity = mController.get();
    }

    /**
     * A click listener that records its name and closes the dialog.
     */
    private DialogInterface.OnClickListener closing(final String pName) {
        return (pDialog, pWhich) -> {
            mResults.add(pName);
            pDialog.dismiss();
        };
    }

    private static String text(Dialog pDialog, int pId) {
        View view = pDialog.findViewById(pId);
        // A view that is not visible reads as null, which is how the tests check that a button is
        // hidden.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    /** Clicks the button after checking its label (buttons show it in capitals); the dialog must close. */
    private void click(Dialog pDialog, int pId, String pLabel) {
        assertEquals(pLabel, text(pDialog, pId));
        pDialog.findViewById(pId).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(pDialog.isShowing());
        // A closed dialog must also be removed from the manager's list.
        assertFalse(mActivity.getContext().getDialogManager().getDialogs().contains(pDialog));
    }

    @Test
    public void messageDialogsShowTheirTextsAndButtonsEachCallingItsListenerAndClosing() {
        Dialog ok = AbstractDialog.showDialog(mActivity, "Title", "Message");
        assertEquals("Title", shadowOf(ok).getTitle());
        assertEquals("Message", text(ok, R.id.dialog_content));
        assertNull(text(ok, R.id.positive_button));
        // A plain message dialog hides its positive button and shows only a neutral "OK".
        click(ok, R.id.neutral_button, "OK");

        Dialog yesNo = AbstractDialog.showDialog(mActivity, "T", "Sure?", closing("yes"), closing("no"));
        assertEquals("YES", text(yesNo, R.id.positive_button));
        click(yesNo, R.id.negative_button, "NO");

        Dialog sub = AbstractDialog.showSubtitleDialog(mActivity, "T", "M", "Small print", "A", "B", closing("a"), closing("b"));
        assertEquals("Small print", text(sub, R.id.dialog_sub_content));
        click(sub, R.id.positive_button, "A");

        Dialog vertical = AbstractDialog.showDialogVerticalButtons(mActivity, "T", "M", "Up", "Down", closing("up"), closing("down"));
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) vertical.findViewById(R.id.button_layer)).getOrientation());
        click(vertical, R.id.negative_button, "DOWN");

        // The box starts checked because of the true argument; clicking it once sends false to the
        // check listener before "fine" is recorded.
        Dialog check = AbstractDialog.showDialog(mActivity, "T", "M", "Fine", closing("fine"), true, "Remember", (pView, pChecked) -> mResults.add(pChecked));
        CheckBox box = (CheckBox) check.findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        assertEquals("Remember", text(check, R.id.check_box_label));
        box.performClick();
        click(check, R.id.neutral_button, "FINE");

        // Only the buttons clicked in this test record anything, in click order: "no", "a",
        // "down", false, "fine".
        assertEquals(Arrays.asList("no", "a", "down", false, "fine"), mResults);
    }

    @Test
    public void listWheelAndDateDialogsReportTheChoice() {
        // Item 1 starts checked; clicking item 2 records "item" and closes the dialog.
        AlertDialog list = AbstractDialog.showListDialog(mActivity, "Pick", new CharSequence[]{"x", "y", "z"}, 1, closing("item"), true);
        assertEquals(1, list.getListView().getCheckedItemPosition());
        shadowOf(list).clickOnItem(2);
        assertFalse(list.isShowing());

        WheelContainer wheels = new WheelContainer().setValues1(new String[]{"a", "b", "c"}).setSelectedValue1("b")
                .setValues2(new Integer[]{10, 20}).setSelectedValue2(20);
        // The listener's cast picks the overload: as a dismiss listener it receives the selected
        // values; as a click listener, in the byIndex dialog, it receives the indices.
        Dialog byValue = AbstractDialog.showWheelSelectionDialog(mActivity, "Wheels", wheels, (IDialogDismissListener<Object>) new Listener());
        NumberPicker wheel1 = (NumberPicker) byValue.findViewById(R.id.wheel_1);
        // "b" is at index 1 of the first wheel and 20 at index 1 of the second.
        assertEquals(1, wheel1.getValue());
        assertEquals(1, ((NumberPicker) byValue.findViewById(R.id.wheel_2)).getValue());
        wheel1.setValue(2);
        // After moving the first wheel to index 2, closing reports the values "c" and 20.
        click(byValue, R.id.neutral_button, "OK");

        Dialog byIndex = AbstractDialog.showWheelSelectionDialog(mActivity, "Wheels", wheels, (IDialogClickListener) new Listener());
        // The container still selects "b" and 20, so the positive button reports indices 1 and 1.
        click(byIndex, R.id.positive_button, "OK");

        PersistentData<Date> date = new PersistentData<>(new Date(0));
        DatePickerDialog picker = AbstractDialog.showDialog(mActivity, date, new Listener());
        // The leap day set on the picker is written into the PersistentData when positive is
        // pressed, and onDismiss gets that date with null.
        picker.updateDate(2020, Calendar.FEBRUARY, 29);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2020-02-29", new SimpleDateFormat("yyyy-MM-dd").format(date.getData()));
        assertEquals(Arrays.asList("item", Arrays.asList("c", 20), Arrays.asList(1, 1), Arrays.asList(date.getData(), null)), mResults);
    }

    @Test
    public void aListFragmentInADialogDeliversItsResultOnlyOnceValid() {
        NameForm form = new NameForm();
        Dialog dialog = AbstractDialog.showFragmentDialog(mActivity, "Who", form, new Listener(), null, new Bundle(), "Save", "Cancel");
        ShadowLooper.idleMainLooper();
        // Submitting the empty name keeps the dialog open and records nothing.
        dialog.findViewById(R.id.positive_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertTrue(mResults.isEmpty());
        DefaultSectionItemView row = (DefaultSectionItemView) form.getAdapter().getViewByPosition(0);
        // The failed validation shows the required message as the row's secondary text.
        assertEquals(mActivity.getString(R.string.validation_message_required), row.getSecondaryText());

        row.getEditText().setText("Ann");
        // Once a name is entered, "SAVE" closes the dialog and passes ["Ann"] as the values to
        // onPositiveButton.
        click(dialog, R.id.positive_button, "SAVE");
        assertEquals(Arrays.asList(Arrays.asList("Ann")), mResults);
    }

    private static View row(Dialog pDialog, int pPosition) {
        // The holder exists only for rows already laid out, so the callers idle the looper first.
        return ((RecyclerView) pDialog.findViewById(R.id.list)).findViewHolderForAdapterPosition(pPosition).itemView;
    }

    /**
     * Reads the right-hand checkbox of the first three rows, matching the three items these tests
     * use.
     */
    private static List<Boolean> checks(Dialog pDialog) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            checks.add(((CheckBox) row(pDialog, i).findViewById(R.id.right_checkbox)).isChecked());
        }
        return checks;
    }

    @Test
    public void theSelectionFragmentReportsThePickedItem() {
        List<DialogSelectionItemContainer> items = new ArrayList<>();
        for (String name : new String[]{"Red", "Green", "Blue"}) {
            items.add(new DialogSelectionItemContainer().setPrimaryName(name));
        }
        DialogSelectionFragment.openFragment(mActivity, "Colour", items.get(1), items, new Listener());
        Dialog dialog = mActivity.getContext().getDialogManager().getLastDialog();
        ShadowLooper.idleMainLooper();
        // Opening with items.get(1) as the selection checks only the middle row.
        assertEquals(Arrays.asList(false, true, false), checks(dialog));
        // Without buttons, tapping a row closes the dialog at once and onDismiss gets that item
        // with null.
        row(dialog, 2).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        DialogSelectionFragment.openFragment(mActivity, "Colour", items.get(1), items, new Listener(), "Cancel", "Choose");
        Dialog withButtons = mActivity.getContext().getDialogManager().getLastDialog();
        ShadowLooper.idleMainLooper();
        row(withButtons, 0).performClick();
        ShadowLooper.idleMainLooper();
        // With buttons, tapping a row only moves the check, and "CHOOSE" then passes the checked
        // item to onPositiveButton.
        assertEquals(Arrays.asList(true, false, false), checks(withButtons));
        click(withButtons, R.id.positive_button, "CHOOSE");
        assertEquals(Arrays.asList(Arrays.asList(items.get(2), null), Arrays.asList(items.get(0))), mResults);

        // nothing selected yet: no row checked, and the list does not scroll to row -1
        DialogSelectionFragment.openFragment(mActivity, "Colour", null, items, new Listener());
        Dialog none = mActivity.getContext().getDialogManager().getLastDialog();
        idle(200);
        assertEquals(Arrays.asList(false, false, false), checks(none));
        row(none, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(none.isShowing());
        // The third recorded entry is the tapped middle item paired with null.
        assertEquals(Arrays.asList(items.get(1), null), mResults.get(2));
    }

    @Test
    public void progressDialogsFollowTheirContainer() {
        // The determinate bar runs in ActivityShellTest's download.
        assertTrue(((ProgressDialog) AbstractDialog.showIndeterminateProgressDialog(mActivity, new DialogContainer())).isIndeterminate());

        DialogContainer full = new DialogContainer().setFullscreenProgress(new ColorDrawable(), R.drawable.seekbar_progress);
        Dialog screen = AbstractDialog.showFullScreenProgressDialog(mActivity, full);
        // The full-screen progress dialog cannot be cancelled.
        assertFalse(shadowOf(screen).isCancelable());
        full.updateContent(70, 0, "Nearly");
        ShadowLooper.idleMainLooper();
        // After idling, updateContent's value of 70 and its text reach the progress bar and the
        // text view.
        assertEquals(70, ((ProgressBar) screen.findViewById(R.id.progressbar)).getProgress());
        assertEquals("Nearly", text(screen, R.id.text));
    }

    @Test
    public void theManagerStacksDialogsBringsTheTopOneBackAfterAPauseAndKeepsOneToast() {
        Dialog first = AbstractDialog.showDialog(mActivity, "1", "first");
        Dialog second = AbstractDialog.showDialog(mActivity, "2", "second");
        DialogManager manager = mActivity.getContext().getDialogManager();
        // The manager lists open dialogs in the order they were shown.
        assertEquals(Arrays.asList(first, second), manager.getDialogs());

        mController.pause();
        // Pausing hides the top dialog's window by setting its decor view to GONE.
        assertEquals(View.GONE, second.getWindow().getDecorView().getVisibility());
        mController.resume();
        // After resume the same dialog is still the top one, showing and visible again.
        assertSame(second, manager.getLastDialog());
        assertTrue(second.isShowing());
        assertEquals(View.VISIBLE, second.getWindow().getDecorView().getVisibility());
        manager.dismissLastDialog();
        assertFalse(second.isShowing());
        // Dismissing the top dialog makes the one shown before it the last dialog.
        assertSame(first, manager.getLastDialog());

        Toast one = Toast.makeText(mActivity, "one", Toast.LENGTH_LONG);
        Toast two = Toast.makeText(mActivity, "two", Toast.LENGTH_LONG);
        mActivity.showToast(one);
        mActivity.showToast(two);
        // Showing a second toast cancels the first, so only the newest one stays shown.
        assertTrue(shadowOf(one).isCancelled());
        assertFalse(shadowOf(two).isCancelled());
    }
}
