/*
 * Reads ID cards through HsOtgApi, with the card data taken from a properties file named by a
 * system property. GetImg.ShowBmp then draws each card onto the app's templates. Each render
 * checks the image size, that the back half is drawn, and that front and back bitmap files were
 * written. The temporary folder and properties files are removed afterwards.
 */
package com.milatro.otg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** GetImg draws a card read through the ID-card reader onto the app's card templates (assets). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GetImgTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The property is global to the JVM, so it is cleared after each test and cannot steer a
        // later read.
        System.clearProperty("hsotg.card");
    }

    /** Reads the card in this properties file, renders it into a new folder and checks both sides were written. */
    private void render(String cardFile) throws Exception {
        // The reader takes its card data from the file this property names, so it must be set
        // before the reader is created.
        System.setProperty("hsotg.card", cardFile);
        HsOtgApi reader = new HsOtgApi(null, app);
        reader.init();
        HSIDCardInfo info = new HSIDCardInfo();
        // ReadCard signals success with 1, not 0.
        assertEquals(1, reader.ReadCard(info, 1000, 1000));
        Path dir = Files.createTempDirectory("card");
        try {
            // A 102 x 126 bitmap stands in for the photo, and dir is where the two sides are
            // saved.
            Bitmap card = GetImg.ShowBmp(info, app, 0, dir.toString(), Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888));
            // An image 840 rows high holds the two 420-row sides stacked, so row 420 is the first
            // row of the back.
            assertEquals(658, card.getWidth());
            assertEquals(840, card.getHeight());
            // the back starts on the row right below the front
            assertEquals(0xFF, Color.alpha(card.getPixel(0, 420)));
            assertTrue(dir.resolve("idcardF.bmp").toFile().length() > 0);
            assertTrue(dir.resolve("idcardB.bmp").toFile().length() > 0);
        } finally {
            // The files ShowBmp wrote must be deleted first, because Files.delete fails on a
            // non-empty directory.
            for (File f : dir.toFile().listFiles()) f.delete();
            Files.delete(dir);
        }
    }

    @Test
    public void residentCardAndPermitAreDrawnOnTheirTemplates() throws Exception {
        render("stubs/standin/data/idcard.properties");
        Path permit = Files.createTempFile("permit", ".properties");
        try {
            // This permit card, type J, is built in a temporary file so that both card kinds go
            // through the same render.
            Files.write(permit, String.join("\n", "type=J", "name=陈大文", "sex=男", "birth=19880512",
                    "address=香港特别行政区", "id=810000198805120011", "department=公安部出入境管理局",
                    "start=20200101", "end=20300101", "issues=01", "passId=H12345678").getBytes(StandardCharsets.UTF_8));
            render(permit.toString());
        } finally {
            Files.delete(permit);
        }
    }

    @Test
    public void foreignerCardWithPermanentValidityIsDrawn() throws Exception {
        Path card = Files.createTempFile("foreigner", ".properties");
        try {
            // A foreigner card, type I, whose end field is not a date.
            Files.write(card, String.join("\n", "type=I", "name=SMITH JOHN", "sex=女", "birth=19880512",
                    "id=USA110019880512", "department=1500", "start=20200101", "end=长期").getBytes(StandardCharsets.UTF_8));
            render(card.toString());
        } finally {
            Files.delete(card);
        }
    }
}
