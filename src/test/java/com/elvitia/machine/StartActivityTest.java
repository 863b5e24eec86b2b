/*
 * Checks StartActivity's routing on what MMKV holds. store writes a verify period in days, a save
 * time in ms, the cmd JSON and an rfid port; start sets up the activity, idles the main looper and
 * returns the intent it asked for. No config, or one older than its days, leads to
 * SettingActivity, and an expired config also clears cmd and portRfid. A valid config with an
 * empty Facejihuo goes to MainActivity, while a non-empty one is refused and goes to Setting with
 * cmd kept.
 */
package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start chain: MyApp is the application, StartActivity routes on the stored config.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static void store(int verifyDays, long time, String cmd) {
        MyApp.getMmkv().encode("verify", verifyDays);
        MyApp.getMmkv().encode("time", time);
        MyApp.getMmkv().encode("cmd", cmd);
        MyApp.getMmkv().encode("portRfid", "/dev/ttyS3");
    }

    private static Intent start(StartActivity[] out) {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs work the activity posted during start-up, so a route taken from a posted task is
        // captured too.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is handed back through the array, because the return value is already the
        // intent.
        out[0] = activity;
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void noStoredConfigGoesToSetting() {
        StartActivity[] activity = new StartActivity[1];
        Intent next = start(activity);
        assertEquals(SettingActivity.class.getName(), target(next));
        assertTrue(activity[0].isFinishing());
    }

    @Test
    public void configPastItsDaysIsWipedAndGoesToSetting() {
        // A 1-day period saved 2 days ago: 2 × DAY is past 1 × DAY, so the config is expired.
        store(1, System.currentTimeMillis() - 2 * DAY, "{\"Facejihuo\":\"\"}");
        Intent next = start(new StartActivity[1]);
        assertEquals(SettingActivity.class.getName(), target(next));
        assertNull(MyApp.getMmkv().decodeString("cmd"));
        assertNull(MyApp.getMmkv().decodeString("portRfid"));
    }

    @Test
    public void validConfigWithoutFaceKeyGoesToMain() {
        // Half a day into a 1-day period is still valid.
        store(1, System.currentTimeMillis() - DAY / 2, "{\"Facejihuo\":\"\"}");
        StartActivity[] activity = new StartActivity[1];
        Intent next = start(activity);
        assertEquals(MainActivity.class.getName(), target(next));
        assertTrue(activity[0].isFinishing());
        assertEquals("/dev/ttyS3", MyApp.getMmkv().decodeString("portRfid"));
    }

    @Test
    public void validConfigWithFaceKeyIsRefusedByTheLicenceAndGoesToSetting() {
        // Day 29 of a 30-day period is valid, so going to Setting here comes from refusing the
        // key, not from expiry.
        store(30, System.currentTimeMillis() - 29 * DAY, "{\"Facejihuo\":\"ABCD-EFGH\"}");
        StartActivity[] activity = new StartActivity[1];
        Intent next = start(activity);
        assertEquals(SettingActivity.class.getName(), target(next));
        assertTrue(activity[0].isFinishing());
        // cmd stays as stored, unlike in the expired case.
        assertEquals("{\"Facejihuo\":\"ABCD-EFGH\"}", MyApp.getMmkv().decodeString("cmd"));
    }
}
