/*
 * Robolectric tests that drive the engine's activity shell through small caller classes:
 * ShellActivity, DrawerActivity with its Drawer, and PageFragment with its ListPaneFragment
 * subclass. Each test builds an activity with open(), acts through the public calls
 * (openActivity*, initFragments, onBackPressed, the bar setters, throwException,
 * downloadAndInstallApk), and asserts on views, started intents, dialogs or the shared
 * sBackPresses list. An activity started by another is rebuilt by passing the recorded
 * next-started intent back into open(). setUp runs before every test, gives the package an empty
 * signature array and clears sBackPresses, so no recorded presses leak between tests.
 */
package com.dalvaro.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaro.engine.fragment.MyFragment;
import com.dalvaro.engine.fragment.NavigationDrawerFragment;
import com.dalvaro.engine.fragment.NavigationItemContainer;
import com.dalvaro.engine.network.NetworkException;
import com.dalvaro.engine.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * E1: the engine's activity shell, run through a caller's own activities and fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityShellTest {

    /**
     * Static so that every PageFragment instance, however the activity creates it, records into
     * one place. Each entry is the fragment's simple class name followed by whether a back-press
     * listener was passed, for example "PageFragmenttrue".
     */
    static final List<String> sBackPresses = new ArrayList<>();

    /** A caller's activity. */
    public static class ShellActivity extends MyActionBarActivity {
        /**
         * Returns the activity itself, so the engine's calls through getActionBarActivity reach
         * this test activity.
         */
        @Override
        public MyActionBarActivity getActionBarActivity() {
            return this;
        }
    }

    /** A caller's activity with a navigation drawer. */
    public static class DrawerActivity extends ShellActivity {
        /**
         * The drawer fragment this activity supplies; the drawer test later looks it up by the tag
         * "Drawer".
         */
        @Override
        public NavigationDrawerFragment createNavigationFragment() {
            return new Drawer();
        }
    }

    /** A caller's drawer: two entries shown here, one in a new activity. */
    public static class Drawer extends NavigationDrawerFragment {
        @Override
        protected List<NavigationItemContainer> createNavigationItems() {
            // Three entries at positions 0, 1 and 2; the drawer test clicks position 1, which
            // replaces the main fragment, and position 2, whose five-argument entry starts a new
            // activity of the same class.
            return Arrays.asList(new NavigationItemContainer("a", PageFragment.class, "Alpha"),
                    new NavigationItemContainer("b", ListPaneFragment.class, "Beta"),
                    new NavigationItemContainer("c", PageFragment.class, "Gamma", true, false));
        }
    }

    /** A caller's fragment that notes the back presses it gets. */
    public static class PageFragment extends MyFragment {
        @Override
        protected ViewGroup createView(LayoutInflater pInflater, ViewGroup pParent) {
            // A bare FrameLayout is enough, because the tests only check where the fragment's view
            // is attached.
            return new FrameLayout(getActivity());
        }

        @Override
        public boolean overridesActionBar() {
            return true;
        }

        @Override
        public boolean requiresLogin() {
            return false;
        }

        @Override
        public void update() {
        }

        @Override
        public void onBackPressed(IActivityBackPressed pListener) {
            // Records the press before calling super, so the base class still handles it and the
            // activity can go on to finish.
            sBackPresses.add(getClass().getSimpleName() + (pListener != null));
            super.onBackPressed(pListener);
        }
    }

    /** The list pane's fragment. */
    public static class ListPaneFragment extends PageFragment {
    }

    @Before
    public void setUp() {
        // Runs before each test so that isDebuggable sees an empty signature array, and so that
        // back presses recorded by an earlier test are gone.
        TestSupport.signWithReleaseKey();
        sBackPresses.clear();
    }

    /**
     * Arguments that carry only KEY_TITLE; the tests read the title back from the toolbar or from
     * getTitle().
     */
    private static Bundle title(String pTitle) {
        Bundle b = new Bundle();
        b.putString(MyFragment.KEY_TITLE, pTitle);
        return b;
    }

    private static <T extends MyActionBarActivity> T open(Class<T> pClass, Intent pIntent) {
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs posted work, such as fragment transactions, before any assertion.
        T activity = Robolectric.buildActivity(pClass, pIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Resolves isLightTheme from the toolbar's own context theme, with references followed; any
     * nonzero data counts as light.
     */
    private static boolean isLight(View pToolbar) {
        TypedValue value = new TypedValue();
        pToolbar.getContext().getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    /**
     * First activity opened with an empty intent: a light toolbar and no fragment. The dark and
     * light calls each record an intent, which open() turns into a second activity whose toolbar
     * theme is then checked.
     */
    @Test
    public void openedActivitiesShowTheirFragmentUnderALightOrDarkToolbar() {
        ShellActivity first = open(ShellActivity.class, new Intent());
        assertTrue(isLight(first.getToolbar()));

        first.openActivityDarkActionBar(new FragmentContainer(PageFragment.class, title("Page")), ShellActivity.class);
        assertFalse(isLight(open(ShellActivity.class, shadowOf(first).getNextStartedActivity()).getToolbar()));

        first.openActivityLightActionBar(new FragmentContainer(PageFragment.class, title("Page")), ShellActivity.class);
        ShellActivity light = open(ShellActivity.class, shadowOf(first).getNextStartedActivity());
        assertTrue(isLight(light.getToolbar()));
        // On a phone-sized screen the main fragment's view sits in R.id.container and the list
        // pane stays GONE.
        assertSame(light.findViewById(R.id.container), light.getMainFragment().getView().getParent());
        assertEquals(View.GONE, light.findViewById(R.id.containerList).getVisibility());
        assertEquals("Page", light.getToolbar().getTitle());
        // getDisplayOptions returns a bit set, so the home-as-up flag is tested with a mask.
        assertTrue((light.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        light.onBackPressed();
        // A single entry: the main fragment received exactly one back press, and it came with a
        // listener.
        assertEquals(Arrays.asList("PageFragmenttrue"), sBackPresses);
        assertTrue(light.isFinishing());
        // opened without a fragment, back closes it
        first.onBackPressed();
        assertTrue(first.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletShowsTheListAndMainPanes() {
        ShellActivity activity = open(ShellActivity.class, new Intent());
        Bundle listArgs = title("List");
        listArgs.putInt(FragmentContainer.KEY_LIST_FRAGMENT_WIDTH, 300);
        // The third and fourth arguments are the list pane's class and bundle, and the fifth and
        // sixth the main pane's; the list bundle also carries a width of 300.
        activity.initFragments(new FragmentContainer(PageFragment.class, null, ListPaneFragment.class, listArgs, PageFragment.class, title("Main")));
        ShadowLooper.idleMainLooper();
        View list = activity.findViewById(R.id.containerList);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The width given under KEY_LIST_FRAGMENT_WIDTH ends up as the list container's layout
        // width.
        assertEquals(300, list.getLayoutParams().width);
        assertSame(list, activity.getListFragment().getView().getParent());
        assertEquals("Main", activity.getMainFragment().getTitle());

        activity.onBackPressed();
        // One back press reaches the list fragment first, with a listener, and then the main
        // fragment, without one; only after both does the activity finish.
        assertEquals(Arrays.asList("ListPaneFragmenttrue", "PageFragmentfalse"), sBackPresses);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void theListPaneKeepsItsWidthInANewActivity() {
        ShellActivity first = open(ShellActivity.class, new Intent());
        Bundle listArgs = title("List");
        listArgs.putInt(FragmentContainer.KEY_LIST_FRAGMENT_WIDTH, 420);
        // The first class and bundle are null here, so only the list and main pairs travel to the
        // new activity in the started intent.
        first.openActivityLightActionBar(new FragmentContainer(null, null, ListPaneFragment.class, listArgs, PageFragment.class, title("Main")), ShellActivity.class);
        ShellActivity second = open(ShellActivity.class, shadowOf(first).getNextStartedActivity());
        // The second activity, rebuilt from that intent, still lays out its list pane 420 wide.
        assertEquals(420, second.findViewById(R.id.containerList).getLayoutParams().width);
    }

    @Test
    public void theMainFragmentGoesOnTheBackStackOnlyWhenAsked() {
        ShellActivity activity = open(ShellActivity.class, new Intent());
        activity.initFragments(new FragmentContainer(PageFragment.class, title("One")));
        ShadowLooper.idleMainLooper();
        // Without KEY_MAIN_ADD_TO_BACKSTACK the first initFragments leaves the back stack empty.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        Bundle main = new Bundle();
        main.putBoolean(FragmentContainer.KEY_MAIN_ADD_TO_BACKSTACK, true);
        // Here the flag sits in the main bundle, while the title "Two" goes with the first class;
        // the next assertions expect one back-stack entry and "Two" as the main fragment's title.
        activity.initFragments(new FragmentContainer(PageFragment.class, title("Two"), null, null, PageFragment.class, main));
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Two", activity.getMainFragment().getTitle());

        // The first back press pops the entry and restores "One" without finishing; the second
        // press finds an empty stack and finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("One", activity.getMainFragment().getTitle());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBarTakesItsColoursTransparencyAndOverlay() {
        ShellActivity activity = open(ShellActivity.class, new Intent());
        GradientDrawable background = new GradientDrawable();
        activity.setActionBarBackground(background, Color.RED, 255);
        // The same drawable instance becomes the toolbar background, so the later alpha change can
        // be read from that object.
        assertSame(background, activity.getToolbar().getBackground());
        activity.setActionBarTransparency(100);
        assertEquals(100, background.getAlpha());
        activity.setStatusBarColor(Color.GREEN);
        // The status bar gets the darker shade that Util.getDarkerColor computes, not the given
        // colour itself.
        assertEquals(Util.getDarkerColor(Color.GREEN), activity.getWindow().getStatusBarColor());

        View content = activity.findViewById(R.id.content_wrapper);
        activity.setActionBarOverlay(false);
        // Without overlay, the content wrapper is placed below the toolbar; with overlay, the
        // BELOW rule is cleared, and RelativeLayout reports an unset rule as 0.
        assertEquals(R.id.toolbar, ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRule(RelativeLayout.BELOW));
        activity.setActionBarOverlay(true);
        assertEquals(0, ((RelativeLayout.LayoutParams) content.getLayoutParams()).getRule(RelativeLayout.BELOW));
    }

    /**
     * Advances the main looper's clock by a second so the drawer's slide can run, calls
     * computeScroll to let the drawer settle, then idles again so the posted open or close
     * callbacks run.
     */
    private static void settle(DrawerLayout pDrawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pDrawer.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theHomeButtonOpensTheDrawerWhoseEntriesShowTheirFragments() {
        // The start intent carries the container's arguments under KEY_FRAGMENT_DATA, so the
        // activity begins with a PageFragment titled "Start".
        DrawerActivity activity = open(DrawerActivity.class, new Intent().putExtra(FragmentContainer.KEY_FRAGMENT_DATA,
                new FragmentContainer(PageFragment.class, title("Start")).getArguments()));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The home item goes to the drawer toggle, which reports it handled and starts opening the
        // drawer.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // The drawer fragment's view is the ListView that NavigationDrawerFragment.createView
        // returns, so its adapter builds NavigationItemView rows.
        ListView entries = (ListView) activity.getSupportFragmentManager().findFragmentByTag("Drawer").getView();
        View row = entries.getAdapter().getView(1, null, entries);
        assertEquals("Beta", ((TextView) row.findViewById(R.id.label)).getText().toString());
        // performItemClick reaches onItemClick and then selectItem; "Beta" is not a new-activity
        // entry, so initFragments shows ListPaneFragment titled "Beta" and the drawer is closed.
        entries.performItemClick(row, 1, 1);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(activity.getMainFragment() instanceof ListPaneFragment);
        assertEquals("Beta", activity.getToolbar().getTitle());

        // "Gamma" is a new-activity entry, so selectItem calls openActivityLightActionBar with the
        // activity's own class, and the started intent names DrawerActivity and carries a
        // container whose single class is PageFragment.
        entries.performItemClick(entries.getAdapter().getView(2, null, entries), 2, 2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PageFragment.class, new FragmentContainer(next.getBundleExtra(FragmentContainer.KEY_FRAGMENT_DATA)).getSingleClass());
    }

    @Test
    public void networkErrorsShowTheMappedOrOwnMessage() {
        ShellActivity activity = open(ShellActivity.class, new Intent());
        // Codes 1 to 5 map in order to these messages, for example code 3 gives messages[2],
        // file_not_found; the trailing 0 is never read, because code 6 has no mapping and shows
        // the exception's own message.
        int[] messages = {R.string.timeout, R.string.host_unreachable, R.string.file_not_found, R.string.malformed_url, R.string.json_parse, 0};
        for (int code = 1; code <= 6; code++) {
            activity.throwException(new NetworkException(String.valueOf(code), "own message"));
            // Each error opens a new dialog, and getLastDialog returns the newest one.
            Dialog dialog = activity.getContext().getDialogManager().getLastDialog();
            assertTrue(dialog.isShowing());
            assertEquals(code <= 5 ? activity.getString(messages[code - 1]) : "own message",
                    ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        }
    }

    @Test
    public void downloadAndInstallApkSavesTheFileAndOffersToInstallIt() throws Exception {
        final byte[] apk = new byte[3000];
        Arrays.fill(apk, (byte) 7);
        final String[] auth = new String[1];
        // Port 0 lets the system pick a free port, which the download URL then reads back from
        // getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler records the Authorization header and answers with 3000 bytes of value 7,
        // declaring that exact length.
        server.createContext("/app.apk", exchange -> {
            auth[0] = exchange.getRequestHeaders().getFirst("Authorization");
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            ShellActivity activity = open(ShellActivity.class, new Intent());
            activity.downloadAndInstallApk("http://localhost:" + server.getAddress().getPort() + "/app.apk", "app.apk", null, true);
            Dialog ask = null;
            // The download runs off the main thread, so the loop polls up to 200 times at 50 ms
            // (about 10 s), idling the main looper each time, until the newest dialog is no longer
            // the progress bar but the install question.
            for (int i = 0; i < 200 && (ask == null || ask instanceof ProgressDialog); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                ask = activity.getContext().getDialogManager().getLastDialog();
            }
            File file = new File(activity.getContext().getDownloadDirectory(), "app.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertTrue(auth[0].startsWith("Basic "));
            // The first dialog shown was the progress bar; it ends at 100, with the downloading
            // message formatted with the file name.
            ProgressDialog bar = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
            assertEquals(100, bar.getProgress());
            assertEquals(activity.getString(R.string.downloading_file, "app.apk"), shadowOf(bar).getMessage());

            assertEquals(activity.getString(R.string.install_version_content), ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
            // Accepting the question starts an ACTION_VIEW intent with the package-archive type on
            // the saved file's path, and the activity finishes.
            ask.findViewById(R.id.positive_button).performClick();
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(file.getAbsolutePath(), install.getData().getPath());
            assertTrue(activity.isFinishing());
        } finally {
            // The server is stopped in finally, so the port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
