/*
 * Keeps one shared BaseConfig of face settings and converts each half of it to JSON and back. The
 * camera fields go through cameraJson and setCamera, and the detection fields go through
 * detectJson and setDetect. read and write move a JSONObject between a file and UTF-8 text, so a
 * load is read followed by a setter, and a save is a JSON builder followed by write. The setters
 * assign one key at a time and throw at the first key that is missing or of the wrong type, so a
 * failed load can leave the fields before that key already changed.
 */
package com.elvitia.machine.face_model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The face settings in use. RegisterConfigUtils keeps the camera part in its file and
 * GateConfigUtils the detection part in its own, so each file owns its keys.
 */
public class SingleBaseConfig {
    /**
     * Created when the class loads. getBaseConfig hands every caller this same object, so values
     * set by one loader are seen by everyone who reads the settings.
     */
    private static final BaseConfig baseConfig = new BaseConfig();

    public static BaseConfig getBaseConfig() {
        return baseConfig;
    }

    public static class BaseConfig {
        // camera (register file). -1 means no RGB camera chosen yet.
        private int rBGCameraId = -1;
        private int rgbAndNirWidth = 640;
        private int rgbAndNirHeight = 480;
        private boolean rgbRevert = false;
        private int mirrorVideoRGB = 0;
        private int rgbDetectDirection = 0;
        private int mirrorDetectRGB = 0;
        // detection (gate file). type 0 means no liveness check.
        private int type = 1;
        private float rgbLiveScore = 0.8f;
        private int minimumFace = 60;
        private boolean qualityControl = true;
        private float blur = 0.5f;
        private int illumination = 40;
        private float occlusion = 0.5f;

        public int getRBGCameraId() {
            return rBGCameraId;
        }

        public void setRBGCameraId(int rBGCameraId) {
            this.rBGCameraId = rBGCameraId;
        }

        public int getRgbAndNirWidth() {
            return rgbAndNirWidth;
        }

        public int getRgbAndNirHeight() {
            return rgbAndNirHeight;
        }

        public boolean getRgbRevert() {
            return rgbRevert;
        }

        public int getMirrorVideoRGB() {
            return mirrorVideoRGB;
        }

        public int getRgbDetectDirection() {
            return rgbDetectDirection;
        }

        public int getMirrorDetectRGB() {
            return mirrorDetectRGB;
        }

        public int getType() {
            return type;
        }

        public float getRgbLiveScore() {
            return rgbLiveScore;
        }

        public int getMinimumFace() {
            return minimumFace;
        }

        public boolean isQualityControl() {
            return qualityControl;
        }

        public float getBlur() {
            return blur;
        }

        public int getIllumination() {
            return illumination;
        }

        public float getOcclusion() {
            return occlusion;
        }

        /**
         * Key names here must match setCamera exactly. A renamed key is still written to the file,
         * but setCamera then throws on load because it no longer finds the old key.
         */
        JSONObject cameraJson() throws JSONException {
            return new JSONObject()
                    .put("rBGCameraId", rBGCameraId)
                    .put("rgbAndNirWidth", rgbAndNirWidth)
                    .put("rgbAndNirHeight", rgbAndNirHeight)
                    .put("rgbRevert", rgbRevert)
                    .put("mirrorVideoRGB", mirrorVideoRGB)
                    .put("rgbDetectDirection", rgbDetectDirection)
                    .put("mirrorDetectRGB", mirrorDetectRGB);
        }

        /**
         * getInt and getBoolean throw JSONException for a missing key or a value that cannot be
         * converted. The assignments above the failing key have already taken effect.
         */
        void setCamera(JSONObject json) throws JSONException {
            rBGCameraId = json.getInt("rBGCameraId");
            rgbAndNirWidth = json.getInt("rgbAndNirWidth");
            rgbAndNirHeight = json.getInt("rgbAndNirHeight");
            rgbRevert = json.getBoolean("rgbRevert");
            mirrorVideoRGB = json.getInt("mirrorVideoRGB");
            rgbDetectDirection = json.getInt("rgbDetectDirection");
            mirrorDetectRGB = json.getInt("mirrorDetectRGB");
        }

        /**
         * Floats are widened to double for JSONObject, so 0.8f is stored as the double
         * 0.800000011920929. setDetect narrows it back to the same float, 0.8f.
         */
        JSONObject detectJson() throws JSONException {
            return new JSONObject()
                    .put("type", type)
                    .put("rgbLiveScore", (double) rgbLiveScore)
                    .put("minimumFace", minimumFace)
                    .put("qualityControl", qualityControl)
                    .put("blur", (double) blur)
                    .put("illumination", illumination)
                    .put("occlusion", (double) occlusion);
        }

        void setDetect(JSONObject json) throws JSONException {
            type = json.getInt("type");
            rgbLiveScore = (float) json.getDouble("rgbLiveScore");
            minimumFace = json.getInt("minimumFace");
            qualityControl = json.getBoolean("qualityControl");
            blur = (float) json.getDouble("blur");
            illumination = json.getInt("illumination");
            occlusion = (float) json.getDouble("occlusion");
        }
    }

    /**
     * The buffer is sized from file.length() before reading. The loop keeps reading because one
     * read may return fewer bytes than asked, and it stops at end of stream, so only the n bytes
     * actually read are decoded. An empty file yields empty text, which the JSONObject constructor
     * rejects with JSONException.
     */
    static JSONObject read(File file) throws IOException, JSONException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[(int) file.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) break;
                n += r;
            }
            return new JSONObject(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
    }

    /**
     * Opening the FileOutputStream truncates the file, and the JSON is then written indented by
     * two spaces. Any IOException or JSONException is reported as false instead of being thrown.
     */
    static boolean write(File file, JSONObject json) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(json.toString(2).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
