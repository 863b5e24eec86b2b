/*
 * Checks the codes RDR_Open returns for faulty input. Malformed or unsupported connection strings
 * give -3. A port with no listener gives -2. A reader whose every answer fails its CRC gives -5,
 * after five attempts at the information command.
 */
package com.milerio.anapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.milerio.LoopbackReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import standin.M201Sim;

/**
 * What RDR_Open gives back when the connection string, the link or the reader's answers are
 * wrong.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderOpenFaultsTest {

    @Test
    public void badConnectionStrings() {
        ADReaderInterface rd = new ADReaderInterface();
        // Before any open, asking for a report gives null rather than an error.
        assertNull(rd.RDR_GetTagDataReport((byte) 1));
        assertEquals(-3, rd.RDR_Open(""));
        assertEquals(-3, rd.RDR_Open("RDType=M201;RemoteIp"));
        assertEquals(-3, rd.RDR_Open("CommType=NET;RemoteIp=127.0.0.1;RemotePort=6012"));
        assertEquals(-3, rd.RDR_Open("RDType=M999;CommType=NET;RemoteIp=127.0.0.1;RemotePort=6012"));
        assertEquals(-3, rd.RDR_Open("RDType=M201;CommType=SERIAL;ComPath=/dev/ttyS0"));
        assertEquals(-3, rd.RDR_Open("RDType=M201;CommType=NET;RemoteIp=127.0.0.1"));
        // The COM string here lacks the Frame entry that succeeds in
        // M201ReaderTest.opensOverSerialLine, and it is rejected.
        assertEquals(-3, rd.RDR_Open("RDType=M201;CommType=COM;ComPath=/dev/ttyS0;Baund=38400;Addr=255"));
    }

    @Test
    public void noReaderListening() throws IOException {
        int port;
        // Binding to port 0 and closing at once leaves a port that was free a moment ago and has
        // no listener now.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        ADReaderInterface rd = new ADReaderInterface();
        assertEquals(-2, rd.RDR_Open("RDType=M201;CommType=NET;RemoteIp=127.0.0.1;RemotePort=" + port));
        // The failed open leaves the interface marked closed.
        assertEquals(false, rd.isReaderOpen());
    }

    /** Every answer carries a wrong CRC: each is dropped, the online check times out 5 times. */
    @Test
    public void answersWithBadCrcAreDropped() throws IOException {
        try (LoopbackReader reader = new LoopbackReader() {
            @Override
            protected byte[] readRequest(DataInputStream in) throws IOException {
                // A frame starts with 0x05, and its next byte counts itself. So a length of L
                // leaves L - 1 bytes to read, and those bytes are what gets recorded.
                if (in.read() != 0x05) return null;
                byte[] rest = new byte[in.readUnsignedByte() - 1];
                in.readFully(rest);
                return rest;
            }

            @Override
            protected byte[] answer(byte[] request) {
                byte[] f = M201Sim.frame(1, bytes(0x01, 0x00, 0x00, 0x11, 0x04, 0x69, 0x02, 0x01, 1, 2, 3, 4, 5));
                // Flipping the low bit of the last byte spoils the checksum, so the rest of the
                // frame still looks well formed.
                f[f.length - 1] ^= 0x01;
                return f;
            }
        }) {
            ADReaderInterface rd = new ADReaderInterface();
            assertEquals(-5, rd.RDR_Open("RDType=M201;CommType=NET;RemoteIp=127.0.0.1;RemotePort=" + reader.port()));
            // Five recorded requests mean the driver retried the online check up to five times
            // before giving up with -5.
            assertEquals(5, reader.requests.size());
            // each request was the reader-information command 0x0001
            assertEquals("[1, 0]", Arrays.toString(Arrays.copyOfRange(reader.requests.get(4), 1, 3)));
        }
    }
}
