/*
 * Checks that initModel, given no context, still answers through its callback. The answer must
 * arrive within five seconds, carry code 1, and come on a thread other than the caller's.
 */
package com.baidu.idl.main.facesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Hat-model loading is queued on the face worker and answers through the callback. */
public class FaceSafetyHatTest {

    @Test
    public void loadingWithoutContextFailsThroughTheCallbackOnTheWorker() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // -100 marks "never called", so a missing callback cannot pass as code 1.
        AtomicInteger code = new AtomicInteger(-100);
        AtomicReference<Thread> thread = new AtomicReference<>();
        new FaceSafetyHat().initModel(null, "hat.model", (c, msg) -> {
            code.set(c);
            thread.set(Thread.currentThread());
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(1, code.get());
        // The callback's thread, saved in the atomic, must differ from the test thread.
        assertNotEquals(Thread.currentThread(), thread.get());
    }
}
