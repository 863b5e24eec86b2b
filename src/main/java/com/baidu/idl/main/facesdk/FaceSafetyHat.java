/*
 * Loads a native safety-hat model and runs it on faces found in an image, using the native handle
 * index held by a BDFaceInstance. initModel reads the model bytes and passes them to native code
 * inside a task handed to FaceQueue, then reports the outcome through the callback. checkHat and
 * uninitModel pass the same index to their native calls. Each method stops early when the index is
 * 0.
 */
package com.baidu.idl.main.facesdk;

import android.content.Context;
import android.util.Log;

import com.baidu.idl.main.facesdk.callback.Callback;
import com.baidu.idl.main.facesdk.model.BDFaceImageInstance;
import com.baidu.idl.main.facesdk.model.BDFaceInstance;
import com.baidu.idl.main.facesdk.utils.FileUitls;

/**
 * 安全帽检测，返回每一张安全帽的检测结果
 */
public class FaceSafetyHat {

    /************************************** 变 量 ***************************************/

    private static final String TAG = FaceSafetyHat.class.getSimpleName();
    /**
     * 包含内囊指针的Java对象
     */
    private BDFaceInstance bdFaceInstance;

    /************************************* 构造方法 *****************************************/

    public FaceSafetyHat(BDFaceInstance bdFaceInstance) {
        // A null instance leaves the field unset; the default instance is not used in its place.
        if (bdFaceInstance == null) {
            return;
        }
        this.bdFaceInstance = bdFaceInstance;
    }

    public FaceSafetyHat() {
        // Builds its own instance and asks it for the default instance, so the index comes from
        // that call.
        bdFaceInstance = new BDFaceInstance();
        bdFaceInstance.getDefautlInstance();
    }

    /************************************* 方 法 ****************************************/

    /**
     * 初始化安全帽检测接口
     *
     * @param context       系统运行上下文
     * @param safetyHatModel   安全帽模型
     * @param callback      回调函数，检测初始化完成之后的
     */
    public void initModel(final Context context, final String safetyHatModel, final Callback callback) {
        // The load is not run on the caller's thread; it is wrapped in a task and given to
        // FaceQueue, so the result arrives only through the callback.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    callback.onResponse(1, "没有初始化上下文");
                    return;
                }
                long index = bdFaceInstance.getIndex();
                // A 0 index means there is no native handle; this path returns without calling the
                // callback at all.
                if (index == 0) {
                    return;
                }
                // res starts at -1, so an empty model file skips the native load and ends in the
                // failure callback with code 1.
                int res = -1;
                byte[] content = FileUitls.getModelContent(context, safetyHatModel);
                if (content.length != 0) {
                    res = nativeInitModel(index, content);
                    // A non-zero native code is passed to the callback unchanged, so callers can
                    // tell it apart from the code 1 failures.
                    if (res != 0) {
                        callback.onResponse(res, "SafetyHat模型加载失败");
                        return;
                    }
                }
                if (res == 0) {
                    callback.onResponse(0, "SafetyHat模型加载成功");
                } else {
                    callback.onResponse(1, "SafetyHat模型加载失败");
                }
            }
        };
        FaceQueue.getInstance().execute(runnable);
    }

    public float[] checkHat(BDFaceImageInstance image, FaceInfo[] faceInfos) {
        // Null input or a 0 handle gives null instead of an array; otherwise the array comes
        // straight from native code.
        if (image == null || faceInfos == null) {
            Log.v(TAG, "Parameter is null");
            return null;
        }
        long index = bdFaceInstance.getIndex();
        if (index == 0) {
            return null;
        }
        return nativeCheckHat(index, image, faceInfos);
    }

    public int uninitModel() {
        // -1 means there is no native handle; any other value is the native result.
        if (bdFaceInstance.getIndex() == 0) {
            return -1;
        }
        return nativeUninitModel(bdFaceInstance.getIndex());
    }

    private native int nativeInitModel(long index, byte[] byteModel);

    private native int nativeUninitModel(long index);

    private native float[] nativeCheckHat(long index, BDFaceImageInstance bdfaceImageInstance,
                                                    FaceInfo[] faceInfos);
}
