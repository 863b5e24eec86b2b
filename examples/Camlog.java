/*
 * Builds a logger that writes each call to standard output as LEVEL/tag: message and installs it
 * on the GarvanoCamera singleton with setDTLog. It then sends every argument, or three default
 * messages when none are given, through the camera's v, d, i, w and e calls in that order, and
 * finally passes null to setDTLog.
 */
package examples;

import com.garvano.usblite.api.IGarvanoLog;
import com.garvano.usblite.sdk.GarvanoCamera;

/**
 * com.garvano: GarvanoCamera relaying each MESSAGE at every level to a logger that prints it.
 * Args: [MESSAGE ...], default three camera events.
 */
public class Camlog {
    public static void main(String[] args) {
        String[] messages = args.length > 0 ? args : new String[]{"camera opened", "preview 640x480", "frame dropped"};
        GarvanoCamera camera = GarvanoCamera.getInstance();
        camera.setDTLog(new IGarvanoLog() {
            private void print(String level, String tag, String msg, Throwable tr) {
                // A null Throwable adds nothing. Otherwise its toString follows in brackets, so
                // the error call below prints e.g. E/camera: frame dropped
                // (java.lang.IllegalStateException: frame dropped).
                System.out.println(level + "/" + tag + ": " + msg + (tr != null ? " (" + tr + ")" : ""));
            }

            @Override public void v(String tag, String msg, Throwable tr) { print("V", tag, msg, tr); }
            @Override public void d(String tag, String msg, Throwable tr) { print("D", tag, msg, tr); }
            @Override public void i(String tag, String msg, Throwable tr) { print("I", tag, msg, tr); }
            @Override public void w(String tag, String msg, Throwable tr) { print("W", tag, msg, tr); }
            @Override public void e(String tag, String msg, Throwable tr) { print("E", tag, msg, tr); }
        });
        for (String m : messages) {
            camera.v("camera", m, null);
            camera.d("camera", m, null);
            camera.i("camera", m, null);
            camera.w("camera", m, null);
            camera.e("camera", m, new IllegalStateException(m));
        }
        camera.setDTLog(null);
    }
}
