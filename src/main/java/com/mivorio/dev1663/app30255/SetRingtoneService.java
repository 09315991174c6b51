package com.mivorio.dev1663.app30255;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the device's default ringtone, notification or alarm sound: registers it with the
 * media store as that type, copies it to its folder on external storage and sets it as the default. Answers
 * RINGTONE_SET with the file as "RINGTONE_FILE", or ERROR, and tells the user either way.
 */
public class SetRingtoneService extends ResultService {
    /**
     * Every action and extra key here starts with this, except the bare RINGTONE_FILE extra.
     */
    static final String PREFIX = "com.mivorio.dev1663.app30255.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A missing type, or any type other than notification or alarm, is handled as a ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String label;
        String directory;
        String flag;
        if (type == RingtoneManager.TYPE_NOTIFICATION) {
            label = getString(R.string.notification_sound);
            directory = Environment.DIRECTORY_NOTIFICATIONS;
            flag = MediaStore.Audio.Media.IS_NOTIFICATION;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            label = getString(R.string.alarm_sound);
            directory = Environment.DIRECTORY_ALARMS;
            flag = MediaStore.Audio.Media.IS_ALARM;
        } else {
            label = getString(R.string.ringtone);
            directory = Environment.DIRECTORY_RINGTONES;
            flag = MediaStore.Audio.Media.IS_RINGTONE;
        }
        try {
            if (!Settings.System.canWrite(this)) {
                // The user allows the app to change the default sounds once, on this screen.
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Thrown so the shared catch below tells the user and answers ERROR; the settings
                // screen has already been opened.
                throw new SecurityException("Not allowed to change the default sounds");
            }
            String uri = item.getUri();
            ContentValues values = new ContentValues();
            // The display name is the uri's last path segment, for example "a/b/c.mp3" gives
            // "c.mp3".
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(uri).getLastPathSegment());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // Every track is registered as audio/mpeg, whatever its real format.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            values.put(flag, true);
            ContentResolver resolver = getContentResolver();
            Uri sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            // An asset is opened as uri at the asset root when folder is null or empty, otherwise
            // as folder/uri; other tracks are read from their URL.
            try (InputStream in = item.isAsset() ? getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri)
                    : new URL(uri).openStream(); OutputStream out = resolver.openOutputStream(sound)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed copy removes the half-written media store entry before the error
                // reaches the outer catch.
                resolver.delete(sound, null, null);
                throw e;
            }
            String file;
            // The file path is read back from the row the media store has just created.
            try (Cursor cursor = resolver.query(sound, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                cursor.moveToFirst();
                file = cursor.getString(0);
            }
            // Set only after the copy has succeeded, so the default never points at a partial
            // file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            tell(getString(R.string.ringtone_set, item.getTitle(), label));
            answer(new Intent(PREFIX + "RINGTONE_SET").putExtra(PREFIX + "AUDIO_ITEM", item)
                    .putExtra(PREFIX + "RINGTONE_TYPE", type).putExtra("RINGTONE_FILE", file));
        } catch (IOException | RuntimeException e) {
            // An unreadable track, no storage, or no right to change the settings.
            tell(getString(R.string.ringtone_not_set, item.getTitle(), label));
            answer(new Intent(PREFIX + "ERROR").putExtra(PREFIX + "AUDIO_ITEM", item).putExtra(PREFIX + "RINGTONE_TYPE", type));
        }
    }

    /**
     * This may run off the main thread, so the toast is posted to the main looper.
     */
    private void tell(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(SetRingtoneService.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
