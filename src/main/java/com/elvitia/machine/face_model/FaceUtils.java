package com.elvitia.machine.face_model;

import com.example.datalibrary.model.BDFaceCheckConfig;
import com.example.datalibrary.model.BDFaceSDKConfig;
import com.example.datalibrary.model.BDLiveConfig;

/**
 * Builds the face SDK's configs from the current SingleBaseConfig.
 */
public class FaceUtils {
    private static final FaceUtils instance = new FaceUtils();

    private FaceUtils() {
    }

    public static FaceUtils getInstance() {
        return instance;
    }

    public BDFaceSDKConfig getBDFaceSDKConfig() {
        return new BDFaceSDKConfig(SingleBaseConfig.getBaseConfig().getMinimumFace());
    }

    public BDFaceCheckConfig getBDFaceCheckConfig() {
        SingleBaseConfig.BaseConfig config = SingleBaseConfig.getBaseConfig();
        return new BDFaceCheckConfig(config.isQualityControl(), config.getBlur(),
                config.getIllumination(), config.getOcclusion(), config.getMinimumFace());
    }

    /**
     * null when liveness is off (type 0): the screens then extract features without a liveness
     * score.
     */
    public BDLiveConfig getBDLiveConfig() {
        if (SingleBaseConfig.getBaseConfig().getType() == 0) {
            return null;
        }
        return new BDLiveConfig(SingleBaseConfig.getBaseConfig().getRgbLiveScore());
    }
}
