/*
 * Shows the vehicle sound list through GunListAdapter, decides once per launch whether to show a
 * banner ad, and handles the permissions needed before a sound can be set as a ringtone,
 * notification or alarm. A launch counter and the time the banner was last closed live in private
 * SharedPreferences and are read in onCreate. Permissions are handled in two stages: storage write
 * is checked or requested first, and only once it is granted does the app ask for permission to
 * change system settings, through an instruction dialog that opens this app's settings page. The
 * back key either exits or, from the fifth launch on, shows a rate-and-exit dialog.
 */
package com.melneza.vehiclessoundsandringtones;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

public class MainActivity extends Activity {

    private GunListAdapter gunListAdapter;
    ListView gunList;

    /**
     * Time in epoch seconds when the banner was last closed, read from preferences; it is 0 when
     * nothing has been stored yet.
     */
    private long bannerTimeVal = 0L;
    /**
     * Seconds elapsed since the banner was last closed, computed once in onCreate.
     */
    private long bannerTimeDiff = 0;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private RelativeLayout mainLayout;
    /**
     * Launch number as read before it is incremented: the first launch reads the default 1 and
     * stores 2, so launch n sees n.
     */
    int launchCount;
    com.google.android.gms.ads.AdRequest adRequestG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final SharedPreferences sharedPreferences = getSharedPreferences("AppBoxVehiclePrefs", MODE_PRIVATE);
        // The editor is final so the ad listener below can keep using it after onCreate returns.
        final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        bannerTimeVal = sharedPreferences.getLong("bannerTime", 0L);
        launchCount = sharedPreferences.getInt("launch_count", 1);
        prefsEditor.putInt("launch_count", launchCount + 1);
        // commit writes synchronously, so the incremented count is stored before the UI is built.
        prefsEditor.commit();

        // Both values are in seconds, matching what onAdClosed stores. When no close time was ever
        // saved, bannerTimeVal is 0 and the difference is huge, so the ad loads.
        bannerTimeDiff = (System.currentTimeMillis() / 1000L) - bannerTimeVal;
        mainLayout = findViewById(R.id.mainLayout);
        gunList = findViewById(R.id.gunList);
        gunListAdapter = new GunListAdapter(MainActivity.this);
        gunList.setAdapter(gunListAdapter);
        adRequestG = new AdRequest.Builder().build();

        final com.google.android.gms.ads.AdView adView = findViewById(R.id.adView);
        // The banner stays hidden for one day after it was closed. Example: closed 3600 seconds
        // ago gives a diff of 3600, which lies in (0, 86400), so the view is removed and
        // destroyed; a diff of 0 or a negative one after a clock change falls to the else branch
        // and loads the ad.
        if (bannerTimeDiff > 0L && bannerTimeDiff < 86400L) {
            mainLayout.removeView(adView);
            adView.destroy();
        } else {
            adView.loadAd(adRequestG);
        }

        // The listener is attached in both branches, so it matters only when an ad was actually
        // loaded.
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int err) {
                super.onAdFailedToLoad(err);
                // A failed load only hides the view and records no time, so the next launch tries
                // to load again.
                mainLayout.removeView(adView);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mainLayout.removeView(adView);
                adView.destroy();
                // Saving the close time in seconds starts the 86400-second suppression checked in
                // onCreate on later launches.
                prefsEditor.putLong("bannerTime", (System.currentTimeMillis() / 1000L));
                prefsEditor.commit();
            }
        });
    }

    @Override
    public void onBackPressed() {

        // From the fifth launch on, back opens the dialog instead of leaving; exiting then happens
        // only through its Yes button.
        if (launchCount > 4) {
            rateAndExitDialog();
        } else {
            super.onBackPressed();
            // Releases the adapter's media player after the activity starts finishing, so playback
            // does not outlive the screen.
            gunListAdapter.mediaPlayer.release();
        }
    }

    //Checking for the storage write permission; asks for the system settings write permission if it is missing.
    boolean checkPermission() {
        // Returns true whenever storage write is granted, even if the settings-write permission is
        // still missing; in that case the settings instruction dialog is shown as a side effect.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Settings.System.canWrite exists from API 23 (M), so older devices skip the settings
            // stage entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                showSettingInstructionDialog();
            }
            return true;
        } else {
            return false;
        }
    }

    //Sending user an prompt to grant the permission by triggering a dialog.
    void requestPermission() {
        boolean checkVal = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.e("checkval", "s----" + checkVal);

        // The rationale flag is true after the user has denied the request once without choosing
        // never to be asked again; only then is an explanatory dialog shown first, otherwise the
        // system prompt appears directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final Dialog instructionDialog = new Dialog(MainActivity.this);
            instructionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            instructionDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.buttonborders1));
            instructionDialog.setContentView(R.layout.instruction_dialog);
            instructionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            instructionDialog.show();

            TextView heading = instructionDialog.findViewById(R.id.heading);
            TextView text = instructionDialog.findViewById(R.id.text);
            TextView cancel = instructionDialog.findViewById(R.id.cancel);
            TextView ok = instructionDialog.findViewById(R.id.ok);
            Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
            heading.setTypeface(tp, Typeface.BOLD);
            text.setTypeface(tp, Typeface.BOLD);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Handler handler1 = new Handler();
                    // Cancel closes the dialog after a 200 ms delay and requests nothing.
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            instructionDialog.dismiss();
                        }
                    }, 200);
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed first and the system prompt follows 400 ms later.
                    // The answer comes back to onRequestPermissionsResult with
                    // PERMISSION_REQUEST_CODE.
                    instructionDialog.dismiss();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                        }
                    }, 400);

                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    //Callback on the users action, after triggering the permission request dialog.
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which occurs when the request is interrupted, is treated
                // the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String s = "Permission Granted, Now any sound can be set for Ringtone/Notification/Alarm as required.";
                    // Storage access alone is not enough on M and later; when it is granted, the
                    // second stage starts if settings write is still missing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                        showSettingInstructionDialog();
                    }
                    Log.e("value", "" + s);
                } else {
                    String s = "Permission Denied, You can't set the sound for Ringtone/Notification/Alarm by this app .";
                    Log.e("value", "" + s);
                }
                break;
        }
    }

    //Triggering setting intent of the app in system settings on the user's device to grant the write permission for changing settings.
    public void settingPermission() {
        //Request permission
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                Uri.parse("package:" + getPackageName())), 200);
    }

    //Alerting the user about granting the permission for changing the device settings for this app from the setting page of this application.
    public void showSettingInstructionDialog() {
        // Builds the same untitled custom dialog as the storage rationale, but its OK leads to the
        // system settings screen instead of a runtime prompt.
        final Dialog settingInstructionDialog = new Dialog(MainActivity.this);
        settingInstructionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingInstructionDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.buttonborders1));
        settingInstructionDialog.setContentView(R.layout.setting_instruction_dialog);
        settingInstructionDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        settingInstructionDialog.show();

        TextView heading = settingInstructionDialog.findViewById(R.id.heading);
        TextView text = settingInstructionDialog.findViewById(R.id.text);
        TextView cancel = settingInstructionDialog.findViewById(R.id.cancel);
        TextView ok = settingInstructionDialog.findViewById(R.id.ok);
        Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
        heading.setTypeface(tp, Typeface.BOLD);
        text.setTypeface(tp, Typeface.BOLD);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settingInstructionDialog.dismiss();
                    }
                }, 200);
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingInstructionDialog.dismiss();
                final Handler handler = new Handler();
                // After a 400 ms delay, settingPermission opens the system screen where the user
                // can grant this app permission to change settings.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        settingPermission();
                    }
                }, 400);

            }
        });
    }

    public void rateAndExitDialog() {
        // Shown from onBackPressed once launchCount exceeds 4; the Yes button, the No button and
        // the rateApp field are its only actions.
        final Dialog rateAndExitDialog = new Dialog(MainActivity.this);
        rateAndExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateAndExitDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.buttonborders1));
        rateAndExitDialog.setContentView(R.layout.rate_and_exit_dialog);
        rateAndExitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rateAndExitDialog.show();

        EditText rateApp = rateAndExitDialog.findViewById(R.id.rateApp);
        Button yes = rateAndExitDialog.findViewById(R.id.Yes);
        Button no = rateAndExitDialog.findViewById(R.id.No);
        TextView exitApp = rateAndExitDialog.findViewById(R.id.exitApp);

        Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/Sansation-Regular.ttf");
        exitApp.setTypeface(tp, Typeface.BOLD);

        yes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Frees the player before finishing, matching the plain back path in
                // onBackPressed.
                gunListAdapter.mediaPlayer.release();
                rateAndExitDialog.cancel();
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No only closes the dialog and the activity keeps running.
                rateAndExitDialog.dismiss();
            }
        });
        // Tapping the rateApp field opens this app's store page with an ACTION_VIEW intent.
        rateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.melneza.vehiclessoundsandringtones");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, "Couldn't launch the Play Store", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
