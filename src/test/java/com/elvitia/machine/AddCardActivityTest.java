package com.elvitia.machine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h1066dp")
public class AddCardActivityTest {
    private Kiosk kiosk;
    private Path card;

    @Before
    public void setUp() throws Exception {
        kiosk = Kiosk.start();
        card = Files.createTempFile("idcard", ".properties");
        System.setProperty("hsotg.card", card.toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("hsotg.card");
        Files.deleteIfExists(card);
        kiosk.stop();
    }

    @Test
    public void register() throws Exception {
        Files.write(card, ("type=ID\nname=赵六\nsex=女\nnation=汉\nbirth=20000101\naddress=北区7号楼\n"
                + "id=110101200001011111\ndepartment=某某分局\nstart=20200101\nend=20300101\n").getBytes(StandardCharsets.UTF_8));
        kiosk.device.open(new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class));
        kiosk.device.run(1500);
        System.out.println(kiosk.device.screen());
        kiosk.device.type("pwd_et", "2468");
        kiosk.device.type("phone_et", "13900000009");
        kiosk.device.tap("register_btn", 1);
        kiosk.device.until(() -> kiosk.device.current() == null, 5000);
        System.out.println(kiosk.device.screen());
        System.out.println(kiosk.device.events());
    }
}
