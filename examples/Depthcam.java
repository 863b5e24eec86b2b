/*
 * Starts the depth camera self test asynchronously and waits up to ten seconds for its outcome. It
 * then smooths a track of points with KalmanFilter, stamping each point 33 ms after the previous
 * one, and prints the filtered coordinates beside the raw ones.
 */
package examples;

import com.drarelio.api.iminect.ImiDeviceSelfTest;
import com.drarelio.api.iminect.ImiErrorCode;
import com.drarelio.api.iminect.KalmanFilter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * com.drarelio: the depth camera's self test (no camera attached here), then KalmanFilter smoothing
 * the points X,Y given, 33 ms apart in a 480-row frame.
 * Args: [X,Y ...], default a track with jitter and one jump.
 */
public class Depthcam {
    public static void main(String[] args) throws Exception {
        // Both the abort and the complete callback count this down, so the wait below ends on
        // either outcome.
        CountDownLatch done = new CountDownLatch(1);
        ImiDeviceSelfTest selfTest = ImiDeviceSelfTest.getInstance();
        int rc = selfTest.startSelfTest(3, new ImiDeviceSelfTest.ImiDeviceSelfTestCallback() {
            @Override public void onSelfTestStart() { System.out.println("self test started"); }

            @Override public void onSelfTestAbort() {
                System.out.println("self test aborted");
                done.countDown();
            }

            @Override public void onSelfTestComplete(ImiDeviceSelfTest.ImiDeviceTestData d) {
                System.out.println("self test complete: devices " + d.deviceList.keySet() + ", opened " + d.bOpenSucceed
                        + ", open error " + d.openDeviceErrorCode + " (IMI_NO_DEVICE is " + ImiErrorCode.IMI_NO_DEVICE.toNative()
                        + "), color stream " + d.bStartColorStreamSucceed);
                done.countDown();
            }
        });
        // await runs while this line is built and yields false if neither callback fired within
        // ten seconds; destroy follows in either case.
        System.out.println("startSelfTest: " + rc + ", done " + done.await(10, TimeUnit.SECONDS));
        ImiDeviceSelfTest.destroy();

        String[] points = args.length > 0 ? args : "100,100 104,98 97,103 102,101 140,120 146,124 500,300 503,302".split(" ");
        KalmanFilter filter = new KalmanFilter();
        long time = 0;
        for (String p : points) {
            String[] xy = p.split(",");
            // time += 33 stamps the points 33, 66, 99 ms and so on. A point without a comma throws
            // ArrayIndexOutOfBoundsException, and a non-number throws NumberFormatException.
            filter.process(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), time += 33, 480);
            System.out.printf("(%s) -> (%.1f, %.1f)%n", p, filter.getNewRx(), filter.getNewRy());
        }
    }
}
