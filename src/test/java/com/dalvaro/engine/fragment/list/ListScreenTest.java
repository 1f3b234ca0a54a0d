/*
 * Robolectric tests that drive the list engine through callers' classes. The first group is a
 * README-style fruit list; the second is ShopListFragment, whose rows, column count and row
 * binding come from static fields that each test sets before open() starts HostActivity with the
 * fragment named in its intent. The fragment's callbacks append short strings to its events list,
 * and the tests compare that list in order. Work that the engine posts to the main looper runs
 * only when idle() advances the clock, so the tests call it after each such step. openForm binds
 * one row of each kind to PersistentData fields held by the test instance.
 */
package com.dalvaro.engine.fragment.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvaro.engine.FragmentContainer;
import com.dalvaro.engine.MyActionBarActivity;
import com.dalvaro.engine.R;
import com.dalvaro.engine.TestSupport;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.FloatingActionMenu;
import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.PersistentData;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.SectionItemEvent;
import com.dalvaro.engine.fragment.SectionItemValidationContainer;
import com.dalvaro.engine.fragment.SectionValidationPersistentContainer;
import com.dalvaro.engine.misc.AvatarDrawable;
import com.dalvaro.engine.util.validation.Validator;
import com.dalvaro.engine.view.*;
import com.dalvaro.engine.view.header.DefaultListHeaderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Issue 10: the list screen (E10), its rows and forms (E11) and the README's example. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    // The README's example, as its caller writes it (there each class is a file of its own).
    public static class FruitActivity extends MyActionBarActivity {
        @Override
        protected void onCreate(Bundle pSavedInstanceState) {
            super.onCreate(pSavedInstanceState);
            // Fragments are set up only on a first start. The title passed under KEY_TITLE is what
            // the test later reads back from the action bar.
            if (pSavedInstanceState == null) {
                Bundle arguments = new Bundle();
                arguments.putString(MyFragment.KEY_TITLE, "Fruit");
                initFragments(new FragmentContainer(FruitListFragment.class, arguments));
            }
        }

        @Override
        public MyActionBarActivity getActionBarActivity() {
            return this;
        }
    }

    public static class FruitListFragment extends MyListFragment {
        @Override
        public void init() {
            // Both fields belong to the base class, and the engine reads them after init()
            // returns, so they must be set here.
            dataSource = new FruitDataSource(getContext());
            mAdapter = new FruitAdapter(this);
        }

        @Override
        public boolean requiresLogin() {
            return false;
        }

        @Override
        public void onActionPerformed(View pView, AbstractSectionItem pItem, SectionItemContainer pContainer, SectionItemEvent pEvent) {
            // Only plain taps are reported. obj1 holds the name set in FruitDataSource, so tapping
            // the row after the header shows "Picked Apple".
            if (SectionItemEvent.TYPE.CLICK.equals(pEvent.getType())) {
                Toast.makeText(getActivity(), "Picked " + pContainer.getObj1(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static class FruitDataSource extends DefaultDataSource {
        public FruitDataSource(Context pContext) {
            super(pContext);
        }

        @Override
        public void init() {
        }

        @Override
        public List<AbstractSectionItem> generateList() {
            // The header goes first, then three rows, which gives the list order "Fruit", "Apple",
            // "Banana", "Cherry" that the test expects.
            data.add(ListSectionItem.createHeader("Fruit"));
            for (String name : new String[]{"Apple", "Banana", "Cherry"}) {
                data.add(new ListSectionItem(DefaultSectionItemView.class, new SectionItemContainer().setObj1(name), 0));
            }
            return data;
        }
    }

    public static class FruitAdapter extends ListAdapter {
        public FruitAdapter(IListFragment pFragment) {
            super(pFragment);
        }

        @Override
        public void setupView(int pPosition, View pView, AbstractSectionItem<?> pItem, SectionItemContainer pContainer) {
            // The cast only holds after this check, and rows of any other view class get nothing
            // from this adapter.
            if (pItem.isInstanceOf(DefaultSectionItemView.class)) {
                ((DefaultSectionItemView) pView).showContentText((String) pContainer.getObj1());
            }
        }
    }
    // End of the README's example.

    /** A caller's activity showing the fragment its intent names. */
    public static class HostActivity extends MyActionBarActivity {
        @Override
        public MyActionBarActivity getActionBarActivity() {
            return this;
        }
    }

    /**
     * Lets each test replace how ShopListFragment's adapter binds a row, without subclassing; it
     * is installed through the static sBinder.
     */
    interface Binder {
        void bind(View pView, AbstractSectionItem<?> pItem, SectionItemContainer pContainer);
    }

    /** A caller's list using each option of the engine; the rows and how they bind are the test's. */
    public static class ShopListFragment extends MyListFragment {
        /**
         * These are static because the engine creates the fragment from its class, named in a
         * FragmentContainer, so a test cannot pass them in. They outlive a test, which is why
         * setUp resets them.
         */
        static List<AbstractSectionItem> sRows;
        static int sColumns;
        static Binder sBinder;
        /**
         * Each callback below appends one line here, in the order the callbacks happen.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void init() {
            // generateList copies sRows each time it runs, so a test can replace sRows and then
            // call animatedUpdate or update to show new rows.
            dataSource = new DefaultDataSource(getContext()) {
                @Override
                public void init() {
                }

                @Override
                public List<AbstractSectionItem> generateList() {
                    data.addAll(sRows);
                    return data;
                }

                @Override
                public int getColumns() {
                    // With 2, rows share a line two by two, and a row given setColumnSpan(2) takes
                    // the full width.
                    return sColumns;
                }
            };
            mAdapter = new ListAdapter(this) {
                @Override
                public void setupView(int pPosition, View pView, AbstractSectionItem<?> pItem, SectionItemContainer pContainer) {
                    // A test's binder takes precedence. Without one, a default row shows
                    // String.valueOf(obj1), so a null object shows "null".
                    if (sBinder != null) {
                        sBinder.bind(pView, pItem, pContainer);
                    } else if (pView instanceof DefaultSectionItemView) {
                        ((DefaultSectionItemView) pView).showContentText(String.valueOf(pContainer.getObj1()));
                    }
                }
            };
            // Set only by with("fab"). Buttons 2 and 3 are given this fragment as their listener
            // and button 1 is not, so tapping button 1 only opens the menu.
            if (getArguments().getBoolean("fab")) {
                getFloationActionMenu().initFloatingAction1(android.R.drawable.ic_menu_add, Color.RED);
                getFloationActionMenu().initFloatingAction2(android.R.drawable.ic_menu_edit, Color.RED, this);
                getFloationActionMenu().initFloatingAction3(android.R.drawable.ic_menu_delete, Color.RED, this);
                getFloationActionMenu().showMenu();
            }
        }

        @Override
        public boolean requiresLogin() {
            return false;
        }

        @Override
        public boolean hasLoadNextContext() {
            // Turns on loading more; the engine then calls onLoadNextContent, recorded as "next".
            return true;
        }

        @Override
        public void onLoadNextContent() {
            events.add("next");
        }

        @Override
        public void onRefreshList(boolean pFromUser) {
            // Records who asked: opening a refreshable list gives "refresh false", and a pull
            // gives "refresh true".
            events.add("refresh " + pFromUser);
        }

        @Override
        public void onConfirmMultiSelection() {
            // Records the selected objects at the moment of confirming, for example "delete
            // [Apple, Plum]"; their order is not fixed.
            events.add("delete " + getAdapter().getSelectedObjects());
        }

        @Override
        public void onFloatingAction2Clicked() {
            events.add("fab2");
        }

        @Override
        public void onActionPerformed(View pView, AbstractSectionItem pItem, SectionItemContainer pContainer, SectionItemEvent pEvent) {
            // The base handling runs first. The line then records the event type, obj1 and, when
            // the event came from a sub-view with an id, that id's resource name: a tap on the
            // whole row gives "CLICK Apple", a tap on the switch gives "CLICK News right_switch".
            super.onActionPerformed(pView, pItem, pContainer, pEvent);
            int id = pEvent.getSubViewId();
            events.add(pEvent.getType() + " " + pContainer.getObj1() + (id > 0 ? " " + getResources().getResourceEntryName(id) : ""));
        }
    }

    /** A caller's swipe-to-action row: left action, main layer and right action side by side. */
    public static class SwipeRow extends AbstractSectionItemView {
        public SwipeRow(Context pContext) {
            super(pContext);
            // The view tree is built in code, using the ids the engine looks up. A horizontal
            // strip inside the scroll view holds an 80 px left action, the 400 px main layer and
            // an 80 px right action, each 100 px high.
            SwipeToActionScrollView scroll = new SwipeToActionScrollView(pContext);
            scroll.setId(R.id.swipe_to_action_scrollview);
            LinearLayout strip = new LinearLayout(pContext);
            int[] ids = {R.id.swipe_to_action_left, R.id.layer, R.id.swipe_to_action_right};
            for (int id : ids) {
                // Only the main layer is a RelativeLayout; both side actions are LinearLayouts.
                View part = id == R.id.layer ? new RelativeLayout(pContext) : new LinearLayout(pContext);
                part.setId(id);
                strip.addView(part, id == R.id.layer ? 400 : 80, 100);
            }
            scroll.addView(strip);
            addView(scroll);
        }

        @Override
        public void reset() {
        }
    }

    /**
     * openForm binds these to the switch, the check box, the edit text and the seek bar, and the
     * tests read them back through getData. The volume starts at 5.
     */
    private final PersistentData<Boolean> mNews = new PersistentData<>(false);
    private final PersistentData<Boolean> mTerms = new PersistentData<>(false);
    private final PersistentData<String> mName = new PersistentData<>("");
    private final PersistentData<Integer> mVolume = new PersistentData<>(5);
    /**
     * The end time is 26 h 3 min 30 s from now: (26 × 60 + 3) × 60 + 30 = 93 810 s, times 1000 ms.
     * The timer row therefore shows 1 day, 2 hours, 3 minutes, and the extra 30 s keeps the
     * minutes at 3 while the test runs.
     */
    private final Date mEnd = new Date(System.currentTimeMillis() + ((26 * 60 + 3) * 60 + 30) * 1000L);
    /**
     * Both are set by openForm. mRows is the list of the form's fragment.
     */
    private ShopListFragment mList;
    private RecyclerView mRows;

    /** Also run by the other tests that use these callers' classes. */
    @Before
    public void setUp() {
        TestSupport.signWithReleaseKey();
        // The static fields keep their values across tests, so each test starts again from one
        // column, no rows and no binder.
        ShopListFragment.sRows = new ArrayList<>();
        ShopListFragment.sColumns = 1;
        ShopListFragment.sBinder = null;
    }

    public static void idle(long pMillis) {
        // Advances the main looper's clock by pMillis, which runs every posted or delayed task due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
    }

    static ListSectionItem row(String pText) {
        // A default row whose object is the given text.
        return new ListSectionItem(DefaultSectionItemView.class, new SectionItemContainer().setObj1(pText), 0, true, true);
    }

    static ShopListFragment open(Bundle pArguments, AbstractSectionItem... pRows) {
        // Copied into an ArrayList so that the data source gets a list it can grow, rather than a
        // fixed-size one.
        ShopListFragment.sRows = new ArrayList<>(Arrays.asList(pRows));
        // The "fragmentData" extra carries the FragmentContainer's arguments, which is how
        // HostActivity learns which fragment to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra("fragmentData", new FragmentContainer(ShopListFragment.class, pArguments).getArguments());
        // setup() takes the activity through create, start and resume. The 500 ms idle then lets
        // the list load and lay out before the main fragment is returned.
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        idle(500);
        return (ShopListFragment) activity.getMainFragment();
    }

    private static Bundle with(String pKey) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(pKey, true);
        return arguments;
    }

    /** The rows' texts in list order ("?" for a row without one). */
    private static List<String> texts(RecyclerView pList) {
        // The array has one slot per adapter item, but only attached children fill theirs. Slots
        // for rows off screen stay null, so callers keep lists short or use a tall screen.
        String[] texts = new String[pList.getAdapter().getItemCount()];
        for (int i = 0; i < pList.getChildCount(); i++) {
            View row = pList.getChildAt(i);
            // A row's text is taken from primary_text first, then from the header id. Rows with
            // neither give "?".
            TextView text = row.findViewById(R.id.primary_text) != null ? row.findViewById(R.id.primary_text) : row.findViewById(R.id.header);
            // A child that is no longer bound to an adapter position reports -1 and is skipped.
            if (pList.getChildAdapterPosition(row) >= 0) {
                texts[pList.getChildAdapterPosition(row)] = text == null ? "?" : text.getText().toString();
            }
        }
        return Arrays.asList(texts);
    }

    @Test
    public void readmeExampleShowsItsRowsAndHearsATap() {
        // Built without an intent: FruitActivity creates its own fragment in onCreate.
        FruitActivity activity = Robolectric.buildActivity(FruitActivity.class).setup().get();
        idle(500);
        RecyclerView list = ((MyListFragment) activity.getMainFragment()).getGridList();

        assertEquals(Arrays.asList("Fruit", "Apple", "Banana", "Cherry"), texts(list));
        assertEquals("Fruit", activity.getSupportActionBar().getTitle());
        // Child 0 is the header, so child 2 is Banana.
        list.getChildAt(2).performClick();
        assertEquals("Picked Banana", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyRowKindShowsInItsColumnsAndTapsReachTheFragment() {
        // Two columns. Every row except the two plain rows spans both columns, so only Apple and
        // Pear share a line.
        ShopListFragment.sColumns = 2;
        ShopListFragment f = open(new Bundle(), ListSectionItem.createHeader("Fruit", "2 kinds").setColumnSpan(2),
                row("Apple"), row("Pear"), ListSectionItem.createSeparator(true, RuntimeEnvironment.getApplication()).setColumnSpan(2),
                ListSectionItem.createHeaderMaterial("Nuts").setColumnSpan(2), ListSectionItem.createNoContentItem("None left", null).setColumnSpan(2),
                ListSectionItem.createSeparator(true, true, 16).setColumnSpan(2), ListSectionItem.createSeparator(false, 4).setColumnSpan(2),
                ListSectionItem.createFooter("The end").setColumnSpan(2));
        RecyclerView list = f.getGridList();
        View header = list.getChildAt(0), apple = list.getChildAt(1), pear = list.getChildAt(2);

        // Separators and the no-content row have neither primary nor header text, so they read as
        // "?".
        assertEquals(Arrays.asList("Fruit", "Apple", "Pear", "?", "Nuts", "?", "?", "?", "The end"), texts(list));
        assertEquals("2 kinds", ((TextView) header.findViewById(R.id.right_text)).getText().toString());
        assertEquals("None left", ((TextView) list.getChildAt(5).findViewById(R.id.content_text)).getText().toString());
        assertEquals(list.getWidth(), header.getWidth());
        assertEquals(apple.getTop(), pear.getTop());
        // Pear starts at half the list's width, beside Apple.
        assertEquals(list.getWidth() / 2, pear.getLeft());
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.separator).getVisibility());
        // The separator created with inset 16 starts 16 px from the row's left edge.
        assertEquals(16, list.getChildAt(6).findViewById(R.id.separator).getLeft());
        assertEquals(View.GONE, list.getChildAt(7).findViewById(R.id.separator).getVisibility());

        header.performClick();
        apple.performClick();
        pear.performLongClick();
        // Tapping the header records nothing; only the plain rows report their taps.
        assertEquals(Arrays.asList("CLICK Apple", "LONG_CLICK Pear"), f.events);
    }

    @Test
    public void pullToRefreshAndLoadingMore() throws Exception {
        // 40 rows make the list longer than the screen, so it can be scrolled to reach the end.
        ListSectionItem[] rows = new ListSectionItem[40];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = row("Item " + i);
        }
        // Item 0 shows a divider; a row that its view is used for again shows none
        List<Object> dividers = new ArrayList<>();
        // The check runs before showDivider, so it sees the separator state the view arrives with,
        // not the divider that this binding sets for Item 0.
        ShopListFragment.sBinder = (pView, pItem, pContainer) -> {
            ((DefaultSectionItemView) pView).showContentText(String.valueOf(pContainer.getObj1()));
            if (pView.findViewById(R.id.separator).getVisibility() == View.VISIBLE) {
                dividers.add(pContainer.getObj1());
            }
            if (pContainer.getObj1().equals("Item 0")) {
                ((DefaultSectionItemView) pView).showDivider(true);
            }
        };
        ShopListFragment f = open(with(MyFragment.KEY_IS_REFRESHABLE), rows);
        SwipeRefreshLayout swipe = f.swipeLayer;
        // Opening a refreshable list refreshes once without the user.
        assertEquals(Arrays.asList("refresh false"), f.events);

        // The finger goes down at y 50 and moves in 30 px steps to y 600, far enough to start a
        // refresh before it is lifted.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // The pull is handed on when the spinner's animation ends, which Robolectric does not draw.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("refresh true", f.events.get(1));
        // update() ends the spinner once its posted work has run.
        f.update();
        idle(500);
        assertFalse(swipe.isRefreshing());

        f.getGridList().smoothScrollToPosition(10);
        idle(3000);
        // Scrolling to row 10 does not reach the end, so nothing new is recorded.
        assertEquals(2, f.events.size());
        f.getGridList().smoothScrollToPosition(39);
        idle(3000);
        // Reaching row 39, the last one, asks for more content.
        assertEquals("next", f.events.get(2));
        assertEquals(Collections.emptyList(), dividers);
    }

    @Test
    public void multiSelectionSelectsCountsDeletesAndLeaves() {
        // The last row has no object, which the later selection step relies on.
        ShopListFragment f = open(with(MyFragment.KEY_HAS_MULTISELECTION), row("Apple"), row("Pear"), row("Plum"), row(null));
        RecyclerView list = f.getGridList();

        // A long press starts selection mode with that row selected. Taps then toggle rows instead
        // of being reported, which is why events stays empty.
        list.getChildAt(0).performLongClick();
        idle(100);
        assertTrue(f.isMultiSelectionMode());
        assertEquals("1 selected", f.multiSelectionActionMode.getTitle());
        list.getChildAt(2).performClick();
        idle(100);
        assertEquals("2 selected", f.multiSelectionActionMode.getTitle());
        // A selected row is painted with the transparent skin colour.
        assertEquals(f.getResources().getColor(R.color.skin_color_transparent), ((ColorDrawable) list.getChildAt(2).getBackground()).getColor());
        assertTrue(f.events.isEmpty());

        // The delete action confirms the selection, which calls onConfirmMultiSelection.
        f.multiSelectionActionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertTrue(f.events.get(0).matches("delete \\[(Apple, Plum|Plum, Apple)]"));
        // a row without an object is selected too
        list.getChildAt(3).performClick();
        idle(100);
        assertEquals("3 selected", f.multiSelectionActionMode.getTitle());
        // Finishing the action mode leaves selection mode and clears the selection, so a later tap
        // is reported as a normal click again.
        f.multiSelectionActionMode.finish();
        idle(100);
        assertFalse(f.isMultiSelectionMode());
        assertEquals(0, f.getAdapter().getSelectedCount());
        list.getChildAt(1).performClick();
        assertEquals("CLICK Pear", f.events.get(1));
    }

    @Test
    public void posterFadesTheActionBarAndTheFloatingMenuOpens() {
        ListSectionItem[] rows = new ListSectionItem[12];
        // The poster row comes first, with sub-type 1.
        rows[0] = new ListSectionItem(ImageHeaderItemView.class, new SectionItemContainer().setPoster(true), 1);
        for (int i = 1; i < rows.length; i++) {
            rows[i] = row("Item " + i);
        }
        ShopListFragment f = open(with("fab"), rows);
        RecyclerView list = f.getGridList();
        Drawable bar = f.getActionBarActivity().getToolbar().getBackground();
        int posterHeight = list.getChildAt(0).getHeight();

        // The toolbar is fully clear while the poster is at the top. It reaches about 255 / 2 ≈
        // 127 after half the poster's height has scrolled off, and 255 once the poster is gone.
        assertEquals(0, bar.getAlpha());
        list.scrollBy(0, posterHeight / 2);
        idle(100);
        assertEquals(127, bar.getAlpha(), 2);
        list.scrollBy(0, posterHeight);
        idle(100);
        assertEquals(255, bar.getAlpha());

        FloatingActionMenu menu = f.getFloationActionMenu();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertFalse(menu.areButtonsShown());
        // Button 1 opens the menu and shows buttons 2 and 3. Button 2 reports to the fragment, and
        // the menu is closed after the tap.
        menu.getFloatingAction1().performClick();
        idle(1000);
        assertEquals(View.VISIBLE, menu.getFloatingAction2().getVisibility());
        assertEquals(View.VISIBLE, menu.getFloatingAction3().getVisibility());
        assertTrue(menu.getFloatingAction2().isEnabled());
        menu.getFloatingAction2().performClick();
        assertEquals(Arrays.asList("fab2"), f.events);
        assertFalse(menu.areButtonsShown());
    }

    @Test
    public void animatedUpdatePutsEachChangedRowInItsPlaceAndChangesAskFirst() {
        ShopListFragment f = open(new Bundle(), row("A"), row("B"), row("C"));
        RecyclerView list = f.getGridList();

        // A, B, C becomes A, X, C, Y: one row changed in place and one added at the end.
        ShopListFragment.sRows = new ArrayList<>(Arrays.asList(row("A"), row("X"), row("C"), row("Y")));
        f.animatedUpdate();
        // the next frame's layout, before the update's own delayed rebinding of the visible rows
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // The new rows appear in their new places even before the delayed rebinding.
        assertEquals(Arrays.asList("A", "X", "C", "Y"), texts(list));

        final List<Integer> answers = new ArrayList<>();
        // The first listener answers the positive button and the second the negative one, so the
        // positive click records 1.
        f.showChangesDialog((pDialog, pWhich) -> answers.add(1), (pDialog, pWhich) -> answers.add(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Discard your changes?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals(Arrays.asList(1), answers);

        // the only header is replaced in two updates in a row; the footer keeps its own view type
        f = open(new Bundle(), ListSectionItem.createHeader("Chores", "2 open"), row("A"), row("B"), ListSectionItem.createFooter("End"));
        // Each pass replaces the header and the third row, then idles long enough for the update
        // to finish, so the second pass starts from the first pass's result.
        for (String open : new String[]{"3 open", "1 open"}) {
            ShopListFragment.sRows = new ArrayList<>(Arrays.asList(ListSectionItem.createHeader("Chores", open), row("A"), row(open), ListSectionItem.createFooter("End")));
            f.animatedUpdate();
            idle(1000);
        }
        assertEquals(Arrays.asList("Chores", "A", "1 open", "End"), texts(f.getGridList()));
    }

    /** Opens a form of each kind of row, as a caller binds them. */
    private void openForm() {
        // The required-value rule on mName is what makes the empty edit text fail validation later
        // on.
        mName.addValidator(Validator.create(RuntimeEnvironment.getApplication()).forType(4).isRequired());
        ShopListFragment.sBinder = (pView, pItem, pContainer) -> {
            if (pView instanceof DefaultSectionItemView v) {
                // Default rows are told apart by sub-type: 0 is a profile row, 1 a switch on
                // mNews, 2 a check box on mTerms, 3 a right button, and anything else an edit text
                // on mName.
                switch (pItem.getSubType()) {
                    case 0 -> {
                        v.showContentText("Ann");
                        v.showSecondaryText("Member");
                        v.showRightText("3");
                        v.showAvatar(android.R.drawable.ic_menu_camera, R.color.skin_color);
                        v.showRightIcon(android.R.drawable.ic_menu_info_details, Color.RED);
                    }
                    case 1 -> v.showSwitch(mNews);
                    case 2 -> v.showRightCheckBox(mTerms);
                    case 3 -> v.showRightButton(android.R.drawable.ic_menu_camera, Color.BLUE);
                    default -> v.showEditText(mName, "Name", InputType.TYPE_CLASS_TEXT, true);
                }
            } else if (pView instanceof DefaultSectionButtonView v) {
                v.setButton1("Save");
                v.setButton2("Cancel");
            } else if (pView instanceof MyProgressBar v) {
                // The progress bar needs its hosting fragment, which it reaches through the
                // activity that owns the view. It shows mVolume within 2 to 10.
                v.init(v, (ShopListFragment) ((HostActivity) v.getContext()).getMainFragment(), pItem);
                v.setProgress(mVolume);
                v.setMinMax(2, 10);
            } else if (pView instanceof EditWheelSelectionView v) {
                v.setWheel1(new String[]{"1", "2", "3"}, "2");
                v.setWheel2(new String[]{"am", "pm"}, "pm");
            } else if (pView instanceof MyWebView v) {
                // This string resource is what the web view is later checked to have loaded:
                // "Discard your changes?".
                v.showContent(R.string.ignore_changes);
            } else if (pView instanceof SimpleImageItemView v) {
                v.setImage(new ColorDrawable(Color.GREEN));
            } else if (pView instanceof DefaultListHeaderView v) {
                v.setText(android.R.drawable.ic_menu_info_details, "Welcome");
                v.setHeight(150);
            } else if (pView instanceof NavigationItemView v) {
                v.setLabel("Home");
            } else if (pView instanceof SwipeRow v) {
                // Swipe-to-action is turned on before initSwipeToAction runs.
                v.setSwipeToActionEnabled(true);
                v.initSwipeToAction();
            } else if (pView instanceof TimerView v) {
                v.setEndDate(mEnd, false);
            }
        };
        // The validation container links the row to mName and its validator. obj1 "Name" is the
        // name that appears in the edit text's events.
        SectionItemContainer name = new SectionItemValidationContainer(
                new PersistentData<>(new SectionValidationPersistentContainer())).setPersistenString(mName).setObj1("Name");
        // The order of rows fixes the child indices the tests use, from 0 (Ann) to 13 (Timer). The
        // screen qualifier used with openForm is tall enough for all 14 rows to be attached.
        mList = open(new Bundle(), item(DefaultSectionItemView.class, "Ann", 0),
                item(DefaultSectionItemView.class, "News", 1),
                new ListSectionItem(DefaultSectionItemView.class, new SectionItemContainer().setObj1("Terms"), 2, false, false),
                item(DefaultSectionItemView.class, "Photo", 3), new ListSectionItem(DefaultSectionItemView.class, name, 4),
                item(DefaultSectionButtonView.class, "Buttons", 0), item(MyProgressBar.class, "Volume", 0),
                item(EditWheelSelectionView.class, "Time", 0), item(MyWebView.class, "Page", 0),
                item(SimpleImageItemView.class, "Image", 0), item(DefaultListHeaderView.class, "Head", 0),
                item(NavigationItemView.class, "Nav", 0), item(SwipeRow.class, "Swipe", 0), item(TimerView.class, "Timer", 0));
        mRows = mList.getGridList();
        // binding alone reports the edit text's and the seek bar's values
        mList.events.clear();
    }

    /**
     * A row of the given view class and sub-type, whose object is pName.
     */
    private static ListSectionItem item(Class<? extends AbstractSectionItemView> pView, String pName, int pSubType) {
        return new ListSectionItem(pView, new SectionItemContainer().setObj1(pName), pSubType);
    }

    /**
     * Reads a text view in the child at pRow. Child index equals list position only while the list
     * is unscrolled.
     */
    private String text(int pRow, int pId) {
        return ((TextView) mRows.getChildAt(pRow).findViewById(pId)).getText().toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void defaultRowsShowTheirPartsAndBoundControlsFireClick() {
        openForm();
        View profile = mRows.getChildAt(0);
        assertEquals(Arrays.asList("Ann", "Member", "3"),
                Arrays.asList(text(0, R.id.primary_text), text(0, R.id.secondary_text), text(0, R.id.right_text)));
        // The avatar is drawn as an AvatarDrawable, and the row uses the big one-line height.
        assertTrue(((ImageView) profile.findViewById(R.id.field_avatar)).getDrawable() instanceof AvatarDrawable);
        assertEquals(mList.getResources().getDimensionPixelSize(R.dimen.layer_item_height_one_line_big), profile.getMinimumHeight());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.right_icon).getVisibility());

        mRows.getChildAt(1).findViewById(R.id.right_switch).performClick();
        // A tap on the whole Terms row is reported as coming from its check box.
        mRows.getChildAt(2).performClick();
        mRows.getChildAt(3).findViewById(R.id.right_button).performClick();
        // The switch and the check box both write their new state into the bound PersistentData.
        assertTrue(mNews.getData() && mTerms.getData());
        assertEquals(Arrays.asList("CLICK News right_switch", "CLICK Terms right_checkbox", "CLICK Photo right_button"), mList.events);
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void editTextReportsItsEventsAndShowsAFailingValidatorInRed() {
        openForm();
        MyEditText edit = mRows.getChildAt(4).findViewById(R.id.edit_text);
        // Setting the text reports TEXT_CHANGED. The "next" and "go" editor actions report
        // TEXT_NEXT and TEXT_SUBMIT.
        edit.setText("Ann");
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        edit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("Ann", mName.getData());
        assertEquals(Arrays.asList("TEXT_CHANGED Name edit_text", "TEXT_NEXT Name edit_text", "TEXT_SUBMIT Name edit_text"), mList.events);

        edit.setText("");
        // The required rule fails on the empty name. After update() rebinds the rows, the message
        // appears in red, focus moves to the field and a FOCUSED event is reported.
        assertFalse(mList.getDataSource().validate());
        mList.update();
        idle(100);
        TextView error = mRows.getChildAt(4).findViewById(R.id.secondary_text);
        assertEquals("This field is required.", error.getText().toString());
        assertEquals(mList.getResources().getColor(R.color.red), error.getCurrentTextColor());
        assertTrue(mRows.getChildAt(4).findViewById(R.id.edit_text).hasFocus());
        assertTrue(mList.events.contains("FOCUSED Name edit_text"));
    }

    @Test
    @Config(qualifiers = "w360dp-h2400dp")
    public void otherRowKindsShowWhatTheyAreGiven() {
        openForm();
        SeekBar seekBar = mRows.getChildAt(6).findViewById(R.id.seekbar);
        NumberPicker wheel2 = mRows.getChildAt(7).findViewById(R.id.wheel_2);
        // The button label is shown in upper case.
        assertEquals("SAVE", text(5, R.id.button_1));
        mRows.getChildAt(5).findViewById(R.id.button_2).performClick();
        // Progress 1 is below the minimum of 2, so the stored volume ends at 2. Each change
        // reports "CLICK Volume", which gives two such events.
        seekBar.setProgress(7);
        seekBar.setProgress(1);
        assertEquals(Arrays.asList(2, 10, "2"), Arrays.asList(mVolume.getData(), seekBar.getMax(), text(6, R.id.seekbar_right_text)));
        assertEquals(Arrays.asList("CLICK Buttons button_2", "CLICK Volume", "CLICK Volume"), mList.events.subList(0, 3));
        assertEquals("pm", wheel2.getDisplayedValues()[wheel2.getValue()]);
        assertEquals("Discard your changes?", shadowOf((WebView) mRows.getChildAt(8).findViewById(R.id.webview)).getLastLoadData().data);
        assertEquals(View.VISIBLE, mRows.getChildAt(9).findViewById(R.id.content_img).getVisibility());
        assertEquals("Welcome", text(10, R.id.text));
        assertEquals(150, mRows.getChildAt(10).findViewById(R.id.layer).getHeight());
        assertEquals("Home", text(11, R.id.label));
        // mEnd is 26 h 3 min 30 s ahead, which shows as 1 day, 2 hours, 3 minutes.
        assertEquals(Arrays.asList("1", "day", "2", "hours", "3"),
                Arrays.asList(text(13, R.id.days), text(13, R.id.days_label), text(13, R.id.hours), text(13, R.id.hours_label), text(13, R.id.minutes)));

        View swipeRow = mRows.getChildAt(12);
        // Drawing into a bitmap lets the row finish its layout, after which the main layer is as
        // wide as the row.
        swipeRow.draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        idle(100);
        assertEquals(swipeRow.getWidth(), swipeRow.findViewById(R.id.layer).getWidth());
        SwipeToActionScrollView swipe = swipeRow.findViewById(R.id.swipe_to_action_scrollview);
        // Each end position is released with a touch-up and read back after it settles. 30 settles
        // at 0, where the left action shows; 100 settles at 80, the left part's width, where only
        // the main layer shows; 150 settles at 160, both side widths, where the right action
        // shows.
        int[] ends = {30, 100, 150};
        for (int i = 0; i < 3; i++) {
            swipe.scrollTo(ends[i], 0);
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
            ends[i] = swipe.getScrollX();
        }
        assertArrayEquals(new int[]{0, 80, 160}, ends);
    }
}
