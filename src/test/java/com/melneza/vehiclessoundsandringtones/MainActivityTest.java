package com.melneza.vehiclessoundsandringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.gunList).populateItems();
        return activity;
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
}
