package com.elvitia.machine.face_model;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * Camera part of the face settings, kept as JSON in the app's files folder.
 */
public class RegisterConfigUtils {
    private static final String TAG = RegisterConfigUtils.class.getName();
    private static final String FILE_NAME = "registerConfig.json";
    private static File configFile;

    /**
     * Whether the config file exists; also fixes where it lives, so call it first.
     */
    public static boolean isConfigExit(Context context) {
        configFile = new File(context.getFilesDir(), FILE_NAME);
        return configFile.exists();
    }

    /**
     * Loads the file into SingleBaseConfig; false if it is missing, unreadable or lacks a key.
     */
    public static boolean initConfig() {
        if (configFile == null || !configFile.exists()) {
            return false;
        }
        try {
            SingleBaseConfig.getBaseConfig().setCamera(SingleBaseConfig.read(configFile));
            return true;
        } catch (IOException | JSONException e) {
            Log.e(TAG, "initConfig: " + e);
            return false;
        }
    }

    /**
     * Writes the current camera settings to the file.
     */
    public static boolean modityJson() {
        if (configFile == null) {
            return false;
        }
        try {
            return SingleBaseConfig.write(configFile, SingleBaseConfig.getBaseConfig().cameraJson());
        } catch (JSONException e) {
            return false;
        }
    }
}
