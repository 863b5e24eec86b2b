package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w600dp-h1066dp")
public class VerifyReadersActivityTest {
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
    public void accountAndPasswordOpenThePersonalCentre() throws Exception {
        kiosk.device.open(Kiosk.verify("个人中心"));
        System.out.println(kiosk.device.screen());
        kiosk.device.type("account_et", "R0001");
        kiosk.device.type("pwd_et", "1234");
        kiosk.device.tap("login_btn", 1);
        kiosk.device.until(() -> kiosk.device.current() instanceof InfoActivity, 5000);
        kiosk.device.run(1000);
        System.out.println(kiosk.device.screen());
        System.out.println(kiosk.device.events());
    }

    @Test
    public void wedge() throws Exception {
        kiosk.device.open(Kiosk.verify("个人中心"));
        kiosk.device.tap("item_view", 1);
        System.out.println(kiosk.device.screen());
        kiosk.device.keys("IC0001");
        kiosk.device.until(() -> kiosk.device.current() instanceof InfoActivity, 5000);
        System.out.println(kiosk.device.screen());
        System.out.println(kiosk.device.events());
    }

    @Test
    public void idcard() throws Exception {
        System.setProperty("hsotg.card", "stubs/standin/data/idcard.properties");
        kiosk.device.open(Kiosk.verify("我要借书"));
        kiosk.device.tap("item_view", 2);
        kiosk.device.until(() -> kiosk.device.current() instanceof BookActivity, 5000);
        System.out.println(kiosk.device.screen());
        System.out.println(kiosk.device.events());
        System.clearProperty("hsotg.card");
    }
}
