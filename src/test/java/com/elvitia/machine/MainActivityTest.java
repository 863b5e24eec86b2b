/*
 * Drives MainActivity through Device against a simulated sensor board on a pseudo-terminal pair.
 * Each test stores a JSON config under "cmd" and the sensor port in MMKV, opens Main, then reads
 * views by their id entry names and checks the screens the app asks to start. setUp has to run in
 * order: the board starts on the pair's simulator end and "serial.ports" names the app end before
 * the Device is built. tearDown closes the activities before it stops the board and closes the
 * pair. The tests cover the tiles and clock, the notice popup, the logo taps, the welcome sound
 * and an empty config.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elvitia.machine.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.PtyPair;
import standin.SensorBoardSim;

/**
 * Main: clock, tiles from the config's flags, reader notice, the hidden logo taps, and the sensor
 * board's welcome on its serial line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.SCREEN)
public class MainActivityTest {
    private Application app;
    /**
     * The app is pointed at appEnd and the board simulator at simEnd.
     */
    private PtyPair sensor;
    private SensorBoardSim board;
    private Device device;
    private String dir;

    @Before
    public void setUp() throws Exception {
        // Both pair endpoints live in this temporary directory, so tearDown has one place to
        // remove.
        dir = Files.createTempDirectory("main").toString();
        sensor = new PtyPair(dir + "/ttySENSOR", dir + "/ttySENSOR.sim");
        board = new SensorBoardSim(sensor.simEnd);
        board.start();
        // Set before the app opens any screen, so the app end is the serial port it can see.
        System.setProperty("serial.ports", sensor.appEnd);
        app = RuntimeEnvironment.getApplication();
        // Registered before any activity plays a sound, so events() can report each one as "sound:
        // <raw name>".
        Device.registerSounds(app);
        device = new Device(app);
    }

    @After
    public void tearDown() throws Exception {
        // Device.shutDown closes every activity from the top down, before the board stops and the
        // pair closes under them.
        device.shutDown();
        board.stop();
        sensor.close();
        new File(dir).delete();
    }

    private void openMain(String cmd) {
        // Both values are written before open, so they are already stored when MainActivity is
        // created; open settles the looper, and the assertion fails if Main finished or put
        // another screen on top.
        MyApp.getMmkv().encode("cmd", cmd);
        MyApp.getMmkv().encode("portSensor", sensor.appEnd);
        device.open(new Intent(app, MainActivity.class));
        assertTrue(device.current() instanceof MainActivity);
    }

    private List<String> tiles() {
        List<String> titles = new ArrayList<>();
        // find returns null once n passes the number of visible title views in the topmost window,
        // which ends the loop; with four tiles, n = 5 stops it.
        for (int n = 1; device.find("title_tv", n) != null; n++) {
            titles.add(((TextView) device.find("title_tv", n)).getText().toString());
        }
        return titles;
    }

    /** Taps the n-th tile and returns the screen the app asks for (null: none). */
    private Intent tapTile(int n) {
        // performClick is called directly rather than Device.tap, so no settle runs; the started
        // intent stays queued and getNextStartedActivity takes it off the queue instead of Device
        // opening it.
        device.find("item_view", n).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tilesFollowTheConfigFlagsAndTheClockRuns() throws Exception {
        // Four flags set to "1" give the four tiles checked next, and huanshuR at "0" leaves its
        // tile out; banquan's text goes to banquan_tv.
        openMain("{\"jieshuR\":\"1\",\"huanshuR\":\"0\",\"xujieR\":\"1\",\"chaxunR\":\"1\",\"banzhengR\":\"1\",\"banquan\":\"本馆\"}");
        assertEquals(List.of("我要借书", "我要续借", "图书查询", "我要办证"), tiles());
        assertEquals("本馆", ((TextView) device.find("banquan_tv", 1)).getText().toString());

        Intent borrow = tapTile(1);
        assertEquals(VerifyReadersActivity.class.getName(), borrow.getComponent().getClassName());
        assertEquals("我要借书", borrow.getStringExtra("pageAction"));
        // Tile 3 asks for no screen. Because each tapTile consumes its own intent, this null is
        // not left over from tile 1.
        assertNull(tapTile(3));
        assertEquals(AddCardActivity.class.getName(), tapTile(4).getComponent().getClassName());

        // Device.run ticks the main looper with real time, so the clock's updates get a chance to
        // run.
        device.run(1200);
        String clock = ((TextView) device.find("now_time_tv", 1)).getText().toString();
        // Expects a four-digit year and two-digit month and day with their marks, a line break,
        // then AM or PM and the hours and minutes separated by ": ".
        assertTrue(clock, clock.matches("\\d{4}年\\d{2}月\\d{2}日\n(AM|PM) \\d{2}: \\d{2}"));
    }

    @Test
    public void noticeLogoTapsAndTheSensorsWelcome() throws Exception {
        openMain("{\"jieshuR\":\"1\",\"duzhexuzhi\":\"每位读者最多借书5册。\"}");
        device.tap("textView5", 1);
        // Tapping textView5 shows the duzhexuzhi text from the config in item_hint. The back press
        // then closes that popup, so the view is no longer found.
        assertEquals("每位读者最多借书5册。", ((TextView) device.find("item_hint", 1)).getText().toString());
        device.back();
        assertNull(device.find("item_hint", 1));

        // A device has been up for longer than the 3 s window; Robolectric's clock starts near 0.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        for (int i = 0; i < 4; i++) device.find("logo_iv", 1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        device.find("logo_iv", 1).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Drains the toasts and sounds from earlier, so the loop below only sees what follows
        // board.person().
        device.events();
        board.person();
        boolean welcomed = false;
        // Gives the app up to 60 steps of 50 ms, about 3 s of real time, and stops as soon as the
        // sound shows up.
        for (int i = 0; i < 60 && !welcomed; i++) {
            device.run(50);
            welcomed = device.events().contains("sound: wecome");
        }
        assertTrue("the welcome sound plays", welcomed);
        // The simulator keeps the commands the app sent it; 0xB1 has to be among them.
        assertTrue(board.commands().contains(0xB1));
    }

    @Test
    public void configWithoutFlagsOrNoticeShowsNoTilesAndNoPopup() throws Exception {
        openMain("{}");
        // With no flags, find finds no title_tv at n = 1, so the list is empty.
        assertEquals(List.of(), tiles());
        device.tap("textView5", 1);
        // The tap opens no popup, so only the activity's own window is left.
        assertEquals(1, device.windows().size());
    }
}
