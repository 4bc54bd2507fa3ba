/*
 * Boots the app under Robolectric the way a device would and prints what the station list shows;
 * MainActivityTest reuses launch, waitUntil and the service field. launch registers Picasso's
 * provider and wires RadioService's binding before building MainActivity, so the bound service is
 * a created instance that tests can also send start commands to. start waits in two stages, first
 * for rows or a toast, then for every row's image, before printing and drawing the window.
 */
package com.fenrovio.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;


import com.fenrovio.android.player.RadioService;
import com.squareup.picasso.PicassoProvider;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a device would, with Robolectric as the host: run it with
 * mvn test -Dtest=AppStart -Dremoteconfig.url=file:stubs/remote-config.json
 * It prints the rows of the station list, or the toast, and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /** The service that the host binds MainActivity to. */
    static ServiceController<RadioService> service;

    /** The host's part: Picasso's provider and RadioService's binding, then MainActivity. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Picasso gets its context from PicassoProvider, registered under the authority the app's
        // package gives it.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.fenrovio.android.com.squareup.picasso");
        service = Robolectric.buildService(RadioService.class).create();
        // Makes any bind to RadioService return this service's LocalBinder, so RadioManager and
        // the tests drive the same instance. onBind ignores its intent, hence the null.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.get().onBind(null));
        // setup runs create, start, postCreate, resume and visible, so the activity is laid out on
        // return.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper, and lets the app's threads work, until done or about ten seconds. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the looper clock 100 ms and sleeps 10 ms so pool threads, such as
        // the config fetch, can post back. After 100 rounds it returns without failing, leaving
        // callers to assert.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        waitUntil(() -> activity.listView.getChildCount() > 0 || ShadowToast.getLatestToast() != null);
        // True only when every shown row's radio_img background is a BitmapDrawable; with no rows
        // it is true at once.
        waitUntil(() -> {
            for (int i = 0; i < activity.listView.getChildCount(); i++) {
                if (!(activity.listView.getChildAt(i).findViewById(R.id.radio_img).getBackground()
                        instanceof BitmapDrawable)) return false;
            }
            return true;
        });
        // Lets Picasso's fade-in end.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            View row = activity.listView.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.tv_channelName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txt_courtesy)).getText());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory and fails if target is absent
        // there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }
}
