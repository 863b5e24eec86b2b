/*
 * Runs process-wide startup. It starts the serial manager and the MMKV store that activities read
 * through the static getMmkv. It then checks and loads two config files, resetting both to
 * defaults if any of the four checks fails. If no RGB camera id is stored and the device has
 * exactly one camera, it stores camera 0.
 */
package com.elvitia.machine;

import android.app.Application;
import android.hardware.Camera;
import android.util.Log;

import com.elvitia.machine.face_model.GateConfigUtils;
import com.elvitia.machine.face_model.RegisterConfigUtils;
import com.elvitia.machine.face_model.SingleBaseConfig;
import com.elvitia.machine.serial.SerialManager;
import com.tencent.mmkv.MMKV;

public class MyApp extends Application {
    private static final String TAG = MyApp.class.getName();
    /**
     * Assigned in onCreate, so it is null before the Application is created.
     */
    private static MMKV mmkv;

    @Override
    public void onCreate() {
        super.onCreate();
        SerialManager.getInstance().init();

        String rootDir = MMKV.initialize(this);
        Log.e(TAG, rootDir);

        mmkv = MMKV.defaultMMKV();

        //初始化配置信息，加载配置文件
        //是否存在配置文件
        boolean isRegisterConfigExit = RegisterConfigUtils.isConfigExit(this);
        //加载配置文件
        boolean isRegisterInitConfig = RegisterConfigUtils.initConfig();
        boolean isConfigExit = GateConfigUtils.isConfigExit(this);
        boolean isInitConfig = GateConfigUtils.initConfig();

        // A single failed check rewrites both config files, not only the one that failed.
        if (!isRegisterInitConfig || !isRegisterConfigExit || !isConfigExit || !isInitConfig) {
            Log.d(TAG, "初始配置失败,将重置文件内容为默认配置");
            GateConfigUtils.modityJson();
            RegisterConfigUtils.modityJson();
        } else {
            Log.d(TAG, "初始配置加载成功");
        }
        initRGBCheck();
    }

    /**
     * @return 当前是否设置过有效摄像头id
     */
    private boolean isSetCameraId() {
        // True when the stored RGB camera id is anything other than -1.
        return SingleBaseConfig.getBaseConfig().getRBGCameraId() != -1
                && SingleBaseConfig.getBaseConfig().getRBGCameraId() != -1;
    }

    /**
     * 没有设置过通道，第一次使用，需要进行默认值初始化设置
     */

    private void initRGBCheck() {
        if (isSetCameraId()) {
            return;
        }
        // Only a device reporting exactly one camera gets the default id 0; with zero or several
        // cameras the id stays unset.
        int mCameraNum = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
        }
        //单目相机
        if (mCameraNum == 1) {
            setRgbCameraId(0);
        }
    }

    private void setRgbCameraId(int cameraId) {
        SingleBaseConfig.getBaseConfig().setRBGCameraId(cameraId);
        // Persists the new id to the register config file.
        RegisterConfigUtils.modityJson();
    }


    public static MMKV getMmkv() {
        return mmkv;
    }
}
