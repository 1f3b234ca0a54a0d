package com.lorsator.container;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dalvaro.engine.TestSupport;
import com.lorsator.server.CompanyServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command, not a test (surefire's name patterns leave it out): it serves
 * stubs/web as the company's server, starts the app as a launcher does, lets it settle, prints
 * what the app loaded and shows, writes target/start-app.png (the window, with any dialog drawn over it) and stops with the server.
 * Run it with {@code mvn -B -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        CompanyServer server = new CompanyServer(new File("stubs/web"));
        try {
            TestSupport.signWithReleaseKey();
            ContainerContext app = (ContainerContext) RuntimeEnvironment.getApplication();
            // A device has an Android ID; Robolectric's has none.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c3f0e1a2b4d6e8f");
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app, ContainerActivity.class.getName());
            ContainerActivity activity = Robolectric.buildActivity(ContainerActivity.class, launcher).setup().get();

            // The update check and the back-button settings run in the background; a first run
            // waits up to 5 s for Adjust's attribution before it loads the start URL.
            for (int i = 0; i < 20; i++) {
                app.awaitSignals();
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(ContainerActivity.MAX_DELAY_MILLIS_WAITING_ADJUST_PARAMETERS));

            WebView webView = (WebView) activity.findViewById(R.id.webView);
            WebView banner = (WebView) activity.findViewById(R.id.webViewAdBanner);
            System.out.println("Main WebView URL: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("Main WebView headers: " + shadowOf(webView).getLastAdditionalHttpHeaders());
            System.out.println("Ad banner URL: " + shadowOf(banner).getLastLoadedUrl());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog title: " + shadowOf(dialog).getTitle());
                printTexts(dialog.getWindow().getDecorView());
            } else {
                System.out.println("No dialog on screen");
            }

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            window.draw(canvas);
            if (dialog != null && dialog.isShowing()) {
                View dialogWindow = dialog.getWindow().getDecorView();
                canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
                dialogWindow.draw(canvas);
            }
            File png = new File("target/start-app.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View pView) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView && ((TextView) pView).length() > 0 && pView.getId() != android.R.id.title) {
            System.out.println((pView instanceof Button ? "Dialog button: " : "Dialog text: ") + ((TextView) pView).getText());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                printTexts(((ViewGroup) pView).getChildAt(i));
            }
        }
    }
}
