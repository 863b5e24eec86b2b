/*
 * Checks that GarvanoCamera's singleton hands each log level to the IGarvanoLog that is set, and
 * passes tag, message and throwable through unchanged. It also checks that once the logger is
 * cleared, calls are dropped without error.
 */
package com.garvano.usblite.sdk;

import static org.junit.Assert.assertEquals;

import com.garvano.usblite.api.IGarvanoLog;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The camera log relay: each level reaches the logger that is set, none when it is cleared. */
public class GarvanoCameraTest {

    /**
     * The camera is a shared singleton, so the logger is cleared after each test and does not leak
     * into later ones.
     */
    @After
    public void clearLogger() {
        GarvanoCamera.getInstance().setDTLog(null);
    }

    @Test
    public void eachLevelReachesTheSetLoggerAndNothingAfterItIsCleared() {
        List<String> lines = new ArrayList<>();
        Throwable tr = new Throwable();
        GarvanoCamera.getInstance().setDTLog(new IGarvanoLog() {
            private void add(String level, String tag, String msg, Throwable t) {
                // t == tr records whether the same Throwable object arrived, not just an equal
                // one.
                lines.add(level + " " + tag + " " + msg + " " + (t == tr));
            }

            @Override public void v(String tag, String msg, Throwable t) { add("V", tag, msg, t); }
            @Override public void d(String tag, String msg, Throwable t) { add("D", tag, msg, t); }
            @Override public void i(String tag, String msg, Throwable t) { add("I", tag, msg, t); }
            @Override public void w(String tag, String msg, Throwable t) { add("W", tag, msg, t); }
            @Override public void e(String tag, String msg, Throwable t) { add("E", tag, msg, t); }
        });
        GarvanoCamera camera = GarvanoCamera.getInstance();
        camera.v("cam", "a", tr);
        camera.d("cam", "b", tr);
        camera.i("cam", "c", tr);
        camera.w("cam", "d", tr);
        camera.e("cam", "e", tr);
        camera.setDTLog(null);
        // With no logger set, this call must neither throw nor add a line.
        camera.e("cam", "dropped", tr);
        assertEquals(List.of("V cam a true", "D cam b true", "I cam c true", "W cam d true", "E cam e true"), lines);
    }
}
