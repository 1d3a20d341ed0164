/*
 * Fills a list with one row per audio asset under "mymp3" and lets the user play a sound or make
 * it the device ringtone, notification or alarm tone. Each row's play and settings buttons find
 * the row's position through the activity's list and store the chosen asset name in shared fields.
 * The play button then replays that asset through the one MediaPlayer field, and the settings
 * button opens a dialog. Each tone button in the dialog copies the asset to a folder on external
 * storage, registers the copy with the media store and sets it as the default for one tone type,
 * picking the route by platform version. fileNameSelected must be set before the dialog opens,
 * because the tone methods read it for titles.
 */
package com.melneza.vehiclessoundsandringtones;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rows come from filelist, so getCount, getItem and getView all index the same asset array.
 * gunPicList is indexed with the same position, so it needs at least as many entries as there are
 * assets.
 */
class GunListAdapter extends BaseAdapter {

    /**
     * The view holder.
     */
    ViewHolder viewHolder;

    /**
     * Set to the last position passed to getView, so it reflects the most recently built row and
     * not the clicked one.
     */
    int posGlobal;
    /**
     * Play releases and replaces this player on every call, so only one sound plays at a time.
     */
    MediaPlayer mediaPlayer;
    MainActivity mainActivity;
    String[] filelist;
    Typeface face;
    /**
     * Holds the most recently built dialog. dialogdismiss and the share button dismiss whatever
     * instance this field points to when they run.
     */
    Dialog setTonesDialog;
    /**
     * Set by the row click listeners from the row's current list position.
     */
    int pos;
    /**
     * Written on each play or settings click and read later by the dialog buttons and the tone
     * methods, both to name the copied file and to derive its title.
     */
    String fileNameSelected;

    /**
     * The picture for row n is entry n, so the order here has to match the order of names in
     * filelist.
     */
    int gunPicList[] = {R.mipmap.airplane_1, R.mipmap.airplane_2, R.mipmap.ambulance_1, R.mipmap.ambulance_2, R.mipmap.bulldozer, R.mipmap.bus, R.mipmap.car_1,
            R.mipmap.car_2, R.mipmap.cement_truck, R.mipmap.excavator, R.mipmap.fighter_plane, R.mipmap.fire_truck, R.mipmap.formula_1_car, R.mipmap.helicopter_1,
            R.mipmap.helicopter_2, R.mipmap.motorboat, R.mipmap.motorcycle_1, R.mipmap.motorcycle_2, R.mipmap.motorcycle_3, R.mipmap.motorcycle_4, R.mipmap.police_1,
            R.mipmap.police_2, R.mipmap.police_3, R.mipmap.sport_car_1, R.mipmap.sport_car_2, R.mipmap.submarine, R.mipmap.tank, R.mipmap.tractor_1, R.mipmap.tractor_2,
            R.mipmap.train_1, R.mipmap.train_2};


    /**
     * Asset names are listed once here, so the rows stay fixed for the adapter's lifetime. The
     * typeface is also loaded once and reused for every row.
     */
    public GunListAdapter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        AssetManager assetManager = mainActivity.getAssets();
        try {
            // The names come back relative to "mymp3", which is why Play and saveFileToSdCard add
            // that prefix again.
            filelist = assetManager.list("mymp3");
            for (int i = 0; i < filelist.length; i++) {
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The adapter starts with an idle player so the first Play call has something to stop and
        // release.
        mediaPlayer = new MediaPlayer();
        face = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/Sansation-Regular.ttf");
    }

    @Override
    public int getCount() {
        // There is one row per asset name found in "mymp3".
        return filelist.length;
    }

    @Override
    public Object getItem(int position) {
        return filelist[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the click handlers work from list positions rather than ids.
        return 0;
    }


    /* view holder class */
    public static class ViewHolder {
        private TextView gunName;
        private ImageView gunPic;
        private ImageButton gunPlay;
        private ImageButton gunSettings;
    }

    /**
     * A row is inflated only when no recycled view is passed in; otherwise its holder comes back
     * from the view's tag. The click listeners are reattached on every call, which replaces those
     * left on a recycled row, and each resolves its position at click time.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        /*Animations*/
        final Animation animScale = AnimationUtils.loadAnimation(mainActivity, R.anim.zoom);
        // The last call wins, so with several rows built in a pass this ends at the final one.
        this.posGlobal = position;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mainActivity, R.layout.gun_list_row, null);

            viewHolder.gunName = convertView.findViewById(R.id.gunName);
            viewHolder.gunName.setTypeface(face);
            viewHolder.gunPic = convertView.findViewById(R.id.gunPic);
            viewHolder.gunPlay = convertView.findViewById(R.id.gunPlay);
            viewHolder.gunSettings = convertView.findViewById(R.id.gunSettings);

            // The holder is also tagged on the play button so its click handler can reach the
            // button it belongs to. The shared viewHolder field may point at another row by click
            // time.
            viewHolder.gunPlay.setTag(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        /*SET TEXT and IMAGE*/
        String fileNameArray[] = filelist[position].split("\\.(?=[^\\.]+$)"); // will split the String in array for(removing ".mp3")
        // The split is on the last dot only, so "bus.mp3" gives ["bus", "mp3"] and "a.b.mp3" gives
        // ["a.b", "mp3"]. A name with no dot stays whole as element 0.
        viewHolder.gunName.setText(fileNameArray[0]);
        // The position indexes the picture array directly, pairing the picture with the asset of
        // the same index.
        Drawable drawable = ContextCompat.getDrawable(mainActivity, gunPicList[position]);
        viewHolder.gunPic.setImageDrawable(drawable);

        /*Play Button Click*/
        viewHolder.gunPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row view is the button's parent, and the activity's list maps it back to the
                // row's current position. This needs the button to sit directly inside the row
                // layout.
                View vv = (View) v.getParent();
                pos = mainActivity.gunList.getPositionForView(vv);
                fileNameSelected = filelist[pos];
                Play(fileNameSelected);
                ViewHolder vh = (ViewHolder) v.getTag();
                // This is the holder tagged onto the button in getView, so the animation runs on
                // the button that was tapped.
                vh.gunPlay.startAnimation(animScale);

            }
        });

        viewHolder.gunSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View vv = (View) v.getParent();
                // The name must be stored before the dialog is shown, because every tone button
                // reads fileNameSelected later.
                pos = mainActivity.gunList.getPositionForView(vv);
                fileNameSelected = filelist[pos];
                showSetTonesDialog();
            }
        });

        return convertView;
    }

    /* Play Method */
    public void Play(String filename) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor assetFileDescriptor = mainActivity.getAssets().openFd("mymp3/" + filename);
            long startOffset = assetFileDescriptor.getStartOffset();
            long length = assetFileDescriptor.getLength();
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), startOffset, length);
            assetFileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new dialog is built on every call, and the target folder is created first so the copy has
     * somewhere to go. mkdirs does nothing when the folder already exists. filetobeSaved is
     * captured by all three tone buttons.
     */
    public void showSetTonesDialog() {
        final File filetobeSaved = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Vehicle Sounds & Ringtones/");
        filetobeSaved.mkdirs();
        setTonesDialog = new Dialog(mainActivity);
        setTonesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background set after setContentView replaces this drawable.
        setTonesDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mainActivity, R.drawable.buttonborders1));
        setTonesDialog.setContentView(R.layout.set_tones_dialog);
        setTonesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setTonesDialog.getWindow().getAttributes().windowAnimations = R.style.DialogSlideAnimation;
        // The buttons are looked up after show; findViewById on the dialog works once the content
        // view is set.
        setTonesDialog.show();
        Button ringTone = setTonesDialog.findViewById(R.id.ringTone);
        Button notificationTone = setTonesDialog.findViewById(R.id.notificationTone);
        Button alarmTone = setTonesDialog.findViewById(R.id.alarmTone);
        Button shareAppBtn = setTonesDialog.findViewById(R.id.shareApp);
        TextView chooseOptions = setTonesDialog.findViewById(R.id.chhoseOption);
        Typeface font1 = Typeface.createFromAsset(mainActivity.getAssets(), "fonts/Sansation-Regular.ttf");
        chooseOptions.setTypeface(font1,Typeface.BOLD);


        /*SetTones*/
        ringTone.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // On API 23 and later the copy runs only when the activity's permission check
                // passes and the app may write system settings. If permission is missing, it is
                // requested and the dialog stays open. If writing settings is not allowed, nothing
                // happens. Earlier versions skip both checks and use the type-specific method.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (mainActivity.checkPermission()) {
                        if (Settings.System.canWrite(mainActivity.getApplicationContext())) {
                            try {
                                String fileAddressStr = saveFileToSdCard(filetobeSaved, fileNameSelected);
                                Log.e("filepathget",fileAddressStr);
                                // An empty path skips registration but still closes the dialog.
                                if (fileAddressStr.length() != 0) {
                                    // A false result is turned into an exception so it reaches the
                                    // same toast as a failed copy.
                                    if (!SetAsRingtoneOrNotification(fileAddressStr,RingtoneManager.TYPE_RINGTONE)) {
                                        throw new IOException("The sound couldn't be copied into the media store");
                                    }
                                }
                                dialogdismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(mainActivity, "Ringtone sound couldn't be Set.", Toast.LENGTH_LONG).show();
                            }

                        }
                    } else {
                        mainActivity.requestPermission();
                    }
                }
                else{
                    try {
                        String fileAddressStr = saveFileToSdCard(filetobeSaved, fileNameSelected);
                        if (fileAddressStr.length() != 0) {
                            // Before API 23 the older path-based method registers the copy with
                            // all three tone flags and sets the ringtone default.
                            setFileAsRingtone(fileAddressStr);
                        }
                        dialogdismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mainActivity, "Ringtone sound couldn't be Set.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        /*NOTIFICATIONTONE*/
        notificationTone.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Same flow as the ringtone button except for the tone type and toast text. This
                // catch shows the toast without printing the stack trace.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (mainActivity.checkPermission()) {
                        if (Settings.System.canWrite(mainActivity.getApplicationContext())) {
                            try {
                                String fileAddressStr = saveFileToSdCard(filetobeSaved, fileNameSelected);
                                if (fileAddressStr.length() != 0) {
                                    if (!SetAsRingtoneOrNotification(fileAddressStr,RingtoneManager.TYPE_NOTIFICATION)) {
                                        throw new IOException("The sound couldn't be copied into the media store");
                                    }
                                }
                                dialogdismiss();
                            } catch (Exception e) {
                                Toast.makeText(mainActivity, "Notification sound couldn't be Set.", Toast.LENGTH_LONG).show();
                            }

                        }
                    } else {
                        mainActivity.requestPermission();
                    }
                }
                else{
                    try {
                        String fileAddressStr = saveFileToSdCard(filetobeSaved, fileNameSelected);
                        if (fileAddressStr.length() != 0) {
                            // The older path-based method sets the notification default.
                            setFileAsNotificationTone(fileAddressStr);
                        }
                        dialogdismiss();
                    } catch (Exception e) {
                        Toast.makeText(mainActivity, "Notification sound couldn't be Set.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


        /*ALARMTONE*/
        alarmTone.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Same flow again for the alarm type.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    if (mainActivity.checkPermission()) {
                        if (Settings.System.canWrite(mainActivity.getApplicationContext())) {
                            try {
                                String fileAddressStr = saveFileToSdCard(filetobeSaved, fileNameSelected);
                                if (fileAddressStr.length() != 0) {
                                    if (!SetAsRingtoneOrNotification(fileAddressStr,RingtoneManager.TYPE_ALARM)) {
                                        throw new IOException("The sound couldn't be copied into the media store");
                                    }
                                }
                                dialogdismiss();
                            } catch (Exception e) {
                                Toast.makeText(mainActivity, "Alarm sound couldn't be Set.", Toast.LENGTH_LONG).show();
                            }

                        }
                    } else {
                        mainActivity.requestPermission();
                    }
                }
                else{
                    try {
                        String fileAddressStr = saveFileToSdCard(filetobeSaved, fileNameSelected);
                        if (fileAddressStr.length() != 0) {
                            // The older path-based method sets the alarm default.
                            setFileAsAlarmTone(fileAddressStr);
                        }
                        dialogdismiss();
                    } catch (Exception e) {
                        Toast.makeText(mainActivity, "Alarm sound couldn't be Set.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //Share App Button

        shareAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share chooser opens and the dialog closes at once, without the 200 ms delay
                // the tone buttons use.
                shareTextUrl();
                setTonesDialog.dismiss();
            }
        });

    }

    /**
     * Copies one asset from "mymp3" into the given folder under the same file name. Returns the
     * path built from the storage root; a failed write is thrown to the caller.
     */
    public String saveFileToSdCard(File fileObjectToBeSaved, String filename) throws IOException {

        InputStream fis = null;
        try {
            // The asset is opened from the same "mymp3" folder the list was read from.
            fis = mainActivity.getAssets().open("mymp3/" + filename);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] buffer = null;
        try {
            int size = fis.available();
            buffer = new byte[size];
            fis.read(buffer);
            fis.close();
        } catch (IOException e) {
        }
        File k = new File(fileObjectToBeSaved, filename);
        // An existing file with the same name in the folder is overwritten.
        FileOutputStream fos = new FileOutputStream(k);
        fos.write(buffer);
        fos.flush();
        fos.close();
        // The returned path is rebuilt from the storage root instead of taken from k. It matches
        // the written file only because the caller passes that same folder. For example, "bus.mp3"
        // gives "<root>/Vehicle Sounds & Ringtones/bus.mp3".
        String destFilePathStr = Environment.getExternalStorageDirectory().toString() + "/Vehicle Sounds & Ringtones/" + filename;
        return destFilePathStr;
    }


    /**
     * Path-based registration: the row is keyed by the file's absolute path in DATA. Any earlier
     * row with that path is deleted first, so repeating the action on one file replaces its row
     * instead of adding another. All three tone flags are set whatever the type; only the default
     * that is changed differs.
     */
    public void setFileAsNotificationTone(String filePath) {
        //is_ringtone, is_notification, and is_alarm
        File k = new File(filePath);
        String fileNamefetchedArr[] = fileNameSelected.split("\\.(?=[^\\.]+$)"); // will split the String in array for(removing ".mp3")
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        // The title is fileNameSelected without its extension, not the name taken from filePath.
        values.put(MediaStore.Audio.Media.TITLE, fileNamefetchedArr[0]);
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Log.i("test1", "the absolute path of the file is :" + k.getAbsolutePath());

        //Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        // getContentUriForPath picks the media table from the path, so the delete and the insert
        // below hit the same table.
        mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());

        Uri ringUri = mainActivity.getContentResolver().insert(newUri, values);
        Log.i("test2", "the ringtone uri is :" + ringUri);
        // The default notification sound now points at the newly inserted row.
        RingtoneManager.setActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_NOTIFICATION, ringUri);
    }


    /**
     * Works like setFileAsNotificationTone but sets the ringtone default. It also logs how many
     * earlier rows the delete removed.
     */
    public void setFileAsRingtone(String filePath) {
        //is_ringtone, is_notification, and is_alarm
        File k = new File(filePath);
        String fileNamefetchedArr[] = fileNameSelected.split("\\.(?=[^\\.]+$)"); // will split the String in array for(removing ".mp3")
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, fileNamefetchedArr[0]);
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Log.i("test1", "the absolute path of the file is :" + k.getAbsolutePath());

        //Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        // deleteRes counts the earlier rows with the same path; 0 means the file was not
        // registered before.
        int deleteRes = mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Log.e("testre", String.valueOf(deleteRes));
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        Uri ringUri = mainActivity.getContentResolver().insert(newUri, values);
        Log.i("test2", "the ringtone uri is :" + ringUri);
        // The default ringtone now points at the inserted row.
        RingtoneManager.setActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_RINGTONE, ringUri);


    }

    /**
     * Works like setFileAsNotificationTone but sets the alarm default.
     */
    public void setFileAsAlarmTone(String filePath) {
        //is_ringtone, is_notification, and is_alarm
        File k = new File(filePath);
        String fileNamefetchedArr[] = fileNameSelected.split("\\.(?=[^\\.]+$)"); // will split the String in array for(removing ".mp3")
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, fileNamefetchedArr[0]);
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.DURATION, 230);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Log.i("test1", "the absolute path of the file is :" + k.getAbsolutePath());

        //Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
        Uri newUri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
        Uri ringUri = mainActivity.getContentResolver().insert(newUri, values);
        Log.i("test2", "the ringtone uri is :" + ringUri);
        // The default alarm now points at the inserted row.
        RingtoneManager.setActualDefaultRingtoneUri(mainActivity, RingtoneManager.TYPE_ALARM, ringUri);


        RingtoneManager manager = new RingtoneManager(mainActivity);
        Cursor cursor = manager.getCursor();


        if (cursor.moveToFirst()) {
            while (cursor.moveToNext()) {
            }
        }
    }

    /**
     * The dismiss is posted 200 ms later on the calling thread's looper, which is the UI thread
     * when a click handler calls it. The field is read when the runnable runs, so it dismisses
     * whichever dialog the field holds then.
     */
    public void dialogdismiss() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTonesDialog.dismiss();
            }
        }, 200);

    }

    private void shareTextUrl() {
        // A plain-text send intent goes through a chooser, so the user picks the receiving app.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // This flag marks the launched activity to be cleared from the task when the task is
        // reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String SHAREAPP = "Google Play Link of Vehicle Sounds & Ringtones :-";
        share.putExtra(Intent.EXTRA_SUBJECT, SHAREAPP);
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.melneza.vehiclessoundsandringtones");
        mainActivity.startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * type is RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. It is used both to
     * pick the media flag and as the default to replace. Any other value sets no flag. Callers
     * treat false as a failure.
     */
    private boolean SetAsRingtoneOrNotification(String filePath, int type){
        File k = new File(filePath);
        Uri ringUri;
        String fileNamefetchedArr[] = fileNameSelected.split("\\.(?=[^\\.]+$)");
        Log.e("checkva",fileNamefetchedArr[0] + " " + k.getName());
        ContentValues values = new ContentValues();
        // TITLE keeps the extension and DISPLAY_NAME drops it, so "bus.mp3" gives the title
        // "bus.mp3" and the display name "bus".
        values.put(MediaStore.MediaColumns.TITLE, k.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileNamefetchedArr[0]);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, 215454);
        values.put(MediaStore.Audio.Media.DURATION, 230);
        // Only one flag is set, matching the type, unlike the path-based methods, which set all
        // three.
        if(RingtoneManager.TYPE_RINGTONE == type){
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }else if(RingtoneManager.TYPE_NOTIFICATION == type){
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }else if(RingtoneManager.TYPE_ALARM == type){
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }

        // On API 29 and later the row is inserted without a file path, and the bytes are streamed
        // into the store through the content resolver. The media store then holds its own copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // If insert returns null, opening the stream fails into the outer catch. That catch
            // skips the delete because there is no row to remove.
            ringUri = mainActivity.getContentResolver().
                    insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream os = mainActivity.getContentResolver().
                    openOutputStream(ringUri);) {
                // The whole copied file is read into one buffer sized to its length.
                byte[] bytesArray = new byte[(int) k.length()];

                BufferedInputStream bis;
                try {
                    bis = new BufferedInputStream(new FileInputStream(k));
                    bis.read(bytesArray, 0, bytesArray.length);
                    bis.close();
                    os.write(bytesArray);
                    os.close();
                    os.flush();
                } catch (IOException e) {
                    // A failed copy removes the new row and returns false before the default tone
                    // is changed.
                    mainActivity.getContentResolver().delete(ringUri, null, null);
                    return false;
                }
            } catch (Exception e) {
                // Any failure opening or writing the stream removes the half-made row before
                // returning false.
                if (ringUri != null) {
                    mainActivity.getContentResolver().delete(ringUri, null, null);
                }
                return false;
            }

            // The default changes only after the bytes were written, so a failed copy leaves the
            // old tone in place.
            RingtoneManager.setActualDefaultRingtoneUri(mainActivity, type, ringUri);
            return true;
        } else {

            // Before API 29 the row points at the copied file through DATA. Any earlier row for
            // that path is deleted first, then a new one is inserted and made the default.
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            //Insert it into the database
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            mainActivity.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{k.getAbsolutePath()});
            Uri newUri = mainActivity.getContentResolver().insert(uri, values);
            RingtoneManager.setActualDefaultRingtoneUri(mainActivity, type, newUri);
            return true;
        }
    }
}
