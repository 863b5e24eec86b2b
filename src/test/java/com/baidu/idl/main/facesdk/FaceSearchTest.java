package com.baidu.idl.main.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.baidu.idl.main.facesdk.model.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * FaceSearch's Java-side rules (update-photo cache, vote, automatic input) with its private natives
 * replaced by a small in-memory feature store. A feature here is 512 copies of one value v, and
 * two features score 1 - |v1 - v2| / 100.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = FaceSearchTest.ShadowFaceSearch.class)
public class FaceSearchTest {

    private static final BDFaceSDKCommon.FeatureType LIVE = BDFaceSDKCommon.FeatureType.BDFACE_FEATURE_TYPE_LIVE_PHOTO;

    static byte[] feature(int... values) {
        byte[] out = new byte[512 * values.length];
        for (int i = 0; i < values.length; i++) {
            Arrays.fill(out, i * 512, (i + 1) * 512, (byte) values[i]);
        }
        return out;
    }

    static float score(byte[] a, byte[] b) {
        return 1 - Math.abs(a[0] - b[0]) / 100f;
    }

    static class Hit extends Feature {
        private final float score;

        Hit(int id, float score) {
            this.score = score;
            setId(id);
        }

        @Override
        public float getScore() {
            return score;
        }
    }

    /** The native feature store: id to feature, searched by score. */
    @Implements(FaceSearch.class)
    public static class ShadowFaceSearch {
        private final Map<Integer, byte[]> store = new LinkedHashMap<>();

        @Implementation
        protected int nativePushPoint(int id, byte[] feature) {
            store.put(id, feature);
            return 0;
        }

        @Implementation
        protected int nativeDelPoint(int id) {
            return store.remove(id) != null ? 0 : -1;
        }

        @Implementation
        protected int nativeGetSize() {
            return store.size();
        }

        @Implementation
        protected int nativePushPointArry(List<? extends Feature> features) {
            store.clear();
            for (Feature f : features) {
                store.put(f.getId(), f.getFeature());
            }
            return 0;
        }

        @Implementation
        protected float nativeCompare(long index, int type, byte[] feat1, byte[] feat2, boolean normalized) {
            return score(feat1, feat2);
        }

        @Implementation
        protected List<? extends Feature> nativeSearch(long index, int type, float threshold, int topK,
                                                       byte[] feature, boolean normalized) {
            List<Hit> hits = new ArrayList<>();
            for (Map.Entry<Integer, byte[]> e : store.entrySet()) {
                float s = score(e.getValue(), feature);
                if (s >= threshold) {
                    hits.add(new Hit(e.getKey(), s));
                }
            }
            hits.sort((a, b) -> Float.compare(b.getScore(), a.getScore()));
            return topK > 0 && hits.size() > topK ? hits.subList(0, topK) : hits;
        }
    }

    @Test
    public void registerPhotoAboveThresholdMatchesAndBelowItFails() {
        FaceSearch search = new FaceSearch();
        assertEquals(0, search.pushPersonById(5, feature(100)));

        List<? extends Feature> found = search.search(LIVE, 1, feature(90), true);
        assertEquals(5, found.get(0).getId());
        assertNull(search.search(LIVE, 1, feature(70), true));
        // without normalisation the store's answer is passed through unchecked
        assertEquals(5, search.search(LIVE, 1, feature(70), false).get(0).getId());
    }

    @Test
    public void updatePhotoHitPassesOnAnyUpdateAboveUpdateThresholdWithIdsUnflagged() {
        FaceSearch search = new FaceSearch();
        // register photo 100, update photos 50 and 60; only the first update reaches the store
        search.pushPersonById(7, feature(100, 50, 60));
        assertEquals(2, search.getSize());

        List<? extends Feature> found = search.search(LIVE, 0, feature(45), true);
        assertNotNull(found);
        for (Feature f : found) {
            assertEquals(7, f.getId());
        }
        // 30 scores above 0.8 against none of the three cached features
        assertNull(search.search(LIVE, 0, feature(30), true));
    }

    @Test
    public void voteNeedsThreeTenthsOfCachedFeaturesAboveRegisterThreshold() {
        FaceSearch search = new FaceSearch();
        // query 10: register 100 scores 0.1; 25, 26, 27 score 0.85, 0.84, 0.83; 60 scores 0.5
        search.pushPersonById(9, feature(100, 25, 26, 27, 60, 60, 60, 60, 60, 60));
        assertNotNull(search.search(LIVE, 1, feature(10), true));

        FaceSearch two = new FaceSearch();
        two.pushPersonById(9, feature(100, 25, 26, 60, 60, 60, 60, 60, 60, 60));
        assertNull(two.search(LIVE, 1, feature(10), true));
    }

    @Test
    public void strongMatchIsJoinedOncePerIntervalBeforeTheRegisterPhoto() {
        FaceSearch search = new FaceSearch();
        search.setNeedJoinDB(true);
        List<int[]> inputs = new ArrayList<>();
        search.setInputDBListener((id, groupSize) -> inputs.add(new int[]{id, groupSize}));
        search.pushPersonById(3, feature(100));

        assertNotNull(search.search(LIVE, 1, feature(96), true));
        // the second search hits the joined update photo first; still within the interval
        List<? extends Feature> again = search.search(LIVE, 1, feature(96), true);
        assertEquals(3, again.get(0).getId());

        assertEquals(1, inputs.size());
        assertEquals(3, inputs.get(0)[0]);
        assertEquals(0, inputs.get(0)[1]);
        byte[] cached = search.getFeatureMap().get(3);
        assertEquals(1024, cached.length);
        assertEquals(96, cached[0]);
        assertEquals(100, cached[512]);
    }

    @Test
    public void featureSizesAndSettingsOutOfRangeAreRejected() {
        FaceSearch search = new FaceSearch();
        assertThrows(IllegalArgumentException.class, () -> search.pushPersonById(1, null));
        assertThrows(IllegalArgumentException.class, () -> search.pushPersonById(1, new byte[511]));
        assertThrows(IllegalArgumentException.class, () -> search.pushPersonById(1, new byte[700]));
        assertThrows(IllegalArgumentException.class, () -> search.setRegisterCompareThreshold(1.01f));
        assertThrows(IllegalArgumentException.class, () -> search.setUpdateCompareThreshold(-0.1f));
        assertThrows(IllegalArgumentException.class, () -> search.setMaxUpdateSize(-1));
        assertEquals(0, search.getSize());
    }
}
