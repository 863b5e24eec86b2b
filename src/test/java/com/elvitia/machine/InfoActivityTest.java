package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The personal centre: the patron's details from the 64 reply and the item lists, each item looked
 * up with SIP2 17 against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1066dp")
public class InfoActivityTest {
    private Kiosk kiosk;

    @Before
    public void setUp() throws Exception {
        kiosk = Kiosk.start();
    }

    @After
    public void tearDown() throws Exception {
        kiosk.stop();
    }

    @Test
    public void showsThePatronsDetailsAndLoans() throws Exception {
        kiosk.device.open(Kiosk.info("R0001", "1234"));
        assertEquals("张三", kiosk.text("user_name_tv"));
        assertEquals("男", kiosk.text("sex_tv"));
        assertEquals("R0001", kiosk.text("number_tv"));
        assertEquals("12.50", kiosk.text("balance_tv"));
        assertEquals("13800000001", kiosk.text("phone_tv1"));
        assertEquals("东区3号楼", kiosk.text("address_tv"));

        // T0003 due in 2099, T0004 overdue with a fine; AU lists both as lent
        List<String> expected = Arrays.asList("围城 T0003 B区1架 正常在借", "平凡的世界 T0004 B区3架 已超期",
                "围城 T0003 B区1架 在借图书", "平凡的世界 T0004 B区3架 在借图书", "平凡的世界 T0004 B区3架 需罚款");
        assertTrue(kiosk.device.until(() -> kiosk.rows().size() == expected.size(), 5000));
        assertEquals(new TreeSet<>(expected), new TreeSet<>(kiosk.rows()));
    }
}
