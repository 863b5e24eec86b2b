/*
 * Runs face-feature search against a native feature store and keeps, for each base id, a Java
 * cache of 512-byte features whose last element is the registration feature and whose earlier
 * elements are update features. pushPersonById and inputDB add the registration feature under the
 * plain id and update features under the id with its high bit set (id + Integer.MIN_VALUE). search
 * runs the native search, then, when normalized and mMaxSize > 1, checks the top hit again against
 * the registration threshold or a vote over the cached features, and may auto-insert the query as
 * a new update feature. dynamicFaceFeaturesMap and dynamicTimeMap are shared state that
 * featureClear and delPersonById clear along with the native entries.
 */
package com.baidu.idl.main.facesdk;

import com.baidu.idl.main.facesdk.model.BDFaceInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.baidu.idl.main.facesdk.model.Feature;
import com.baidu.idl.main.facesdk.utils.FileUitls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 特征比对， 本地比对，插入和删除本地特征库
 */
public class FaceSearch {

    /************************************** 变 量 ***************************************/

    /**
     * 包含内囊指针的Java对象
     */
    private BDFaceInstance bdFaceInstance;
    /**
     * 每个id缓存的最大特征数量（注册照 + 更新照）
     */
    private int mMaxSize = 10;
    /**
     * 默认自动入库间隔时间
     */
    private long mInputDBIntervalTime = 60 * 60 * 24 * 1000L;
    /**
     * 默认自动入库特征分的阈值
     */
    private float mInputDBThreshold = 0.92f;
    /**
     * 注册照识别阈值
     */
    private float mRegisterCompareThreshold = 0.8f;
    /**
     * 更新照识别阈值
     */
    private float mUpdateCompareThreshold = 0.90f;
    /**
     * 是否自动入库
     */
    private boolean mNeedJoinDB = false;

    /**
     * id掩码
     */
    public static final int ID_MASK = 0x1F;

    /**
     * 1 << 31 equals Integer.MIN_VALUE, the same bit that id + Integer.MIN_VALUE sets on update
     * entries; (id & ID_MASK_HIGH) < 0 tests for it.
     */
    public static final int ID_MASK_HIGH = 1 << 31;
    /**
     * Keeps the low 16 bits to recover the base id from a flagged id, e.g. 5 + Integer.MIN_VALUE
     * is 0x80000005 and & 0xFFFF gives 5; this recovery holds only for base ids from 0 to 0xFFFF.
     */
    public static final int ID_MASK_LOW = 0xFFFF;
    /**
     * 入库监听
     */
    private InputDBListener mInputDBListener;
    /**
     * 每个id的特征缓存，列表最后一个为注册照
     */
    private final Map<Integer, List<Feature>> dynamicFaceFeaturesMap = new HashMap<>();
    /**
     * Time in ms of the last auto-insert for each base id, which inputDB reads to allow at most
     * one insert per mInputDBIntervalTime.
     */
    private final Map<Integer, Long> dynamicTimeMap = new HashMap<>();

    /************************************* 构造方法 *****************************************/

    public FaceSearch(BDFaceInstance bdFaceInstance) {
        // A null instance leaves the field unset; the default instance is not used in its place.
        if (bdFaceInstance == null) {
            return;
        }
        this.bdFaceInstance = bdFaceInstance;
    }

    public FaceSearch() {
        // Builds its own instance and asks it for the default instance, which supplies the index
        // used by compare and search.
        bdFaceInstance = new BDFaceInstance();
        bdFaceInstance.getDefautlInstance();
    }

    /************************************* 方 法 ****************************************/

    /**
     * 是否开启自动入库
     *
     * @param needJoinDB 默认false
     */
    public void setNeedJoinDB(boolean needJoinDB) {
        this.mNeedJoinDB = needJoinDB;
    }

    /**
     * 设置注册照的识别距离
     * <p>
     * 注册照整体比对
     *
     * @param registerCompareThreshold 注册照的识别距离 默认：0.80
     */
    public void setRegisterCompareThreshold(float registerCompareThreshold) {
        if (registerCompareThreshold < 0 || registerCompareThreshold > 1) {
            throw new IllegalArgumentException("the value range of registerCompareThreshold 0 to 1");
        }
        this.mRegisterCompareThreshold = registerCompareThreshold;
    }

    /**
     * 设置更新照的识别距离
     * <p>
     * 抽注册照，比对底库
     *
     * @param updateCompareThreshold 更新照的识别距离 默认：0.90
     */
    public void setUpdateCompareThreshold(float updateCompareThreshold) {
        if (updateCompareThreshold < 0 || updateCompareThreshold > 1) {
            throw new IllegalArgumentException("the value range of updateCompareThreshold 0 to 1");
        }
        this.mUpdateCompareThreshold = updateCompareThreshold;
    }

    /**
     * 实时抓拍自动入库的最低分数
     *
     * @param inputDBThreshold 默认：0.92
     */
    public void setInputDBThreshold(float inputDBThreshold) {
        if (inputDBThreshold < 0 || inputDBThreshold > 1) {
            throw new IllegalArgumentException("the value range of inputDBThreshold 0 to 1");
        }
        this.mInputDBThreshold = inputDBThreshold;
    }

    /**
     * 每个账号/底库id下，最大的更新照的数量
     *
     * @param maxUpdateSize 最大更新照的数量
     */
    public void setMaxUpdateSize(int maxUpdateSize) {
        if (maxUpdateSize < 0) {
            throw new IllegalArgumentException("the value of maxUpdateSize must >= 0");
        }
        // The +1 reserves a slot for the registration feature, e.g. 9 gives the default mMaxSize
        // of 10, while 0 gives 1, which turns off caching in pushPersonById and search.
        this.mMaxSize = maxUpdateSize + 1;
    }

    /**
     * 自动入库的时间间隔
     *
     * @param intervalTime 间隔时间，默认：24h
     */
    public void setInputDBIntervalTime(long intervalTime) {
        if (intervalTime < 0) {
            throw new IllegalArgumentException("the value of intervalTime must >= 0");
        }
        this.mInputDBIntervalTime = intervalTime;
    }

    /**
     * 自动入库监听回调
     */
    public void setInputDBListener(InputDBListener inputDBListener) {
        this.mInputDBListener = inputDBListener;
    }

    /**
     * 获取特征，每个id对应其全部缓存特征的拼接
     */
    public Map<Integer, byte[]> getFeatureMap() {
        Map<Integer, byte[]> map = new HashMap<>();
        for (Map.Entry<Integer, List<Feature>> listEntry : dynamicFaceFeaturesMap.entrySet()) {
            List<Feature> featureList = listEntry.getValue();
            // Every cached feature takes 512 bytes, laid out in list order, so the registration
            // feature fills the last slot; e.g. three cached features give 1536 bytes with the
            // registration one at offset 1024.
            byte[] allFeature = new byte[featureList.size() * 512];
            for (int i = featureList.size() - 1; i >= 0; i--) {
                System.arraycopy(featureList.get(i).getFeature(), 0, allFeature,
                        i * 512, 512);
            }
            map.put(listEntry.getKey(), allFeature);
        }
        return map;
    }

    /**
     * 删除库内所有特征
     */
    public int featureClear() {
        if (dynamicFaceFeaturesMap.size() > 0) {
            dynamicFaceFeaturesMap.clear();
        }
        if (dynamicTimeMap.size() > 0) {
            dynamicTimeMap.clear();
        }
        // The native side gets an empty batch list after both caches are emptied, and its status
        // is what the caller receives.
        return nativePushPointArry(new ArrayList<Feature>());
    }

    /**
     * 插入一个点到后台数据库
     *
     * @param pointId   插入特征点的ID
     * @param feature   提取到的特征数据
     * @return 0-成功，其他为native返回的错误码
     */
    public int pushPersonById(int pointId, byte[] feature) {
        if (feature == null) {
            throw new IllegalArgumentException("the feature arg must not be null !");
        }

        // Only exactly 512 bytes or a whole multiple of 512 passes; e.g. 1024 is accepted, while
        // 100 and 700 throw.
        if (feature.length < 512 || (feature.length > 512 && feature.length % 512 != 0)) {
            throw new IllegalArgumentException("the feature length is not an integer multiple of 512 !");
        }

        // With caching off, only the first 512-byte chunk goes to native code under pointId;
        // nothing is cached and any further chunks are dropped.
        if (mMaxSize <= 1) {
            if (feature.length > 512) {
                byte[] tempFeature = new byte[512];
                System.arraycopy(feature, 0, tempFeature, 0, 512);
                return nativePushPoint(pointId, tempFeature);
            } else {
                return nativePushPoint(pointId, feature);
            }
        }

        int result = 0;
        // A single chunk becomes the registration feature and replaces any list already cached for
        // pointId.
        if (feature.length == 512) {
            result = nativePushPoint(pointId, feature);
            if (result == 0) {
                Feature tempFeature = new Feature();
                tempFeature.setId(pointId);
                tempFeature.setFeature(feature);
                List<Feature> tempList = new ArrayList<>();
                tempList.add(tempFeature);
                dynamicFaceFeaturesMap.put(pointId, tempList);
            }
        } else {
            // Chunk 0 is the registration feature and later chunks are update features, each
            // inserted just before it so the registration feature stays last.
            int size = feature.length / 512;
            for (int i = 0; i < size; i++) {
                // 从 features 获取当前特征
                byte[] tempFeature = new byte[512];
                System.arraycopy(feature, i * 512, tempFeature, 0, 512);

                if (i == 0) {
                    result = nativePushPoint(pointId, tempFeature);
                    if (result != 0) {
                        return result;
                    }
                    Feature cacheFeature = new Feature();
                    cacheFeature.setId(pointId);
                    cacheFeature.setFeature(tempFeature);
                    List<Feature> tempList = new ArrayList<>();
                    tempList.add(cacheFeature);
                    dynamicFaceFeaturesMap.put(pointId, tempList);
                } else {
                    List<Feature> faceIdList = dynamicFaceFeaturesMap.get(pointId);
                    // Below mMaxSize the update feature is simply added; at the limit the oldest
                    // entry at index 0 is evicted first. E.g. with mMaxSize 2 and three chunks the
                    // list goes [R], then [U1, R], then U1 is evicted to give [U2, R].
                    if (faceIdList.size() < mMaxSize) {
                        Feature cacheFeature = new Feature();
                        cacheFeature.setId(pointId);
                        cacheFeature.setFeature(tempFeature);
                        Feature topFeature = faceIdList.remove(faceIdList.size() - 1);
                        faceIdList.add(cacheFeature);
                        faceIdList.add(topFeature);
                    } else {
                        faceIdList.remove(0);
                        Feature cacheFeature = new Feature();
                        cacheFeature.setId(pointId);
                        cacheFeature.setFeature(tempFeature);
                        Feature topFeature = faceIdList.remove(faceIdList.size() - 1);
                        faceIdList.add(cacheFeature);
                        faceIdList.add(topFeature);
                    }
                    if (i == 1) {
                        // Only chunk 1 is sent to native code, under the flagged id; later chunks
                        // exist only in the Java cache.
                        result = nativePushPoint(pointId + Integer.MIN_VALUE, tempFeature);
                    }
                }
            }
        }
        // In the multi-chunk path the native code of the last native insert is returned.
        return result;
    }

    /**
     * 将一个批次的特征点插入到底库中
     *
     * @param featureList 特征点list
     * @return 始终返回0
     */
    public int pushPersonFeatureList(List<? extends Feature> featureList) {
        // Result codes from pushPersonById are ignored, but an IllegalArgumentException for a bad
        // length still propagates and stops the loop partway.
        if (featureList != null && featureList.size() > 0) {
            for (Feature feature : featureList) {
                pushPersonById(feature.getId(), feature.getFeature());
            }
        }
        return 0;
    }


    /**
     * 将后台数据库中Id为pointId的人脸删除
     *
     * @param pointId 人脸ID
     * @return native返回的状态码
     */
    public int delPersonById(int pointId) {
        // The native entry, its flagged update entry, and the cached features and timestamp for
        // pointId are removed.
        int result = nativeDelPoint(pointId);
        // The status of the flagged delete is discarded; only the base id's status is returned.
        nativeDelPoint(pointId + Integer.MIN_VALUE);
        dynamicFaceFeaturesMap.remove(pointId);
        dynamicTimeMap.remove(pointId);
        return result;
    }

    /************************************** 特征比对 **************************************/

    /**
     * 比较两个特征的距离
     *
     * @param type         特征类型
     * @param feat1,feat2: 待比较的特征数据
     * @param normalized   是否归一化输出
     * @return 参数有误返回-1，否则返回特征距离
     */
    public float compare(BDFaceSDKCommon.FeatureType type, byte[] feat1, byte[] feat2, boolean normalized) {
        if (type == null || feat1 == null || feat2 == null) {
            return -1;
        }
        long index = bdFaceInstance.getIndex();
        if (index == 0) {
            return -1;
        }
        // type.ordinal() is sent as the native type code, so the declaration order of the enum
        // matters.
        return nativeCompare(index, type.ordinal(), feat1, feat2, normalized);
    }

    /**
     * 返回后台数据库中的人脸数量
     */
    public int getSize() {
        return nativeGetSize();
    }

    /************************************** native ************************************/

    /**
     * 比较两个特征的距离
     *
     * @param index      内囊指针
     * @param type       特征类型
     * @param feat1,feat 待比较的特征数据
     * @param normalized 是否归一化输出
     * @return 特征距离
     */
    private native float nativeCompare(long index, int type, byte[] feat1, byte[] feat2, boolean normalized);

    /**
     * 将后台数据库中Id为pointId的人脸删除
     *
     * @param pointId 人脸ID
     */
    private native int nativeDelPoint(int pointId);

    /**
     * 返回后台数据库中的人脸数量
     *
     * @return 返回后台数据库中的人脸数量
     */
    private native int nativeGetSize();

    /**
     * 插入一个点到后台数据库
     *
     * @param id        插入ID
     * @param feature   提取到的特征数据
     * @return 0-成功
     */
    private native int nativePushPoint(int id, byte[] feature);

    /**
     * 将一个批次的特征点插入到底库中
     *
     * @param featureList 特征点list
     */
    private native int nativePushPointArry(List<? extends Feature> featureList);

    /**
     * 人脸搜索，在人像库中根据人脸特征来寻找最相似的人脸
     *
     * @param index      内囊指针
     * @param type       特征类型
     * @param feature    检索人脸特征
     * @param normalized 是否归一化输出
     * @param threshold  阈值
     * @param topK       返回的最相似人脸数目
     * @return 搜索结果列表
     */
    private native List<? extends Feature> nativeSearch(long index, int type, float threshold, int topK, byte[] feature, boolean normalized);

    /**
     * 投票判断是否为该id的人
     *
     * @param id      底库中的人脸ID
     * @param feature 检索人脸特征
     * @return 任一缓存特征超过更新照阈值，或超过注册照阈值的比例不低于0.3时返回true
     */
    private boolean voteFeatures(int id, byte[] feature) {
        long index = bdFaceInstance.getIndex();
        List<Feature> featureList = dynamicFaceFeaturesMap.get(id);
        List<Boolean> tempFlag = new ArrayList<>();
        for (Feature feat : featureList) {
            byte[] temp = feat.getFeature();
            // Every comparison uses the LIVE_PHOTO type with normalized output, whatever type the
            // search used, and the registration feature is compared too.
            float score = nativeCompare(index, BDFaceSDKCommon.FeatureType.BDFACE_FEATURE_TYPE_LIVE_PHOTO.ordinal(), temp, feature, true);
            if (score > mUpdateCompareThreshold) {
                return true;
            } else if (score > mRegisterCompareThreshold) {
                tempFlag.add(true);
            }
        }
        // The registration feature counts in the denominator; e.g. 2 of 5 features between the two
        // thresholds gives 0.4 and passes, while 1 of 5 gives 0.2 and fails.
        return tempFlag.size() * 1.0f / featureList.size() >= 0.3;
    }


    /**
     * 输入到底库
     */
    private void inputDB(int id, byte[] feature) {
        if (!mNeedJoinDB) {
            return;
        }
        Long time = dynamicTimeMap.get(id);
        // Inserts only on the first time for an id or after more than mInputDBIntervalTime ms; the
        // timestamp is updated before the insert.
        if (time == null || System.currentTimeMillis() - time > mInputDBIntervalTime) {
            dynamicTimeMap.put(id, System.currentTimeMillis());
            List<Feature> cacheList = dynamicFaceFeaturesMap.get(id);
            if (mInputDBListener != null) {
                // The listener gets the number of update features cached before this insert, which
                // is the list size minus the registration feature.
                mInputDBListener.onInputDB(id, cacheList.size() - 1);
            }
            // Same eviction as pushPersonById: at the limit index 0 is dropped, then the
            // registration feature is appended again after the new one, which carries the flagged
            // id.
            if (cacheList.size() >= mMaxSize) {
                cacheList.remove(0);
                Feature topFeature = cacheList.remove(cacheList.size() - 1);
                Feature cacheFeature = new Feature();
                cacheFeature.setFeature(feature);
                cacheFeature.setId(id + Integer.MIN_VALUE);
                cacheList.add(cacheFeature);
                cacheList.add(topFeature);
            } else {
                Feature topFeature = cacheList.remove(cacheList.size() - 1);
                Feature cacheFeature = new Feature();
                cacheFeature.setFeature(feature);
                cacheFeature.setId(id + Integer.MIN_VALUE);
                cacheList.add(cacheFeature);
                cacheList.add(topFeature);
            }
            // Each auto-insert also goes to native code under the flagged id; its status is
            // ignored.
            nativePushPoint(id + Integer.MIN_VALUE, feature);
        }
    }

    /**
     * 人脸搜索，在人像库中根据人脸特征来寻找最相似的人脸
     *
     * @param type       特征类型
     * @param threshold  阈值
     * @param topK       返回的最相似人脸数目
     * @param feature    检索人脸特征
     * @param normalized 是否归一化输出
     * @return 搜索结果列表，未通过识别时返回null
     */
    public List<? extends Feature> search(BDFaceSDKCommon.FeatureType type, float threshold, int topK, byte[] feature, boolean normalized) {
        long index = bdFaceInstance.getIndex();
        List<? extends Feature> featureList = nativeSearch(index, type.ordinal(), threshold, topK, feature, normalized);
        // With caching off the native list is returned as is, without the second check.
        if (mMaxSize <= 1) {
            return featureList;
        }

        // Only normalized searches with a non-empty result are checked again; every other case
        // returns the native list unchanged.
        if (normalized && featureList != null && !featureList.isEmpty()) {
            int id = featureList.get(0).getId();
            // A set high bit means the top hit was an update entry, so the base id is recovered
            // and the query is compared again with the cached registration feature, the last
            // element.
            if ((id & ID_MASK_HIGH) < 0) {
                int tempId = featureList.get(0).getId() & ID_MASK_LOW;
                List<Feature> features = dynamicFaceFeaturesMap.get(tempId);
                Feature registerFea = features.get(features.size() - 1);
                float score = nativeCompare(index, BDFaceSDKCommon.FeatureType.BDFACE_FEATURE_TYPE_LIVE_PHOTO.ordinal(), registerFea.getFeature(), feature, true);
                // Above the register threshold the hit is accepted, and above the higher input
                // threshold inputDB is also tried; with the defaults of 0.8 and 0.92, a score of
                // 0.95 does both and 0.85 only accepts.
                if (score > mRegisterCompareThreshold) {
                    if (score > mInputDBThreshold) {
                        inputDB(tempId, feature);
                    }
                    // All ids in the returned list are masked to base ids, so callers get no
                    // flagged ids on this path.
                    for (Feature feat : featureList) {
                        feat.setId(feat.getId() & ID_MASK_LOW);
                    }
                    // FileUitls records for the base id that the registration feature matched,
                    // unlike the update-feature label used after a vote.
                    FileUitls.saveFeatureType(tempId, "注册照识别", "featureType");
                    return featureList;
                } else if (voteFeatures(tempId, feature)) {
                    for (Feature feat : featureList) {
                        feat.setId(feat.getId() & ID_MASK_LOW);
                    }
                    FileUitls.saveFeatureType(tempId, "更新照识别", "featureType");
                    return featureList;
                } else {
                    return null;
                }
            } else {
                // A hit on a base id uses the native score directly without comparing again, and
                // the ids in the list are not masked here.
                float score = featureList.get(0).getScore();
                if (score > mRegisterCompareThreshold) {
                    if (score > mInputDBThreshold) {
                        inputDB(id, feature);
                    }
                    FileUitls.saveFeatureType(id, "注册照识别", "featureType");
                    return featureList;
                } else if (voteFeatures(id, feature)) {
                    FileUitls.saveFeatureType(id, "更新照识别", "featureType");
                    return featureList;
                } else {
                    return null;
                }
            }
        } else {
            return featureList;
        }
    }

    /**
     * 人脸搜索，在人像库中根据人脸特征来寻找最相似的人脸
     *
     * @param type       特征类型
     * @param threshold  阈值
     * @param feature    检索人脸特征
     * @param normalized 是否归一化输出
     * @return 搜索结果列表，未通过识别时返回null
     */
    public List<? extends Feature> search(BDFaceSDKCommon.FeatureType type, float threshold, byte[] feature, boolean normalized) {
        return search(type, threshold, 0, feature, normalized);
    }

    /**
     * 人脸搜索，在人像库中根据人脸特征来寻找最相似的人脸
     *
     * @param type       特征类型
     * @param topK       返回的最相似人脸数目
     * @param feature    检索人脸特征
     * @param normalized 是否归一化输出
     * @return 搜索结果列表，未通过识别时返回null
     */
    public List<? extends Feature> search(BDFaceSDKCommon.FeatureType type, int topK, byte[] feature, boolean normalized) {
        // The threshold is fixed at -0.1f, below the 0 to 1 range the setters enforce for the
        // class's own thresholds.
        return search(type, -0.1f, topK, feature, normalized);
    }

    /**
     * inputDB calls it before the new feature is cached, with the base id and the number of update
     * features cached so far.
     */
    public interface InputDBListener {
        void onInputDB(int id, int groupSize);
    }

}
