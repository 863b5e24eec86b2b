package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvitia.machine.bean.CMD;
import com.elvitia.machine.host.Device;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.M201Sim;
import standin.PtyPair;
import standin.UhfPadSim;

/**
 * Setting as a user does it: ports from the found serial devices, the UHF pad's serial number read
 * over the serial line, then login, verify and config against the back-end stand-in.
 * The back end lives for the whole class: the app's Retrofit service keeps the first base URL.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The fixture directory, relative to the working directory.
     */
    private static final Path DATA = Paths.get("stubs/standin/data");
    private static BackendServer backend;
    private PtyPair rfid, sensor;
    private UhfPadSim pad;
    private Device device;
    private String dir;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer(DATA.resolve("backend.json"));
        backend.start(0);
        // Published before any test opens the app, so the first base URL the app takes is this
        // server's.
        System.setProperty("machine.base.url", backend.baseUrl());
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("setting").toString();
        rfid = new PtyPair(dir + "/ttyRFID", dir + "/ttyRFID.sim");
        // No simulator is attached to this pair; it only has to exist so the sensor spinner can
        // list and select it.
        sensor = new PtyPair(dir + "/ttySENSOR", dir + "/ttySENSOR.sim");
        pad = new UhfPadSim(rfid.simEnd, DATA.resolve("uhfpad.json"));
        pad.start();
        // Both app ends go into serial.ports, joined by File.pathSeparator.
        System.setProperty("serial.ports", rfid.appEnd + File.pathSeparator + sensor.appEnd);
        Application app = RuntimeEnvironment.getApplication();
        Device.registerSounds(app);
        device = new Device(app);
    }

    @After
    public void tearDown() throws Exception {
        device.shutDown();
        pad.stop();
        rfid.close();
        sensor.close();
        new File(dir).delete();
    }

    private void until(String what, BooleanSupplier done) throws InterruptedException {
        // Checks the condition before waiting, so a state that already holds costs no time. After
        // that it polls up to 100 times at 50 ms, about 5 s of real time, and then fails with the
        // message.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 100 && !ok; i++) {
            device.run(50);
            ok = done.getAsBoolean();
        }
        assertTrue(what, ok);
    }

    private void pickPort(String spinner, String path) {
        Spinner s = (Spinner) device.find(spinner, 1);
        // Picks every item equal to the path; the assertion fails if the path is not listed at
        // all, e.g. when the pair was never set up.
        for (int i = 0; i < s.getCount(); i++) if (path.equals(s.getItemAtPosition(i))) device.pick(spinner, i);
        assertEquals(path, s.getSelectedItem());
    }

    /** Start with no config leads to Setting; the user picks the ports, UHF, and submits. */
    private void readPadSerial() throws InterruptedException {
        readSerial(rfid.appEnd, 0);
    }

    /** The user picks the reader's port and type (0 UHF, 1 HF) and submits; the login fields come. */
    private void readSerial(String port, int type) throws InterruptedException {
        // Launch starts the MAIN/LAUNCHER activity. With nothing stored, the app has to settle on
        // SettingActivity, which the assertion checks.
        device.launch();
        assertTrue(device.current() instanceof SettingActivity);
        pickPort("spinner_rfid", port);
        pickPort("spinner_sensor", sensor.appEnd);
        device.pick("spinner_read", type);
        // The id is spelled sumbit_btn, as it is in the layout.
        device.tap("sumbit_btn", 1);
        until("the login fields come once the reader's serial is read", () -> device.find("config_btn", 1) != null);
    }

    @Test
    public void uhfSerialAndLoginStoreTheConfigAndOpenMain() throws Exception {
        // Taken before the flow starts, so the stored "time" must not be earlier.
        long before = System.currentTimeMillis();
        readPadSerial();
        device.type("name_et", "1001");
        device.type("pwd_et", "lib1001");
        device.tap("config_btn", 1);
        until("Main follows the config", () -> device.current() instanceof MainActivity);

        assertEquals(rfid.appEnd, MyApp.getMmkv().decodeString("portRfid"));
        assertEquals(sensor.appEnd, MyApp.getMmkv().decodeString("portSensor"));
        // The default -1 makes a missing key fail, instead of reading as 0, which is the UHF
        // value.
        assertEquals(0, MyApp.getMmkv().decodeInt("rfidType", -1));
        assertEquals(365, MyApp.getMmkv().decodeInt("verify", 0));
        assertTrue(MyApp.getMmkv().decodeLong("time", 0) >= before);
        CMD cmd = new Gson().fromJson(MyApp.getMmkv().decodeString("cmd"), CMD.class);
        assertEquals("LIB01", cmd.getAccount());
        assertEquals("城东中学图书馆 自助借还机", cmd.getBanquan());
        assertTrue(device.events().contains("toast: 配置成功"));
    }

    @Test
    public void wrongPasswordShowsTheBackEndsMessageAndStays() throws Exception {
        readPadSerial();
        device.type("name_et", "1001");
        // A password that differs by one digit makes the back end refuse, and its message is shown
        // as a toast.
        device.type("pwd_et", "lib1002");
        device.tap("config_btn", 1);
        until("the back end's message is shown", () -> device.events().contains("toast: 密码错误"));
        // An extra 300 ms shows that no late switch to Main follows the refusal.
        device.run(300);
        assertTrue(device.current() instanceof SettingActivity);
        assertNull(MyApp.getMmkv().decodeString("cmd"));
    }

    @Test
    public void emptyCodeOrPasswordIsRefusedAndTheCodeTakesDigitsOnly() throws Exception {
        readPadSerial();
        // Drains earlier events, so the refusal toast is the only new one.
        device.events();
        device.tap("config_btn", 1);
        assertTrue(device.events().contains("toast: 请输入图书馆账号"));

        device.find("name_et", 1).requestFocus();
        // Each character is sent as a key to the focused name_et. The field drops the letters, so
        // 1, 0, x, 0, a, 1 leaves "1001".
        device.keys("10x0a1");
        assertEquals("1001", ((EditText) device.find("name_et", 1)).getText().toString());
        // The password is still empty, so this tap is refused in turn; the login fields stay
        // visible and nothing is stored under cmd.
        device.tap("config_btn", 1);
        assertTrue(device.events().contains("toast: 请输入图书馆密码"));
        device.run(300);
        assertTrue(device.current() instanceof SettingActivity);
        assertEquals(View.VISIBLE, device.find("login_ll", 1).getVisibility());
        assertNull(MyApp.getMmkv().decodeString("cmd"));
    }

    /** HF: the M201's serial, read over the serial line through the SDK, is the login's device. */
    @Test
    public void hfReaderSerialComesThroughTheSdk() throws Exception {
        // The M201 simulator loads its data from m201.json. startPty gets paths derived from the
        // rfid pair's with ".hf" added and returns the port path the app should open.
        M201Sim hf = new M201Sim(DATA.resolve("m201.json").toString());
        String port = hf.startPty(rfid.appEnd + ".hf", rfid.simEnd + ".hf");
        // Replaces the port list, so the rfid spinner offers the HF port next to the sensor end.
        System.setProperty("serial.ports", port + File.pathSeparator + sensor.appEnd);
        try {
            readSerial(port, 1);
            // rfidType 1 is already stored once the reader's serial has been read, before any
            // login.
            assertEquals(1, MyApp.getMmkv().decodeInt("rfidType", -1));
            device.type("name_et", "1001");
            device.type("pwd_et", "lib1001");
            device.tap("config_btn", 1);
            // The toast has to end in the serial number the simulator reported, which shows the HF
            // serial went to the back end as the device.
            until("the back end hears of reader 2024000001",
                    () -> device.events().stream().anyMatch(e -> e.matches("toast: 设备未登记: .*/2024000001")));
        } finally {
            // In finally, so the simulator and its port are gone even when the wait fails.
            hf.stop();
        }
    }
}
