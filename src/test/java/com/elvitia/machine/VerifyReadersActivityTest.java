/*
 * Drives VerifyReadersActivity through a Kiosk started fresh for each test; its device field is
 * used like Device, and its sip2 field can be stopped. Each test opens the screen with a page
 * action, then identifies the patron by account and password, by a card number sent as keys, or by
 * an ID card whose data file is named in the hsotg.card property. It then checks the next activity
 * and its extras, or the toasts. tearDown clears that property before stopping the kiosk, so a
 * later test starts with no card.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Identifying the patron against the SIP2 stand-in: account and password, a card number from the
 * wedge, the ID card from the ID-card reader; an unknown patron is told so; with the server down
 * the screen waits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1066dp")
public class VerifyReadersActivityTest {
    private Kiosk kiosk;

    @Before
    public void setUp() throws Exception {
        kiosk = Kiosk.start();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hsotg.card");
        kiosk.stop();
    }

    private void login(String account, String pwd) {
        kiosk.device.type("account_et", account);
        kiosk.device.type("pwd_et", pwd);
        kiosk.device.tap("login_btn", 1);
    }

    @Test
    public void accountAndPasswordOpenTheChosenScreenWithThePatronsRecord() throws Exception {
        kiosk.device.open(Kiosk.verify("我要续借"));
        login("R0001", "1234");
        // Waits up to 5 s of real time for the SIP2 exchange and for BookActivity to come on top.
        assertTrue(kiosk.device.until(() -> kiosk.device.current() instanceof BookActivity, 5000));

        // The intent of the activity now on top carries what VerifyReaders passed on.
        Intent next = kiosk.device.current().getIntent();
        assertEquals("我要续借", next.getStringExtra("pageAction"));
        assertEquals("1234", next.getStringExtra("pwd"));
        String reply = next.getStringExtra("receivedVerifyReaders");
        // The raw reply has to start with "64" and hold the name and the two flag fields given
        // here.
        assertTrue(reply, reply.startsWith("64") && reply.contains("|AE张三|BLY|CQY|"));
        // VerifyReaders is gone: leaving Book closes the app
        kiosk.device.tap("back_iv", 1);
        assertNull(kiosk.device.current());
    }

    @Test
    public void cardNumberFromTheWedgeAndTheIdCardIdentifyThePatron() throws Exception {
        kiosk.device.open(Kiosk.verify("个人中心"));
        kiosk.device.tap("item_view", 1); // IC / ID卡
        // The keys go to the focused view, as a wedge would type them.
        kiosk.device.keys("IC0001");
        assertTrue(kiosk.device.until(() -> kiosk.device.current() instanceof InfoActivity, 5000));
        assertEquals("R0001", kiosk.text("number_tv"));
        // Closes every screen, so the ID-card run starts from an empty stack.
        kiosk.device.shutDown();

        // Set before the screen opens, so the reader finds the card data file.
        System.setProperty("hsotg.card", Kiosk.DATA.resolve("idcard.properties").toString());
        kiosk.device.open(Kiosk.verify("个人中心"));
        kiosk.device.tap("item_view", 2); // 身份证
        assertTrue(kiosk.device.until(() -> kiosk.device.current() instanceof InfoActivity, 5000));
        assertEquals("张三", kiosk.text("user_name_tv"));
        // the card stays on the reader: one read, one screen
        kiosk.device.run(1000);
        // If a second read had opened another InfoActivity, one back tap would leave it on the
        // stack and current() would not be null.
        kiosk.device.tap("back_iv", 1);
        assertNull(kiosk.device.current());
    }

    @Test
    public void anUnknownPatronIsToldSoAndStays() throws Exception {
        kiosk.device.open(Kiosk.verify("我要借书"));
        login("R9999", "1234");
        // Allows 1 s for the reply; the screen has to stay and show the refusal.
        kiosk.device.run(1000);
        assertTrue(kiosk.device.current() instanceof VerifyReadersActivity);
        assertTrue(kiosk.device.events().contains("toast: 账号密码错误，请校验后输入"));

        kiosk.device.tap("item_view", 1);
        kiosk.device.keys("IC9999");
        // The unknown card number fails in the same way, with its own toast.
        kiosk.device.run(1500);
        assertTrue(kiosk.device.current() instanceof VerifyReadersActivity);
        assertTrue(kiosk.device.events().contains("toast: IC认证失败"));
    }

    @Test
    public void withTheSip2ServerDownTheScreenWaits() throws Exception {
        // The server is down before the screen opens, so the login goes unanswered.
        kiosk.sip2.stop();
        kiosk.device.open(Kiosk.verify("个人中心"));
        // Drains start-up events, so the check below only sees what follows the login.
        kiosk.device.events();
        login("R0001", "1234");
        kiosk.device.run(1500);

        assertTrue(kiosk.device.current() instanceof VerifyReadersActivity);
        List<String> events = kiosk.device.events();
        // Within 1.5 s no toast of any kind appears; the screen just waits.
        assertFalse(events.toString(), events.stream().anyMatch(e -> e.startsWith("toast")));
    }
}
