package com.melneza.vehiclessoundsandringtones;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
