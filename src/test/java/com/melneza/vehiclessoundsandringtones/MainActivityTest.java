/*
 * Drives the main activity under Robolectric by launching it, tapping its list rows and dialogs,
 * and then checking what reached the media player, external storage, media store, system settings,
 * started intents and shared preferences. The helpers at the top launch the activity with every
 * row built, open a row's tone dialog, advance the main looper clock so delayed actions fire, and
 * read the preferences the activity writes. Some tests depend on the order of side effects: insert
 * statements are indexed by tap order, and a delayed dialog action shows up only once the clock
 * passes its delay.
 */
package com.melneza.vehiclessoundsandringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Robolectric gives each test a fresh application, so preferences, toasts, dialogs and recorded
 * intents start empty and the launch count starts over.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs create, start, resume and visible, then has the list shadow build every row; without
     * that the ListView holds no child views and getChildAt returns null.
     */
    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.gunList).populateItems();
        return activity;
    }

    /**
     * Taps the settings control on that row and returns the newest dialog shown, which is the tone
     * dialog only if the tap opened one.
     */
    private Dialog openSetTonesDialog(MainActivity activity, int position) {
        activity.gunList.getChildAt(position).findViewById(R.id.gunSettings).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The tone buttons copy a sound here, one file per asset name, inside a folder under the
     * external storage root; an empty name gives the folder itself, which the failure test uses.
     */
    private static File savedFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Vehicle Sounds & Ringtones/" + name);
    }

    /**
     * Moves the main looper's clock forward by the given time and runs each task that falls due,
     * since the dialogs below close or act only after 200 ms or 400 ms.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * The heading text tells the storage-permission instructions apart from the write-settings
     * ones.
     */
    private static String heading(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.heading)).getText().toString();
    }

    /**
     * Sets the write-settings app op to errored for this uid and package, so the platform's check
     * for writing system settings reports no grant while the storage permission stays untouched.
     */
    private static void withdrawWriteSettings(Context context) {
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * Reads to the end and closes the stream even if reading fails; used to compare a sound's
     * bytes across the asset, the saved file and the media store row.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /**
     * The preferences file the activity reads and writes, taken from the test application so
     * values can be set before a launch and read after it.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AppBoxVehiclePrefs", Context.MODE_PRIVATE);
    }

    /**
     * Zero until the activity first writes the key.
     */
    private int launchCount() {
        return prefs().getInt("launch_count", 0);
    }

    /** Launches with the banner closed at the given time (seconds), and returns it if it is still shown. */
    private static AdView bannerAfterCloseAt(long bannerTime) {
        // commit rather than apply, so the value is stored before the activity below reads it
        // during setup.
        prefs().edit().putLong("bannerTime", bannerTime).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdView banner = activity.findViewById(R.id.adView);
        // A null banner means the activity removed it; a banner that is kept must still sit
        // directly in the main layout.
        if (banner != null) {
            assertSame(activity.findViewById(R.id.mainLayout), banner.getParent());
        }
        return banner;
    }

    /**
     * Same unit the activity stores under bannerTime, as the banner test checks against the clock.
     */
    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Compares the row's title text and checks that its picture drawable was made from the given
     * resource id.
     */
    private void assertRow(ListView list, int position, String name, int picture) {
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.gunName)).getText().toString());
        ImageView pic = row.findViewById(R.id.gunPic);
        assertEquals(picture, shadowOf(pic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launchListsAllSoundsWithTheirPicturesAndCountsLaunches() {
        // Each launch adds one to the stored count: it reads 2 after the first launch and 3 after
        // the second.
        ListView list = launch().gunList;
        // 31 entries, and all of them exist as child views because launch builds every row.
        assertEquals(31, list.getCount());
        assertEquals(31, list.getChildCount());
        assertRow(list, 0, "Airplane 1", R.mipmap.airplane_1);
        assertRow(list, 30, "Train 2", R.mipmap.train_2);
        assertEquals(2, launchCount());
        launch();
        assertEquals(3, launchCount());
    }

    @Test
    public void playButtonPlaysItsOwnRowsSound() throws Exception {
        // The device's part: it knows every asset, and names a descriptor's data by its offset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Every source also reports 300 ms and no preparation delay, so a player reaches STARTED
        // without idling; row 0's and row 27's assets sit at different offsets, so a player fed
        // the wrong row's sound fails the equality below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        MainActivity activity = launch();
        GunListAdapter adapter = (GunListAdapter) activity.gunList.getAdapter();
        // Two rows far apart, so each pass also checks that the click replaced the player from the
        // pass before.
        for (int position : new int[] {0, 27}) {
            // Kept so the test can check that each click ends the earlier player (END state)
            // before the new one starts.
            MediaPlayer previous = adapter.mediaPlayer;
            View play = activity.gunList.getChildAt(position).findViewById(R.id.gunPlay);
            play.performClick();

            ShadowMediaPlayer player = shadowOf(adapter.mediaPlayer);
            // Opens the row's own asset the same way to build the expected data source.
            try (AssetFileDescriptor asset = activity.getAssets().openFd("mymp3/" + adapter.getItem(position))) {
                assertEquals(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
                        player.getDataSource());
            }
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
            // The tapped button also gets a scale animation as feedback.
            assertTrue(play.getAnimation() instanceof ScaleAnimation);
        }
    }

    @Test
    public void toneButtonsSaveTheSoundAndMakeItTheDefaultOfTheirType() throws Exception {
        // Storage is granted up front and the write-settings app op keeps its default, so each tap
        // goes straight to saving.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        int[] buttons = {R.id.ringTone, R.id.notificationTone, R.id.alarmTone};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Rows 5, 6 and 7 each use a different button: ringtone, then notification, then alarm.
        for (int i = 0; i < 3; i++) {
            int position = 5 + i;
            String name = (String) activity.gunList.getItemAtPosition(position);
            byte[] asset = readAll(activity.getAssets().open("mymp3/" + name));
            Dialog dialog = openSetTonesDialog(activity, position);
            dialog.findViewById(buttons[i]).performClick();

            assertArrayEquals(asset, Files.readAllBytes(savedFile(name).toPath()));
            // Each successful tap makes exactly one insert, so the i-th statement belongs to the
            // i-th tap.
            ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(i);
            ContentValues values = insert.getContentValues();
            assertEquals(name, values.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals(name.replace(".mp3", ""), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            assertEquals("audio/mp3", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            // Only the flag of the tapped type is set; the other two are absent rather than false,
            // so getAsBoolean yields null.
            for (int f = 0; f < 3; f++) {
                assertEquals(f == i ? Boolean.TRUE : null, values.getAsBoolean(flags[f]));
            }
            // The type's default points at a row the resolver created under the external audio
            // table, and reading that row gives back the asset's bytes.
            Uri row = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
            assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            assertTrue(row.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
            assertArrayEquals(asset, readAll(activity.getContentResolver().openInputStream(row)));

            // On success the dialog stays open for 200 ms and then closes.
            assertTrue(dialog.isShowing());
            idle(200);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void toneTapThatCannotSaveTheSoundSaysSoAndKeepsTheDialog() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        Dialog dialog = openSetTonesDialog(activity, 0);

        // The media store takes its first row but not the bytes: the row is removed again.
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        // Any write to row 1 fails on its first byte, so copying into the media store fails after
        // the insert itself succeeded.
        resolver.registerOutputStream(row, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        dialog.findViewById(R.id.ringTone).performClick();
        assertEquals("Ringtone sound couldn't be Set.", ShadowToast.getTextOfLatestToast());
        // The failed row is deleted again and no default ringtone is set.
        assertTrue(resolver.getDeletedUris().contains(row));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // The copy on external storage can't be written: nothing reaches the media store.
        File folder = savedFile("");
        // Removing the saved copy and its folder, then creating a plain file in the folder's
        // place, leaves nowhere to write the next copy.
        assertTrue(savedFile((String) activity.gunList.getItemAtPosition(0)).delete() && folder.delete());
        assertTrue(folder.createNewFile());
        dialog.findViewById(R.id.alarmTone).performClick();
        assertEquals("Alarm sound couldn't be Set.", ShadowToast.getTextOfLatestToast());
        // Still only the insert from the ringtone tap, because the alarm attempt failed before
        // reaching the media store.
        assertEquals(1, resolver.getInsertStatements().size());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
        // Unlike a success, a failure leaves the dialog open after the 200 ms delay.
        idle(200);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void shareButtonSendsTheStoreLinkAndClosesTheDialog() {
        MainActivity activity = launch();
        Dialog dialog = openSetTonesDialog(activity, 0);
        dialog.findViewById(R.id.shareApp).performClick();

        // The share intent is wrapped in a chooser, its inner intent carries the app's store page
        // as plain text, and the dialog closes at once without any idling.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.melneza.vehiclessoundsandringtones",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toneTapWithoutStoragePermissionAsksForIt() {
        // No permission is granted here, so the first tone tap asks for storage access with
        // request code 1 and saves nothing.
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        String name = (String) activity.gunList.getItemAtPosition(0);
        Dialog tones = openSetTonesDialog(activity, 0);
        tones.findViewById(R.id.ringTone).performClick();
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(1, first.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, first.requestedPermissions);
        assertFalse(savedFile(name).exists());

        // After an earlier denial the instruction dialog explains first.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, the tap shows the instruction dialog instead of asking.
        tones.findViewById(R.id.alarmTone).performClick();
        Dialog instruction = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_heading), heading(instruction));
        // By 200 ms after cancel the dialog is closed and nothing new was asked: the last request
        // is still the first one.
        instruction.findViewById(R.id.cancel).performClick();
        idle(200);
        assertFalse(instruction.isShowing());
        assertSame(first, shadow.getLastRequestedPermission());

        tones.findViewById(R.id.alarmTone).performClick();
        instruction = ShadowDialog.getLatestDialog();
        // OK closes the dialog at once and asks again 400 ms later, so at 399 ms there is no new
        // request and at 400 ms there is one with the same code.
        instruction.findViewById(R.id.ok).performClick();
        assertFalse(instruction.isShowing());
        idle(399);
        assertSame(first, shadow.getLastRequestedPermission());
        idle(1);
        assertNotSame(first, shadow.getLastRequestedPermission());
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);

        // The answer: a grant without the write-settings grant leads to its instructions.
        withdrawWriteSettings(activity);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A denial and an empty result open no new dialog, so the latest is still the instruction
        // dialog.
        activity.onRequestPermissionsResult(1, new String[] {storage}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertSame(instruction, ShadowDialog.getLatestDialog());
        // A grant while write settings is withdrawn opens the write-settings instructions.
        activity.onRequestPermissionsResult(1, new String[] {storage}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(activity.getString(R.string.setting_heading), heading(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void toneTapWithoutWriteSettingsGrantOpensItsSettingsScreen() {
        // Storage is granted but write settings are withdrawn, so the notification tap stops
        // before saving anything.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        withdrawWriteSettings(activity);
        Dialog tones = openSetTonesDialog(activity, 0);
        tones.findViewById(R.id.notificationTone).performClick();

        Dialog instruction = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.setting_heading), heading(instruction));
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        // The tone dialog stays open beneath the instructions.
        assertTrue(tones.isShowing());

        // OK closes the instructions at once, and 400 ms later the system screen for managing
        // write settings opens for this package with request code 200.
        instruction.findViewById(R.id.ok).performClick();
        assertFalse(instruction.isShowing());
        idle(399);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.intent.getAction());
        assertEquals(Uri.parse("package:com.melneza.vehiclessoundsandringtones"), started.intent.getData());
    }

    @Test
    public void backLeavesUntilTheFifthLaunchThenAsksToRate() {
        // Each launch adds one to the count, so the fourth launch leaves it at 5 and the fifth at
        // 6.
        launch();
        launch();
        launch();
        MainActivity fourth = launch();
        MediaPlayer player = ((GunListAdapter) fourth.gunList.getAdapter()).mediaPlayer;
        // Below the rating threshold, back finishes the activity and releases its player.
        fourth.onBackPressed();
        assertTrue(fourth.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        MainActivity fifth = launch();
        player = ((GunListAdapter) fifth.gunList.getAdapter()).mediaPlayer;
        // Now back shows the rate dialog and keeps the activity; No only closes the dialog.
        fifth.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(fifth.isFinishing());
        rate.findViewById(R.id.No).performClick();
        assertFalse(rate.isShowing());

        fifth.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        // Rate opens the store page through a view intent.
        rate.findViewById(R.id.rateApp).performClick();
        Intent store = shadowOf(fifth).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.melneza.vehiclessoundsandringtones"),
                store.getData());
        // From here on, startActivity throws when no activity can handle the intent, and none is
        // registered for the store page, so the same tap shows the failure toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rate.findViewById(R.id.rateApp).performClick();
        assertEquals("Couldn't launch the Play Store", ShadowToast.getTextOfLatestToast());

        // Yes finishes the activity and releases the player, as back did below the threshold.
        rate.findViewById(R.id.Yes).performClick();
        assertTrue(fifth.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void bannerStaysHiddenForADayAfterItIsClosed() {
        // Fresh preferences hold no close time, so the banner is shown in the main layout.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdView banner = first.findViewById(R.id.adView);
        assertSame(first.findViewById(R.id.mainLayout), banner.getParent());
        long before = nowSeconds();
        // Plays the ad's close event: the activity stores the current time in seconds and removes
        // the banner.
        banner.getAdListener().onAdClosed();
        long closedAt = prefs().getLong("bannerTime", 0L);
        assertTrue(closedAt >= before && closedAt <= nowSeconds());
        assertNull(first.findViewById(R.id.adView));

        // Worked against a one-day window: a close 60 s ago keeps the banner hidden, a close 86401
        // s ago (one second past a day) shows it again, and a close time an hour in the future
        // shows it as well.
        assertNull(bannerAfterCloseAt(nowSeconds() - 60));
        assertNotNull(bannerAfterCloseAt(nowSeconds() - 86401));
        assertNotNull(bannerAfterCloseAt(nowSeconds() + 3600));

        // A close time of 123 s is long past, so the banner shows; a failed load then removes it
        // from the layout and leaves the stored time unchanged.
        banner = bannerAfterCloseAt(123L);
        banner.getAdListener().onAdFailedToLoad(3);
        assertNull(banner.getParent());
        assertEquals(123L, prefs().getLong("bannerTime", 0L));
    }
}
