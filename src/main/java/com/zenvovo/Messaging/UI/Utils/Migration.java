/*
 * Saves a string encrypted with Crypto to a dot-named file in a Cortext folder on external storage
 * and reads it back as JSON, using the device's ANDROID_ID as the salt. getInstance builds one
 * shared object whose key, salt and file name all three methods use. A file written on one device
 * therefore decrypts only where the same ANDROID_ID and key are present.
 */
package com.zenvovo.Messaging.UI.Utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

public class Migration {
    private static Migration _instance;
    private String _migrationFName;
    private String _key = "MIGRATION_KEY_PLACEHOLDER";
    private String _salt;

    public static Migration getInstance(Context context) {
        if (_instance == null) {
            _instance = new Migration(context);
        }

        return _instance;
    }

    private Migration(Context context) {
        _salt = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        _migrationFName = ".tmp.";
    }

    public boolean saveProtectedInfo(String source) {
        try {
            // source must be JSON text, since retrieveProtectedInfo parses the decrypted string as
            // a JSONObject.
            String encrypted = Crypto.encrypt(_key, _salt, source);

            File dir = new File(Environment.getExternalStorageDirectory(), "Cortext");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File oldFile = new File(dir, _migrationFName);

            if (oldFile.exists()) {
                // Any earlier file is removed first, so the folder keeps a single encrypted line,
                // the latest one saved.
                oldFile.delete();
            }

            File file = new File(dir, _migrationFName);
            FileWriter writer = new FileWriter(file);

            writer.append(encrypted);
            writer.flush();
            writer.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }

    public JSONObject retrieveProtectedInfo() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "Cortext");
            File file = new File(dir, _migrationFName);

            FileReader reader = new FileReader(file);
            BufferedReader buffer = new BufferedReader(reader);

            String encrypted = buffer.readLine();
            reader.close();

            // Only the first line is read, which holds the whole hex string written by
            // saveProtectedInfo. A missing file, a different salt or bad JSON all end in the catch
            // and return null.
            return new JSONObject(Crypto.decrypt(_key, _salt, encrypted));
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    public void removeProtectedInfo() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Cortext");

        if (dir.exists()) {
            File[] files = dir.listFiles();

            for (File file : files) {
                file.delete();
            }

            dir.delete();
        }
    }
}
