/*
 * Opens a DriverLS405 to a UDP socket on loopback, closes it, and checks that the transport has
 * nothing left to disconnect.
 */
package com.milerio.reader;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramSocket;
import java.net.InetAddress;

/** The LS405 gate over UDP. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DriverLS405Test {

    @Test
    public void closeReleasesTheLink() throws Exception {
        // The socket only gives the driver a live port, and it never answers.
        try (DatagramSocket gate = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            DriverLS405 reader = new DriverLS405();
            assertEquals(0, reader.OpenNet("127.0.0.1", gate.getLocalPort()));
            // Close reports success with 0 before the transport is checked.
            assertEquals(0, reader.Close());
            // nothing is left open for a second disconnect (2)
            assertEquals(2, reader.m_transport.disConnect());
        }
    }
}
