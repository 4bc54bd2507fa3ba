/*
 * Drives MainActivity end to end under Robolectric, using AppStart's launch and its shared
 * RadioService, a ShadowMediaPlayer that prepares any stream, and a remote config read from a
 * temporary JSON file. Each test calls start, which writes the config, launches a new activity and
 * waits for its list; closeActivities tears down every activity a test launched. Rows are
 * addressed by adapter position, so only active stations count: 0 is One, 1 is Four, 2 is Five.
 * Playback state is read from txt_playing, the icons' source resource IDs and the media
 * notification.
 */
package com.fenrovio.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrovio.android.player.MediaNotificationManager;
import com.fenrovio.android.player.RadioService;
import com.fenrovio.android.util.PreferencesManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The QR_APP_VERSION that matches the installed app; the update test passes it upper-cased and
     * expects no sheet, so the match ignores case.
     */
    private static final String VERSION = "1.0-beta";
    // One, Four and Five are active; Two and Three, in a row, are not.
    private static final String STATIONS = "[" + station("One", true) + "," + station("Two", false) + ","
            + station("Three", false) + "," + station("Four", true) + "," + station("Five", true) + "]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();
    private MainActivity activity;
    /**
     * The QR_URLS value the next start writes; a test empties it to get a list with no stations.
     */
    private String stations = STATIONS;

    /**
     * Builds one station's JSON. Every image is the launcher icon as an android.resource URI, so
     * Picasso loads it from the app's resources, with no network.
     */
    private static String station(String name, boolean active) {
        return "{\"name\":\"" + name + "\",\"courtesy\":\"" + name + " Org\",\"stream\":\"http://localhost/" + name
                + "\",\"isActive\":" + active + ",\"imageURL\":\"android.resource://com.fenrovio.android/mipmap/ic_launcher\"}";
    }

    private void start(String version) throws Exception {
        JsonObject values = new JsonObject();
        values.addProperty("QR_URLS", stations);
        values.addProperty("QR_APP_VERSION", version);
        File config = folder.newFile();
        Files.writeString(config.toPath(), values.toString());
        // FirebaseRemoteConfig reads this property on every fetch, so each start serves its own
        // file.
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, config.toURI().toString());
        // Every data source reports a 60 s duration with no preparation delay, so prepareAsync
        // completes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        controllers.add(AppStart.launch());
        activity = controllers.get(controllers.size() - 1).get();
        // Waits for rows or, when the list should be empty, only for the adapter to exist, because
        // an empty list never gets children; && binds tighter than ||.
        AppStart.waitUntil(() -> activity.listView.getChildCount() > 0 || stations.isEmpty() && activity.shoutcastAdapter != null);
    }

    @After
    public void closeActivities() {
        for (ActivityController<MainActivity> controller : controllers) {
            // Covers every activity launched, including the first of a test that calls start
            // twice.
            controller.pause().stop().destroy();
        }
    }

    private View row(int position) {
        // Only rows that are laid out have a view holder; the other positions give null and would
        // throw here.
        return activity.listView.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        view.performClick();
        // performClick runs the listener synchronously; idling then runs whatever it posted to the
        // main looper.
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int position) {
        click(row(position).findViewById(R.id.btn_play_pause));
    }

    private String playing() {
        return activity.txt_playing.getText().toString();
    }

    private int rowIcon(int position) {
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) row(position).findViewById(R.id.btn_play_pause)).getDrawable();
        // 0 when the button holds no drawable; otherwise the resource ID its bitmap was decoded
        // from, such as play_btn or pause_btn_bg.
        return icon == null ? 0 : shadowOf(icon.getBitmap()).getCreatedFromResId();
    }

    private Notification notification() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        // null when no notification with MediaNotificationManager's ID is showing, as after
        // cancelNotify.
        return shadowOf(manager).getNotification(MediaNotificationManager.NOTIFICATION_ID);
    }

    private void deliver(Notification.Action action) {
        // Hands the Intent saved in the button's PendingIntent to the shared service's
        // onStartCommand, as the system would, then idles so the status events arrive.
        AppStart.service.withIntent(shadowOf(action.actionIntent).getSavedIntent()).startCommand(0, 0);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsActiveStationsWithTheirImagesAndSavesTheRawList() throws Exception {
        start(VERSION);
        // Two and Three are inactive and dropped, leaving 3 rows.
        assertEquals(3, activity.listView.getAdapter().getItemCount());
        String[] names = {"One", "Four", "Five"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) row(i).findViewById(R.id.tv_channelName)).getText().toString());
            assertEquals("Courtesy: " + names[i] + " Org", ((TextView) row(i).findViewById(R.id.txt_courtesy)).getText().toString());
        }
        // The stored list is the raw JSON, inactive stations included.
        assertEquals(STATIONS, PreferencesManager.getInstance().getString("radiojson", ""));
        View image = row(0).findViewById(R.id.radio_img);
        AppStart.waitUntil(() -> image.getBackground() instanceof BitmapDrawable);
        assertTrue(image.getBackground() instanceof BitmapDrawable);

        // A second launch with no stations gives an adapter with zero rows.
        stations = "";
        start(VERSION);
        assertEquals(0, activity.listView.getAdapter().getItemCount());
    }

    @Test
    public void failedFetchShowsAToastAndKeepsTheEarlierList() throws Exception {
        start(VERSION);
        // Points the fetch at a file that does not exist, so the next fetch fails.
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, new File(folder.getRoot(), "missing.json").toURI().toString());
        // Restarting the first activity makes it fetch again; after the failure the rows from the
        // first fetch stay.
        controllers.get(0).pause().stop().start().resume();
        AppStart.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Fetch failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3, activity.listView.getAdapter().getItemCount());
    }

    @Test
    public void anotherVersionShowsTheUpdateSheetAndTheInstalledOneNone() throws Exception {
        start(VERSION.toUpperCase());
        assertNull(ShadowDialog.getLatestDialog());
        start("2.0");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Not cancelable, so back cannot dismiss the sheet.
        assertFalse(shadowOf(sheet).isCancelable());
        click(sheet.findViewById(R.id.txt_update));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("?id=com.fenrovio.android"));
    }

    @Test
    public void rowTapPlaysAndPausesOnlineAndOnlyShowsTheNoInternetViewOffline() throws Exception {
        start(VERSION);
        tap(1);
        assertEquals(View.VISIBLE, activity.subPlayer.getVisibility());
        assertEquals("Four", activity.txt_channelname.getText().toString());
        assertEquals("Now playing", playing());
        // The row icon changes only once the status event reaches the list, so it is awaited
        // rather than checked at once.
        AppStart.waitUntil(() -> rowIcon(1) == R.mipmap.pause_btn_bg);
        assertEquals(R.mipmap.pause_btn_bg, rowIcon(1));
        tap(1);
        assertEquals("Now paused", playing());
        AppStart.waitUntil(() -> rowIcon(1) == R.mipmap.play_btn);
        assertEquals(R.mipmap.play_btn, rowIcon(1));

        // A null active network makes Utils.isNetworkConnected false.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Offline, a tap on Five only shows the no-internet view; Four stays selected and paused.
        tap(2);
        assertEquals(View.VISIBLE, activity.no_internet_layout.getVisibility());
        assertEquals("Four", activity.txt_channelname.getText().toString());
        assertEquals("Now paused", playing());
    }

    @Test
    public void prevAndNextPlayTheNeighboursAndHideAtTheEnds() throws Exception {
        start(VERSION);
        tap(0);
        // One is the first row, so there is no previous station and Prevtrigger is hidden.
        assertEquals(View.GONE, activity.Prevtrigger.getVisibility());
        // Next from One reaches Four, skipping the inactive Two and Three, and the notification
        // follows.
        click(activity.nexttrigger);
        assertEquals("Four", activity.txt_channelname.getText().toString());
        assertEquals(View.VISIBLE, activity.Prevtrigger.getVisibility());
        assertEquals("Four", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Next from Four reaches Five, the last row, which hides nexttrigger.
        click(activity.nexttrigger);
        assertEquals(View.GONE, activity.nexttrigger.getVisibility());
        click(activity.Prevtrigger);
        assertEquals("Four", activity.txt_channelname.getText().toString());
        assertEquals(View.VISIBLE, activity.nexttrigger.getVisibility());
        assertEquals("Now playing", playing());
    }

    @Test
    public void bottomPlayButtonTogglesOnlyAfterASelection() throws Exception {
        start(VERSION);
        // Before any station is chosen the bottom button does nothing and txt_playing stays empty.
        click(activity.trigger);
        assertEquals("", playing());
        tap(2);
        click(activity.trigger);
        assertEquals("Now paused", playing());
        // The bottom button shows play_btn while paused and pause_bottom_img while playing, a
        // different image from the row's pause_btn_bg.
        assertEquals(R.mipmap.play_btn, shadowOf(activity.trigger.getDrawable()).getCreatedFromResId());
        click(activity.trigger);
        assertEquals("Now playing", playing());
        assertEquals(R.mipmap.pause_bottom_img, shadowOf(activity.trigger.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failingStreamShowsTheErrorAndTheNoStreamToast() throws Exception {
        start(VERSION);
        // setDataSource for Four's URL now throws, so RadioService reports ERROR without
        // preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/Four"), new IOException());
        tap(1);
        assertEquals("Error, Please try again in sometime", playing());
        assertEquals(activity.getString(R.string.no_stream), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationShowsTheStationAndItsActionsPauseResumeAndStop() throws Exception {
        start(VERSION);
        tap(2);
        Notification shown = notification();
        assertEquals("Five", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text is the bare courtesy, without the "Courtesy: " prefix the row
        // shows.
        assertEquals("Five Org", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // actions[0] pauses while playing and plays while paused; actions[1] stops.
        deliver(shown.actions[0]);
        assertEquals("Now paused", playing());
        deliver(notification().actions[0]);
        assertEquals("Now playing", playing());
        deliver(notification().actions[1]);
        // Stop releases the player and cancels the notification, and the bottom button goes back
        // to play.
        assertNull(notification());
        assertEquals(R.mipmap.play_btn, shadowOf(activity.trigger.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notificationBeforeAnyStationListShowsTheAppName() {
        // A service set up alone, with no activity and so no station list, still posts a
        // notification when it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        RadioService service = Robolectric.setupService(RadioService.class);
        service.playOrPause("http://localhost/One");
        shadowOf(getMainLooper()).idle();
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(MediaNotificationManager.NOTIFICATION_ID);
        assertEquals(service.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void backWhilePlayingOffersBackgroundElseCloses() throws Exception {
        start(VERSION);
        // Back while a station plays opens a sheet whose background choice closes it and keeps
        // both the activity and playback.
        tap(0);
        activity.onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        click(sheet.findViewById(R.id.txt_background));
        assertFalse(sheet.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals("Now playing", playing());
        click(activity.trigger);
        // Once paused with the bottom button, back finishes the activity with no sheet.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
