package com.melneza.vehiclessoundsandringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.gunList).populateItems();
        return activity;
    }

    private Dialog openSetTonesDialog(MainActivity activity, int position) {
        activity.gunList.getChildAt(position).findViewById(R.id.gunSettings).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private int launchCount() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("AppBoxVehiclePrefs", Context.MODE_PRIVATE).getInt("launch_count", 0);
    }

    private void assertRow(ListView list, int position, String name, int picture) {
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.gunName)).getText().toString());
        ImageView pic = row.findViewById(R.id.gunPic);
        assertEquals(picture, shadowOf(pic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void launchListsAllSoundsWithTheirPicturesAndCountsLaunches() {
        ListView list = launch().gunList;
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
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        MainActivity activity = launch();
        GunListAdapter adapter = (GunListAdapter) activity.gunList.getAdapter();
        for (int position : new int[] {0, 27}) {
            MediaPlayer previous = adapter.mediaPlayer;
            View play = activity.gunList.getChildAt(position).findViewById(R.id.gunPlay);
            play.performClick();

            AssetFileDescriptor asset = activity.getAssets().openFd("mymp3/" + adapter.getItem(position));
            ShadowMediaPlayer player = shadowOf(adapter.mediaPlayer);
            assertEquals(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
                    player.getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(previous).getState());
            assertTrue(play.getAnimation() instanceof ScaleAnimation);
        }
    }

    @Test
    public void toneButtonsSaveTheSoundAndMakeItTheDefaultOfTheirType() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        int[] buttons = {R.id.ringTone, R.id.notificationTone, R.id.alarmTone};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        for (int i = 0; i < 3; i++) {
            int position = 5 + i;
            String name = (String) activity.gunList.getItemAtPosition(position);
            byte[] asset = readAll(activity.getAssets().open("mymp3/" + name));
            Dialog dialog = openSetTonesDialog(activity, position);
            dialog.findViewById(buttons[i]).performClick();

            File saved = new File(Environment.getExternalStorageDirectory(), "Vehicle Sounds & Ringtones/" + name);
            assertArrayEquals(asset, Files.readAllBytes(saved.toPath()));
            ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(i);
            ContentValues values = insert.getContentValues();
            assertEquals(name, values.getAsString(MediaStore.MediaColumns.TITLE));
            assertEquals(name.replace(".mp3", ""), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            assertEquals("audio/mp3", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
            for (int f = 0; f < 3; f++) {
                assertEquals(f == i ? Boolean.TRUE : null, values.getAsBoolean(flags[f]));
            }
            Uri row = RingtoneManager.getActualDefaultRingtoneUri(activity, types[i]);
            assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            assertTrue(row.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
            assertArrayEquals(asset, readAll(activity.getContentResolver().openInputStream(row)));

            assertTrue(dialog.isShowing());
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void shareButtonSendsTheStoreLinkAndClosesTheDialog() {
        MainActivity activity = launch();
        Dialog dialog = openSetTonesDialog(activity, 0);
        dialog.findViewById(R.id.shareApp).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.melneza.vehiclessoundsandringtones",
                share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(dialog.isShowing());
    }
}
