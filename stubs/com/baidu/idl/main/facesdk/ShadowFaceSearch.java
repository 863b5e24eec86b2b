package com.baidu.idl.main.facesdk;

import com.baidu.idl.main.facesdk.model.Feature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the face SDK's native feature library behind FaceSearch's private natives, as a
 * Robolectric shadow (registered for every Robolectric run in robolectric.properties). An
 * in-memory store of id to feature; a feature is 128 floats (512 bytes, little-endian) and two
 * features score by the angle between them: cosine raw, 1 - angle / pi normalized. Search and
 * compare need a loaded engine: with index 0 search finds nothing and compare gives -1.
 */
@Implements(FaceSearch.class)
public class ShadowFaceSearch {
    private final Map<Integer, byte[]> store = new LinkedHashMap<>();

    /** A search result: the stored id with its score. */
    private static final class Hit extends Feature {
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

    @Implementation
    protected int nativePushPoint(int id, byte[] feature) {
        store.put(id, feature);
        return 0;
    }

    @Implementation
    protected int nativePushPointArry(List<? extends Feature> featureList) {
        store.clear();
        for (Feature f : featureList) store.put(f.getId(), f.getFeature());
        return 0;
    }

    @Implementation
    protected int nativeDelPoint(int pointId) {
        return store.remove(pointId) != null ? 0 : -1;
    }

    @Implementation
    protected int nativeGetSize() {
        return store.size();
    }

    @Implementation
    protected float nativeCompare(long index, int type, byte[] feat1, byte[] feat2, boolean normalized) {
        return index == 0 ? -1 : score(feat1, feat2, normalized);
    }

    @Implementation
    protected List<? extends Feature> nativeSearch(long index, int type, float threshold, int topK, byte[] feature,
                                                   boolean normalized) {
        List<Hit> hits = new ArrayList<>();
        if (index == 0) return hits;
        for (Map.Entry<Integer, byte[]> e : store.entrySet()) {
            float s = score(e.getValue(), feature, normalized);
            if (s >= threshold) hits.add(new Hit(e.getKey(), s));
        }
        hits.sort((a, b) -> Float.compare(b.getScore(), a.getScore()));
        return topK > 0 && hits.size() > topK ? new ArrayList<>(hits.subList(0, topK)) : hits;
    }

    private static float score(byte[] a, byte[] b, boolean normalized) {
        ByteBuffer x = ByteBuffer.wrap(a).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer y = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
        double dot = 0, xx = 0, yy = 0;
        for (int i = 0; i + 4 <= Math.min(a.length, b.length); i += 4) {
            double p = x.getFloat(i), q = y.getFloat(i);
            dot += p * q;
            xx += p * p;
            yy += q * q;
        }
        double cos = xx == 0 || yy == 0 ? 0 : Math.max(-1, Math.min(1, dot / Math.sqrt(xx * yy)));
        return (float) (normalized ? 1 - Math.acos(cos) / Math.PI : cos);
    }
}
