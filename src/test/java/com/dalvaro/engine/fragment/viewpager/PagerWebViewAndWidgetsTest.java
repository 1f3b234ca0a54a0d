/*
 * Drives a pager fragment, a web page fragment and several custom widgets under Robolectric,
 * inside the HostActivity that ListScreenTest provides. Each test builds that activity through
 * show with a fragment class and its arguments, then lets the main looper run with idle. Pager
 * tests also step scroll animations with frames, because nothing here draws frames that would call
 * the pager's computeScroll. Page, Pager, HelpPage and SizeButton are subclasses as a caller would
 * write them. Pager builds its pages from the static sPages list, and Page appends its show and
 * hide calls to the static EVENTS list; setUp resets both before each test.
 */
package com.dalvaro.engine.fragment.viewpager;

import static com.dalvaro.engine.fragment.list.ListScreenTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerTabStrip;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaro.engine.FragmentContainer;
import com.dalvaro.engine.R;
import com.dalvaro.engine.fragment.AbstractSectionItem;
import com.dalvaro.engine.fragment.DefaultDataSource;
import com.dalvaro.engine.fragment.IChildFragment;
import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.SectionItemContainer;
import com.dalvaro.engine.fragment.WebViewFragment;
import com.dalvaro.engine.fragment.list.ListScreenTest;
import com.dalvaro.engine.fragment.list.ListScreenTest.HostActivity;
import com.dalvaro.engine.fragment.viewpager.indicator.MyPageIndicator;
import com.dalvaro.engine.view.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Issue 11: the pager (E12), the web page fragment (E13) and the widgets (E14). MyEditText,
 * MyCheckBox, MySwitch and MyNumberPicker are run in their rows by ListScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerWebViewAndWidgetsTest {

    /**
     * Static and shared by every Page, so setUp clears it before each test; otherwise the ordered
     * comparisons would also see events from an earlier test.
     */
    static final List<String> EVENTS = new ArrayList<>();

    /** A caller's page: a list that hears when it is shown and hidden. */
    public static class Page extends ListScreenTest.ShopListFragment implements IChildFragment {
        /**
         * The title is the page name, which the Pager adapter's setupFragment puts under
         * KEY_TITLE, so a switch to the third page records "visible Tea".
         */
        @Override
        public void onFragmentVisible() {
            EVENTS.add("visible " + getTitle());
        }

        @Override
        public void onFragmentInvisible() {
            EVENTS.add("invisible " + getTitle());
        }

        /**
         * Empty: these pages need nothing from their parent.
         */
        @Override
        public void setParentFragment(IParentFragment pParent) {
        }
    }

    /** A caller's pager: a page for each name in sPages. */
    public static class Pager extends MyPagerFragment {
        /**
         * Read again each time generateList runs, so a test can add or remove names and then call
         * animatedUpdate to make the pager rebuild its pages from the new list.
         */
        static List<String> sPages;

        @Override
        public void init() {
            dataSource = new DefaultDataSource(getContext()) {
                @Override
                public void init() {
                }

                // Adds one PagerSectionItem per name to data, in list order, and returns data. The
                // name goes in as both container objects, and setupFragment reads obj1 back as the
                // page's title.
                @Override
                public List<AbstractSectionItem> generateList() {
                    for (String name : sPages) {
                        data.add(new PagerSectionItem(Page.class, new SectionItemContainer().setObjects(name, name), 0));
                    }
                    return data;
                }
            };
            // The indicator icon is red for the selected page and grey for the others; the tests
            // read these colours back through ColorDrawable.getColor.
            mAdapter = new MyPagerAdapter(this) {
                @Override
                public Drawable getDrawable(PagerSectionItem pItem, int pPosition, boolean pSelected) {
                    return new ColorDrawable(pSelected ? Color.RED : Color.GRAY);
                }

                @Override
                public void setupFragment(AbstractSectionItem pItem, Bundle pArguments) {
                    pArguments.putString(MyFragment.KEY_TITLE, (String) pItem.getContainer().getObj1());
                }

                @Override
                public boolean updatePageOnResume() {
                    return true;
                }
            };
        }

        @Override
        public int getIndicatorBackgroundColor() {
            // Returned so the test can match the indicator's background colour against this value.
            return Color.BLACK;
        }
    }

    /** A caller's web page: all it needs comes from WebViewFragment. */
    public static class HelpPage extends WebViewFragment {
    }

    /** A caller's toggle button for a size. */
    public static class SizeButton extends MyToggleButton {
        /**
         * This constructor lets the widget test build the button from an AttributeSet made by
         * Robolectric.
         */
        public SizeButton(Context pContext, AttributeSet pAttrs) {
            super(pContext, pAttrs);
        }

        void show(Object pSize, CharSequence pLabel) {
            // The test then expects getObject to return pSize and the button's text to be pLabel,
            // for example 42 and "XL".
            setObject(pSize, pLabel);
        }
    }

    @Before
    public void setUp() {
        // Runs ListScreenTest's own setUp first, then resets this class's static state. Without
        // the reset, a test would start with another test's events or page names.
        new ListScreenTest().setUp();
        EVENTS.clear();
        Pager.sPages = new ArrayList<>(Arrays.asList("Fruit", "Nuts", "Tea"));
    }

    private static HostActivity show(Class<? extends MyFragment> pFragment, Bundle pArguments) {
        // Wraps the fragment class and arguments in a FragmentContainer and passes its bundle to
        // HostActivity as the "fragmentData" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra("fragmentData", new FragmentContainer(pFragment, pArguments).getArguments());
        HostActivity activity = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        // Gives 500 ms of idle time so that fragment transactions and posted work have run before
        // the test inspects views.
        idle(500);
        return activity;
    }

    /** Runs the pager's scroll frames (Robolectric draws none) for pMillis. */
    private static void frames(MyViewPager pPager, long pMillis) {
        // Advances in 10 ms idle steps until pMillis of SystemClock time have passed, calling
        // computeScroll after each step as a drawn frame would. For example, 500 ms gives about 50
        // scroll steps. Each idle(10) has to move the clock forward, or this loop would not end.
        for (long end = SystemClock.uptimeMillis() + pMillis; SystemClock.uptimeMillis() < end; ) {
            idle(10);
            pPager.computeScroll();
        }
    }

    private static void layOut(View pView, int pWidth, int pMode) {
        // Width uses pWidth in the given mode and height is unlimited. The view is then laid out
        // at its measured size, so getWidth and getHeight are valid without a parent.
        pView.measure(View.MeasureSpec.makeMeasureSpec(pWidth, pMode), View.MeasureSpec.UNSPECIFIED);
        pView.layout(0, 0, pView.getMeasuredWidth(), pView.getMeasuredHeight());
    }

    @Test
    public void pagesShowWithIconsOrTabsAndHearWhenTheyAreShown() {
        // Empty arguments leave out KEY_SHOW_TABS, so the pager shows the icon indicator rather
        // than tabs.
        Pager p = (Pager) show(Pager.class, new Bundle()).getMainFragment();
        assertEquals(1f, p.getFragmentByIndex(0).getView().getAlpha(), 0.001);
        MyPageIndicator indicator = p.getPageIndicator();
        assertSame(p.layer, indicator.getParent());
        assertTrue(indicator.isShown());
        // The indicator's bottom edge equals the layer's height, so it sits at the bottom of the
        // layer.
        assertEquals(p.layer.getHeight(), indicator.getBottom());
        assertEquals(Color.BLACK, ((ColorDrawable) indicator.getBackground()).getColor());
        // One icon per page: three names give three children in the indicator's first child.
        assertEquals(3, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
        assertEquals(Color.RED, ((ColorDrawable) p.getIndicatorAt(0).getDrawable()).getColor());

        // Clicking the third icon scrolls the pager to position 2. The frames call runs the scroll
        // until it is finished.
        p.getIndicatorAt(2).performClick();
        frames(p.viewPager, 500);
        assertEquals(2, p.getCurrentPosition());
        // Only the page that was left and the page that was reached report. Nuts is passed over
        // during the scroll and records nothing.
        assertEquals(Arrays.asList("invisible Fruit", "visible Tea"), EVENTS);
        assertTrue(p.getIndicatorAt(2).isSelected());
        assertEquals(Color.RED, ((ColorDrawable) p.getIndicatorAt(2).getDrawable()).getColor());
        assertEquals(Color.GRAY, ((ColorDrawable) p.getIndicatorAt(0).getDrawable()).getColor());
        View shown = p.getFragmentByIndex(2).getView(), aside = p.getFragmentByIndex(1).getView();
        // The selected page stays at full scale. Its neighbour one page away is scaled to 0.85 and
        // drawn at half alpha.
        assertEquals(1f, shown.getScaleX(), 0.001);
        assertEquals(0.85f, aside.getScaleX(), 0.001);
        assertEquals(0.5f, aside.getAlpha(), 0.001);

        Bundle tabs = new Bundle();
        tabs.putBoolean(MyPagerFragment.KEY_SHOW_TABS, true);
        // A second activity, with KEY_SHOW_TABS set to true, shows a PagerTabStrip in place of the
        // icon indicator, so getPageIndicator returns null.
        p = (Pager) show(Pager.class, tabs).getMainFragment();
        PagerTabStrip strip = p.getView().findViewById(R.id.tab_bar);
        assertNull(p.getPageIndicator());
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The strip holds the previous, current and next titles as children 0, 1 and 2. On page 0
        // the current title is Fruit and the next is Nuts.
        assertEquals("Fruit", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Nuts", ((TextView) strip.getChildAt(2)).getText().toString());
    }

    @Test
    public void addingAPageThenDeletingTheLastOneAndPageChangesLastTheUserDuration() {
        Pager p = (Pager) show(Pager.class, new Bundle()).getMainFragment();
        ViewGroup icons = (ViewGroup) p.getPageIndicator().getChildAt(0);
        Pager.sPages.add("Rice");
        // animatedUpdate rebuilds the pages from sPages, which now ends with Rice. The 2000 ms of
        // frames give the animation time to finish, after which actionType is back to NORMAL.
        p.animatedUpdate();
        frames(p.viewPager, 2000);
        assertEquals(4, p.getPagerAdapter().getCount());
        assertEquals(4, icons.getChildCount());
        assertEquals(MyPagerFragment.ACTION_TYPE.NORMAL, p.actionType);

        // pager_user_animation_duration is 300 ms; the stock pager takes 200 ms for one page
        int last = 3 * p.viewPager.getWidth();
        p.selectPage(3);
        // After 150 ms of the 300 ms user duration, the pager has not yet reached page 3. After
        // 350 ms in total, it has.
        frames(p.viewPager, 150);
        assertTrue(p.viewPager.getScrollX() < last);
        frames(p.viewPager, 200);
        assertEquals(last, p.viewPager.getScrollX());

        // This removes the last page while it is shown. The pager then settles on Tea, which is
        // now the last page.
        Pager.sPages.remove("Rice");
        p.animatedUpdate();
        frames(p.viewPager, 2000);
        assertEquals(3, p.getPagerAdapter().getCount());
        assertEquals(3, icons.getChildCount());
        assertEquals("Tea", p.getCurrentFragment().getTitle());
    }

    /** The title of the fragment each page shows, in page order. */
    private static List<String> shownPages(Pager pPager) {
        // Reads each position's fragment title through getFragmentByIndex. If a position shows a
        // fragment for the wrong item, the returned list no longer matches sPages.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pPager.getPagerAdapter().getCount(); i++) {
            titles.add(pPager.getFragmentByIndex(i).getTitle());
        }
        return titles;
    }

    @Test
    public void afterAnInsertOrADeleteEachPageShowsItsOwnItem() {
        // Four names, so an insert at position 1 pushes three pages one place to the right.
        Pager.sPages = new ArrayList<>(Arrays.asList("Oslo", "Lima", "Pune", "Kyiv"));
        Pager p = (Pager) show(Pager.class, new Bundle()).getMainFragment();
        // After the update, the pages must read Oslo, Baku, Lima, Pune, Kyiv in that order.
        Pager.sPages.add(1, "Baku");
        p.animatedUpdate();
        frames(p.viewPager, 2000);
        assertEquals(Pager.sPages, shownPages(p));

        Pager.sPages.remove("Lima");
        // The position before the delete; 60 ms of frames is enough to see where the delete's
        // first move goes.
        int shown = p.getCurrentPosition();
        p.animatedUpdate();
        frames(p.viewPager, 60);
        // the delete first moves on to the next page, not to the last
        assertEquals(shown + 1, p.viewPager.getCurrentItem());
        frames(p.viewPager, 2000);
        assertEquals(Pager.sPages, shownPages(p));
    }

    @Test
    public void webPageLoadsItsUrlInAnEnabledWebViewUnderItsTitle() {
        Bundle arguments = new Bundle();
        // WebViewFragment loads the page from the KEY_URL argument and takes its action bar title
        // from KEY_TITLE.
        arguments.putString(WebViewFragment.KEY_URL, "http://localhost:18080/help.html");
        arguments.putString(MyFragment.KEY_TITLE, "Help");
        HostActivity activity = show(HelpPage.class, arguments);

        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://localhost:18080/help.html", shadowOf(webView).getLastLoadedUrl());
        // The load goes out with one extra header, Accept-Language "en", and no others.
        assertEquals(Collections.singletonMap("Accept-Language", "en"), shadowOf(webView).getLastAdditionalHttpHeaders());
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDatabaseEnabled() && settings.getDomStorageEnabled());
        assertEquals("Help", activity.getSupportActionBar().getTitle());
        // Both the toolbar's gradient background and the title text inside it are at full alpha,
        // 255.
        assertEquals(255, ((MyGradientDrawable) activity.getToolbar().getBackground()).getAlpha());
        ArrayList<View> titles = new ArrayList<>();
        // Collects the toolbar's views whose text is "Help"; the first of them is the title
        // TextView.
        activity.getToolbar().findViewsWithText(titles, "Help", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(255, Color.alpha(((TextView) titles.get(0)).getCurrentTextColor()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetsFromLayoutsAndAttributes() {
        Context c = show(Page.class, new Bundle());
        RelativeLayout parent = new RelativeLayout(c);
        MyTextView title = LayoutInflater.from(c).inflate(R.layout.image_header_section_item, parent).findViewById(R.id.header_title);
        // The header title's layout size is 20sp, converted to pixels with the device's display
        // metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, c.getResources().getDisplayMetrics()), title.getTextSize(), 0.01);

        MyButton button = LayoutInflater.from(c).inflate(R.layout.default_section_button_view, parent).findViewById(R.id.button_1);
        button.setColor(Color.BLUE);
        // setColor tints the button background with a MULTIPLY colour filter of the given colour.
        assertEquals(new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY), button.getBackground().getColorFilter());
        assertEquals(c.getResources().getDimensionPixelSize(R.dimen.button_shadow_margin_horizontal), button.getPaddingLeft());

        MyImageButton image = LayoutInflater.from(c).inflate(R.layout.default_section_view, parent).findViewById(R.id.right_button);
        image.setImageResource(android.R.drawable.ic_menu_camera);
        image.setColor(Color.RED);
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), image.getBackground().getColorFilter());
        // When disabled, the image button draws its image at alpha 80 out of 255; enabling it sets
        // the alpha back to 255.
        image.setEnabled(false);
        assertEquals(80, image.getDrawable().getAlpha());
        image.setEnabled(true);
        assertEquals(255, image.getDrawable().getAlpha());

        SizeButton size = new SizeButton(c, Robolectric.buildAttributeSet().build());
        size.show(42, "XL");
        assertEquals(Arrays.asList(42, "XL"), Arrays.asList(size.getObject(), size.getText().toString()));

        // Holds the first rotate angle drawn for textOrientation 0 and for textOrientation 1.
        int[] rotations = new int[2];
        for (int orientation = 0; orientation < 2; orientation++) {
            MyVerticalTextView vertical = new MyVerticalTextView(c,
                    Robolectric.buildAttributeSet().addAttribute(R.attr.textOrientation, String.valueOf(orientation)).build());
            vertical.setText("Vertical");
            layOut(vertical, 1000, View.MeasureSpec.AT_MOST);
            // Laid out with up to 1000 px of width, "Vertical" is measured more than twice as tall
            // as it is wide, so the text runs vertically.
            assertTrue(vertical.getHeight() > 2 * vertical.getWidth());
            final List<Float> turns = new ArrayList<>();
            // This Canvas records the angles passed to rotate(float) and does not rotate. The draw
            // must call rotate at least once, or turns.get(0) fails.
            vertical.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
                @Override
                public void rotate(float pDegrees) {
                    turns.add(pDegrees);
                }
            });
            rotations[orientation] = turns.get(0).intValue();
        }
        // Orientation 0 turns the text by 90 degrees and orientation 1 by -90.
        assertArrayEquals(new int[]{90, -90}, rotations);

        ScaledTextView scaled = new ScaledTextView(c);
        scaled.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        scaled.setText("A rather long text that cannot fit");
        // At 40 px this text is wider than 200 px. After an exact 200 px layout, the view has
        // lowered its text size until the measured text fits within 200.
        layOut(scaled, 200, View.MeasureSpec.EXACTLY);
        assertTrue(scaled.getTextSize() < 40);
        assertTrue(scaled.getPaint().measureText(scaled.getText().toString()) <= 200);
    }
}
