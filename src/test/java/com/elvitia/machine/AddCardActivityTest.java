/*
 * Drives the reader-registration screen end to end. setUp starts a Kiosk and sets hsotg.card to a
 * temporary properties file. open() writes an ID card into that file, opens AddCardActivity, and
 * waits until the form shows the card. A successful registration closes the screen with a toast,
 * and the new reader can then be verified over SIP2. A clash with an existing reader keeps the
 * screen open and toasts the server's reply.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvitia.machine.sip.Sip2JavaUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Registering a reader: the ID card on the ID-card reader stand-in fills the form, the SIP2 81
 * goes to the stand-in; OK1 ends the screen, a refusal shows the server's reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1066dp")
public class AddCardActivityTest {
    private Kiosk kiosk;
    private Path card;

    @Before
    public void setUp() throws Exception {
        kiosk = Kiosk.start();
        card = Files.createTempFile("idcard", ".properties");
        // tearDown undoes these steps in reverse: it clears the property, deletes the file, and
        // stops the kiosk.
        System.setProperty("hsotg.card", card.toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hsotg.card");
        Files.deleteIfExists(card);
        kiosk.stop();
    }

    /** Main's 我要办证 tile with this card on the reader; the form filled from it. */
    private void open(String name, String sex, String id) throws Exception {
        // The card is written as key=value lines in UTF-8, with the name, sex and id taken from
        // the arguments and the other fields fixed.
        Files.write(card, ("type=ID\nname=" + name + "\nsex=" + sex + "\nnation=汉\nbirth=20000101\naddress=北区7号楼\n"
                + "id=" + id + "\ndepartment=北京市公安局\nstart=20200101\nend=20300101\n").getBytes(StandardCharsets.UTF_8));
        kiosk.device.open(new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class));
        // The id field showing this card's number signals that the card was read. The device then
        // runs 300 ms more before the test goes on.
        assertTrue(kiosk.device.until(() -> id.equals(kiosk.text("id_card_tv")), 5000));
        kiosk.device.run(300);
    }

    @Test
    public void aNewReaderIsRegisteredFromTheIdCard() throws Exception {
        open("赵六", "女", "110101200001011111");
        assertEquals("赵六", kiosk.text("name_et"));
        assertEquals("北区7号楼", kiosk.text("address_et"));
        kiosk.device.type("phone_et", "13900000009");
        kiosk.device.type("pwd_et", "2468");
        kiosk.device.tap("register_btn", 1);

        // A null current screen means the activity has finished.
        assertTrue(kiosk.device.until(() -> kiosk.device.current() == null, 5000));
        assertTrue(kiosk.device.events().contains("toast: 注册成功"));
        // the reader is known now, by ID number and password
        Sip2JavaUtil sip2 = new Sip2JavaUtil();
        // Verifies with the new ID number and password. The reply must carry the name, the phone
        // typed above, and the BLY, CQY and XM0 fields.
        String reply = sip2.get_message(sip2.verifyReaders("110101200001011111", "2468", ""));
        assertTrue(reply, reply.contains("|AE赵六|BLY|CQY|") && reply.contains("|XM0|") && reply.contains("|BF13900000009|"));
    }

    @Test
    public void aRefusedRegistrationShowsTheServersReply() throws Exception {
        // No phone or password is typed in this test; the refusal comes from the server because
        // this ID number is already registered.
        open("张三", "男", "110101199001011234"); // R0001's ID card
        kiosk.device.tap("register_btn", 1);
        kiosk.device.run(1500);

        // After 1.5 s the screen is still AddCardActivity.
        assertTrue(kiosk.device.current() instanceof AddCardActivity);
        List<String> events = kiosk.device.events();
        // The toast echoes the 81 request and contains the reply's OK0 and its AF message.
        assertTrue(events.toString(), events.stream().anyMatch(e -> e.startsWith("toast: 请求指令 ：81") && e.contains("|OK0|AF读者已存在|")));
    }
}
