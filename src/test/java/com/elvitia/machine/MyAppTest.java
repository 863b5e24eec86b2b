/*
 * Checks MyApp's start-up handling of the face config files under Robolectric. The first
 * application start has already written both files. The test then truncates gateConfig.json to
 * unparseable JSON, registers a single front camera, sets the RBG camera id to -1 and runs
 * onCreate again. Afterwards both initConfig calls succeed, and the id ends up 0, the index of the
 * only camera.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;

import com.elvitia.machine.face_model.GateConfigUtils;
import com.elvitia.machine.face_model.RegisterConfigUtils;
import com.elvitia.machine.face_model.SingleBaseConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * MyApp's face config files: written with defaults when missing or broken, then read back, and
 * the only camera chosen on first start.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void brokenConfigIsRewrittenAndTheOnlyCameraIsKept() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // the first start (no files) has written both
        assertTrue(RegisterConfigUtils.isConfigExit(app) && RegisterConfigUtils.initConfig());
        assertTrue(GateConfigUtils.isConfigExit(app) && GateConfigUtils.initConfig());

        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "gateConfig.json"))) {
            // An unterminated JSON object, so the gate file no longer parses.
            out.write("{\"type\":".getBytes(StandardCharsets.UTF_8));
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The single camera sits at index 0, which is the value expected at the end.
        ShadowCamera.addCameraInfo(0, info);
        SingleBaseConfig.getBaseConfig().setRBGCameraId(-1);
        app.onCreate();

        assertTrue(GateConfigUtils.initConfig());
        // Reset again, so the 0 checked below comes from this initConfig call and not from a value
        // left over from the calls before.
        SingleBaseConfig.getBaseConfig().setRBGCameraId(-1);
        assertTrue(RegisterConfigUtils.initConfig());
        assertEquals(0, SingleBaseConfig.getBaseConfig().getRBGCameraId());
    }
}
