/*
 * Runs borrow, return and renew on the Book screen, with books laid on a UHF pad reached over a
 * pty pair. setUp starts the Kiosk, creates the pair in a temp directory, runs UhfPadSim on one
 * end, and stores the other end as portRfid, replacing the nonexistent port Kiosk.start stored.
 * scan() opens Book and puts the books down; process() taps btn1 and waits for the finish popup. A
 * tag EPC starting with "ba" after a borrow and "aa" after a return shows the tags were rewritten.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elvitia.machine.serial.SerialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import standin.PtyPair;
import standin.UhfPadSim;

/**
 * Borrow, return and renew with the books on the UHF pad (UhfPadSim on a socat pty as portRfid)
 * against the SIP2 stand-in; Book opened as VerifyReaders opens it for an identified patron.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1066dp")
public class BookActivityTest {
    private Kiosk kiosk;
    private Path dir;
    private PtyPair rfid;
    private UhfPadSim pad;

    @Before
    public void setUp() throws Exception {
        kiosk = Kiosk.start();
        dir = Files.createTempDirectory("book");
        // appEnd is the path the app opens; simEnd is the end the pad drives.
        rfid = new PtyPair(dir + "/ttyRFID", dir + "/ttyRFID.sim");
        pad = new UhfPadSim(rfid.simEnd, Kiosk.DATA.resolve("uhfpad.json"));
        pad.start();
        // Both settings name the app end, and they are set after Kiosk.start so they override its
        // nonexistent portRfid.
        System.setProperty("serial.ports", rfid.appEnd);
        MyApp.getMmkv().encode("portRfid", rfid.appEnd);
    }

    @After
    public void tearDown() throws Exception {
        kiosk.stop();
        // Book closes its port a little after it has gone
        for (int i = 0; i < 100 && SerialManager.getInstance().isConnect(rfid.appEnd); i++) Thread.sleep(20);
        pad.stop();
        rfid.close();
        System.clearProperty("serial.ports");
        Files.deleteIfExists(dir);
    }

    /** Opens Book for the patron, then lays these books on the pad and waits until all are listed. */
    private void scan(String action, String account, String pwd, String... books) throws Exception {
        // The pad is cleared so each scan starts empty. Books go down only once inventory is
        // running, plus 300 ms, and the wait ends when scan_tv shows the book count as text, for
        // example "2".
        pad.clear();
        kiosk.device.open(Kiosk.book(action, account, pwd));
        assertTrue(kiosk.device.until(pad::inventoryRunning, 5000));
        kiosk.device.run(300);
        for (String b : books) pad.put(b);
        assertTrue(kiosk.device.until(() -> String.valueOf(books.length).equals(kiosk.text("scan_tv")), 8000));
    }

    /** btn1, then waits for the finish popup. */
    private void process() throws Exception {
        kiosk.device.tap("btn1", 1);
        // find returns null until confirm_btn exists, which marks the finish popup.
        assertTrue(kiosk.device.until(() -> kiosk.device.find("confirm_btn", 1) != null, 8000));
        kiosk.device.run(300);
    }

    @Test
    public void twoBooksOnThePadAreBorrowed() throws Exception {
        scan("我要借书", "R0001", "1234", "T0001", "T0002");
        assertEquals("张三", kiosk.text("user_name_tv"));
        // The card number is masked to its first two and last two characters.
        assertEquals("R0****01", kiosk.text("poet_card_number_tv"));
        // The borrowing quota left, as the R0002 case also shows: that reader holds 1 of 2 and
        // sees 1.
        assertEquals("3", kiosk.text("remaining_tv"));
        assertEquals(Arrays.asList("三体 T0001 A区1架 在馆", "活着 T0002 A区2架 在馆"), kiosk.rows());

        process();
        assertEquals(Arrays.asList("三体 T0001 A区1架 借书完成", "活着 T0002 A区2架 借书完成"), kiosk.rows());
        assertEquals("2", kiosk.text("book_success_tv"));
        assertEquals("0", kiosk.text("tip5_tv"));
        assertTrue(kiosk.device.events().contains("sound: finish"));
        // the tags now say "lent"
        assertTrue(pad.epc("T0001").startsWith("ba") && pad.epc("T0002").startsWith("ba"));
        kiosk.device.tap("confirm_btn", 1);
        assertNull(kiosk.device.current());
    }

    @Test
    public void aLentBookIsReturned() throws Exception {
        scan("我要还书", "R0001", "1234", "T0003");
        // T0003 is already on loan to R0001 in the server data, so it is listed as on loan before
        // the return.
        assertEquals(Arrays.asList("围城 T0003 B区1架 在借"), kiosk.rows());

        process();
        assertEquals(Arrays.asList("围城 T0003 B区1架 还书完成"), kiosk.rows());
        assertEquals("1", kiosk.text("book_success_tv"));
        assertTrue(pad.epc("T0003").startsWith("aa"));
    }

    @Test
    public void aLentBookIsRenewed() throws Exception {
        scan("我要续借", "R0001", "1234", "T0003");

        process();
        assertEquals(Arrays.asList("围城 T0003 B区1架 续借完成"), kiosk.rows());
        assertEquals("1", kiosk.text("book_success_tv"));
        assertEquals("0", kiosk.text("tip5_tv"));
    }

    @Test
    public void aBookNotForLoanIsListedAndNothingIsBorrowed() throws Exception {
        // With T0006 on the pad, btn1 lists only the refused book in the hint and borrows nothing,
        // not even T0001.
        scan("我要借书", "R0001", "1234", "T0001", "T0006");
        assertTrue(kiosk.rows().contains("古籍善本 T0006 特藏室 不可流通"));

        kiosk.device.tap("btn1", 1);
        assertEquals("以下文献为:”非可借状态”.请移除扫描区后重新扫描再继续!", kiosk.text("hint_tv"));
        assertEquals(Arrays.asList("古籍善本 T0006 不可流通"), kiosk.rows());
        // After the hint is closed, the success count stays 0 and T0001's tag keeps the aa prefix.
        kiosk.device.tap("close_iv", 1);
        kiosk.device.run(500);
        assertEquals("0", kiosk.text("book_success_tv"));
        assertTrue(pad.epc("T0001").startsWith("aa"));
    }

    @Test
    public void moreBooksThanTheQuotaAreNotBorrowed() throws Exception {
        // R0002 may hold 2 and holds 1
        scan("我要借书", "R0002", "5678", "T0001", "T0002");
        assertEquals("1", kiosk.text("remaining_tv"));

        // Two books against a remaining quota of 1: no finish popup appears within 1.5 s, and both
        // tags keep aa.
        kiosk.device.tap("btn1", 1);
        kiosk.device.run(1500);
        assertNull(kiosk.device.find("confirm_btn", 1));
        assertEquals("0", kiosk.text("book_success_tv"));
        assertTrue(pad.epc("T0001").startsWith("aa") && pad.epc("T0002").startsWith("aa"));
        // one book off the pad, rescan, and that one is borrowed
        pad.take("T0002");
        // btn2 rescans. Waiting for both the count and the list to drop to one keeps the stale
        // two-row list from being processed.
        kiosk.device.tap("btn2", 1);
        assertTrue(kiosk.device.until(() -> "1".equals(kiosk.text("scan_tv")) && kiosk.rows().size() == 1, 8000));
        process();
        assertEquals("1", kiosk.text("book_success_tv"));
    }

    @Test
    public void scanningGoesOnAfterAnotherScreenWasOnTop() throws Exception {
        scan("我要借书", "R0001", "1234", "T0001");
        // The personal centre opens on top of Book, and back_iv returns to Book. A book put down
        // afterwards is still counted, so scanning resumed.
        kiosk.device.open(Kiosk.info("R0001", "1234"));
        kiosk.device.tap("back_iv", 1);
        assertTrue(kiosk.device.current() instanceof BookActivity);
        pad.put("T0002");
        assertTrue(kiosk.device.until(() -> "2".equals(kiosk.text("scan_tv")), 8000));
    }
}
