/*
 * Runs the depth-camera self test with no camera attached. It must report start and then complete,
 * with the no-device open error and no colour stream, and leave ImiNect uninitialized. Recorder
 * gathers the callbacks under its own lock, and its latch opens on either complete or abort.
 * tearDown calls destroy after each test.
 */
package com.drarelio.api.iminect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The depth-camera self test on a machine with no camera attached. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImiDeviceSelfTestTest {

    /**
     * Callbacks may come from another thread, so each callback and the later assertions lock the
     * recorder. Counting down on abort as well means a wrong outcome ends the wait instead of
     * running into the timeout.
     */
    private static class Recorder implements ImiDeviceSelfTest.ImiDeviceSelfTestCallback {
        final List<String> events = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        ImiDeviceSelfTest.ImiDeviceTestData data;

        @Override
        public synchronized void onSelfTestStart() {
            events.add("start");
        }

        @Override
        public synchronized void onSelfTestComplete(ImiDeviceSelfTest.ImiDeviceTestData testData) {
            events.add("complete");
            data = testData;
            done.countDown();
        }

        @Override
        public synchronized void onSelfTestAbort() {
            events.add("abort");
            done.countDown();
        }
    }

    @After
    public void tearDown() {
        ImiDeviceSelfTest.destroy();
    }

    @Test
    public void withoutCameraTheTestCompletesWithTheOpenError() throws Exception {
        Recorder recorder = new Recorder();
        ImiDeviceSelfTest selfTest = ImiDeviceSelfTest.getInstance();
        // The first argument is the duration, and 0 means the run was accepted. The result arrives
        // later through the callback and is awaited for up to five seconds.
        assertEquals(0, selfTest.startSelfTest(3, recorder));
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));

        // Holding the recorder's lock makes the events and data written on the callback thread
        // visible here.
        synchronized (recorder) {
            assertEquals(List.of("start", "complete"), recorder.events);
            assertNotNull(recorder.data.deviceList);
            assertFalse(recorder.data.bOpenSucceed);
            // The error code is compared in the native form that toNative returns.
            assertEquals(ImiErrorCode.IMI_NO_DEVICE.toNative(), recorder.data.openDeviceErrorCode);
            assertFalse(recorder.data.bStartColorStreamSucceed);
        }
        // Once complete, the self test no longer reports itself as started.
        assertFalse(selfTest.started());
        assertFalse(ImiNect.isInitialized());
    }

    @Test
    public void shortDurationsAndMissingCallbackAreRefused() {
        ImiDeviceSelfTest selfTest = ImiDeviceSelfTest.getInstance();
        // A duration of 2, one below the accepted 3, and a null callback are both refused at once
        // with IMI_INVALID_PARAM, and neither initializes ImiNect.
        assertEquals(ImiErrorCode.IMI_INVALID_PARAM.toNative(), selfTest.startSelfTest(2, new Recorder()));
        assertEquals(ImiErrorCode.IMI_INVALID_PARAM.toNative(), selfTest.startSelfTest(3, null));
        assertFalse(ImiNect.isInitialized());
    }
}
