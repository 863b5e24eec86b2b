/*
 * Tests FaceSearch's store, search thresholds, update-photo cache, vote and automatic joining,
 * using the synthetic features built by feature(). Each test builds its own FaceSearch, so no
 * store is shared between tests. Built without an engine, as in the first test, search returns an
 * empty list. The rules tests pass ENGINE.
 */
package com.baidu.idl.main.facesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.baidu.idl.main.facesdk.model.BDFaceInstance;
import com.baidu.idl.main.facesdk.model.BDFaceSDKCommon;
import com.baidu.idl.main.facesdk.model.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FaceSearch's jobs and its Java-side rules (update-photo cache, vote, automatic input) over the
 * native library's stand-in (ShadowFaceSearch, registered in robolectric.properties). A feature
 * here is a unit vector at angle pi * v / 100, so two features score 1 - |v1 - v2| / 100
 * normalized; the rules tests use an engine with a non-zero index.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FaceSearchTest {

    private static final BDFaceSDKCommon.FeatureType LIVE = BDFaceSDKCommon.FeatureType.BDFACE_FEATURE_TYPE_LIVE_PHOTO;
    /**
     * Shared by every rules test; only getIndex is overridden, to return 1.
     */
    private static final BDFaceInstance ENGINE = new BDFaceInstance() {
        @Override
        public long getIndex() {
            return 1;
        }
    };

    /**
     * Writes one 512-byte feature per value, little-endian, with only the first two floats set and
     * the rest left zero. For example, feature(96, 100) is 1024 bytes; 96 against 100 scores 0.96,
     * and 90 against 100 scores 0.9.
     */
    static byte[] feature(int... values) {
        ByteBuffer out = ByteBuffer.allocate(512 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < values.length; i++) {
            out.putFloat(i * 512, (float) Math.cos(Math.PI * values[i] / 100));
            out.putFloat(i * 512 + 4, (float) Math.sin(Math.PI * values[i] / 100));
        }
        return out.array();
    }

    @Test
    public void featuresArePushedCountedDeletedAndClearedAndWithoutAnEngineSearchFindsNothing() {
        FaceSearch search = new FaceSearch();
        // Push, delete and clear all return 0 on success.
        assertEquals(0, search.pushPersonById(1, feature(10)));
        assertEquals(0, search.pushPersonById(2, feature(60)));
        assertEquals(2, search.getSize());
        assertEquals(0, search.delPersonById(1));
        assertEquals(1, search.getSize());
        // Without an engine, even the exact feature of the stored id 2 finds nothing, and the
        // result is an empty list rather than null.
        assertEquals(Collections.emptyList(), search.search(LIVE, 1, feature(60), true));
        assertEquals(0, search.featureClear());
        assertEquals(0, search.getSize());
    }

    @Test
    public void registerPhotoAboveThresholdMatchesAndBelowItFails() {
        FaceSearch search = new FaceSearch(ENGINE);
        assertEquals(0, search.pushPersonById(5, feature(100)));

        // 90 scores 0.9 against 100 and passes. 70 scores 0.7 and is refused with null, so a
        // failed threshold gives null, unlike the empty list of an empty search.
        List<? extends Feature> found = search.search(LIVE, 1, feature(90), true);
        assertEquals(5, found.get(0).getId());
        assertNull(search.search(LIVE, 1, feature(70), true));
        // without normalisation the store's answer is passed through unchecked
        assertEquals(5, search.search(LIVE, 1, feature(70), false).get(0).getId());
    }

    @Test
    public void updatePhotoHitPassesOnAnyUpdateAboveUpdateThresholdWithIdsUnflagged() {
        FaceSearch search = new FaceSearch(ENGINE);
        // register photo 100, update photos 50 and 60; only the first update reaches the store
        search.pushPersonById(7, feature(100, 50, 60));
        // getSize counts store entries, so the third feature, kept only in the cache, does not add
        // to it.
        assertEquals(2, search.getSize());

        // Query 45 scores 0.95 against 50 and 0.85 against 60. Whichever entry matched, each
        // returned feature carries the plain person id 7.
        List<? extends Feature> found = search.search(LIVE, 0, feature(45), true);
        assertNotNull(found);
        for (Feature f : found) {
            assertEquals(7, f.getId());
        }
        // 30 scores above 0.8 against none of the three cached features
        assertNull(search.search(LIVE, 0, feature(30), true));

        // deleting the person also drops the flagged update entry and the cache
        assertEquals(0, search.delPersonById(7));
        assertEquals(0, search.getSize());
        // After the delete the store is empty, so the search gives an empty list, not the null of
        // a failed threshold.
        assertEquals(Collections.emptyList(), search.search(LIVE, 0, feature(45), true));
    }

    @Test
    public void voteNeedsThreeTenthsOfCachedFeaturesAboveRegisterThreshold() {
        FaceSearch search = new FaceSearch(ENGINE);
        // query 10: register 100 scores 0.1; 25, 26, 27 score 0.85, 0.84, 0.83; 60 scores 0.5
        search.pushPersonById(9, feature(100, 25, 26, 27, 60, 60, 60, 60, 60, 60));
        // Three of the ten cached features (25, 26 and 27) pass the register threshold, which
        // meets three tenths. The second person has only two of ten, 25 and 26, and gets null.
        assertNotNull(search.search(LIVE, 1, feature(10), true));

        FaceSearch two = new FaceSearch(ENGINE);
        two.pushPersonById(9, feature(100, 25, 26, 60, 60, 60, 60, 60, 60, 60));
        assertNull(two.search(LIVE, 1, feature(10), true));
    }

    @Test
    public void strongMatchIsJoinedOncePerIntervalBeforeTheRegisterPhoto() {
        FaceSearch search = new FaceSearch(ENGINE);
        // Joining is switched on, and the listener records each id and group size it is told
        // about.
        search.setNeedJoinDB(true);
        List<int[]> inputs = new ArrayList<>();
        search.setInputDBListener((id, groupSize) -> inputs.add(new int[]{id, groupSize}));
        search.pushPersonById(3, feature(100));

        // 96 scores 0.96 against the register photo 100, a strong match, so this query's feature
        // is joined for id 3.
        assertNotNull(search.search(LIVE, 1, feature(96), true));
        // the second search hits the joined update photo first; still within the interval
        List<? extends Feature> again = search.search(LIVE, 1, feature(96), true);
        assertEquals(3, again.get(0).getId());

        // There is one join despite two strong matches, because the second fell within the
        // interval; the group size was reported as 0.
        assertEquals(1, inputs.size());
        assertEquals(3, inputs.get(0)[0]);
        assertEquals(0, inputs.get(0)[1]);
        byte[] cached = search.getFeatureMap().get(3);
        assertEquals(1024, cached.length);
        // The cached bytes hold the joined feature first and the register photo after it, as two
        // 512-byte features.
        assertArrayEquals(feature(96, 100), cached);
    }

    @Test
    public void featureSizesAndSettingsOutOfRangeAreRejected() {
        FaceSearch search = new FaceSearch(ENGINE);
        // null, 511 bytes and 700 bytes are all refused, while other tests push 512, 1536 and 5120
        // bytes successfully.
        assertThrows(IllegalArgumentException.class, () -> search.pushPersonById(1, null));
        assertThrows(IllegalArgumentException.class, () -> search.pushPersonById(1, new byte[511]));
        assertThrows(IllegalArgumentException.class, () -> search.pushPersonById(1, new byte[700]));
        // A threshold outside 0..1 and a negative maximum update size are refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> search.setRegisterCompareThreshold(1.01f));
        assertThrows(IllegalArgumentException.class, () -> search.setUpdateCompareThreshold(-0.1f));
        assertThrows(IllegalArgumentException.class, () -> search.setMaxUpdateSize(-1));
        // None of the refused pushes left anything in the store.
        assertEquals(0, search.getSize());
    }
}
