/*
 * Builds ContainerActivity through Robolectric's setup and checks that the application is the
 * manifest's ContainerContext, that the layout holds its WebView and that the toolbar is GONE.
 * signWithReleaseKey runs before each test, ahead of building the activity.
 */
package com.lorsator.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.dalvaro.engine.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContainerActivityTest {

    @Before
    public void setUp() {
        TestSupport.signWithReleaseKey();
    }

    @Test
    public void opensWithItsWebViewAndTheToolbarHidden() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ContainerContext);

        ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class).setup().get();

        // The cast makes a view of another type fail with ClassCastException.
        assertNotNull((WebView) activity.findViewById(R.id.webView));
        assertEquals(View.GONE, activity.getToolbar().getVisibility());
    }
}
