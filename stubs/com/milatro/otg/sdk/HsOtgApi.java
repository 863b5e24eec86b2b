package com.milatro.otg.sdk;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * Stand-in for the USB-OTG ID-card reader driver (native reader SDK). The simulated reader is
 * always attached; the card lying on it is a UTF-8 properties file named by the system property
 * "hsotg.card" (keys: type = ID | J | I, name, sex = 男/女 or 1/2, nation, birth = yyyyMMdd,
 * address, id, department, start, end = yyyyMMdd or 长期, issues, passId, chineseName,
 * nationCode, certVer). No property or no file means no card on the reader. The file is read on
 * every call, so a card can be put on or taken off while the app runs.
 */
public class HsOtgApi {

    /** Handler code posted to the app when the reader is connected. */
    private static final int MSG_CONNECTED = 1;

    /** Return codes: 1 success, 0 no card / card unreadable, -1 reader not initialised. */
    private static final int OK = 1;
    private static final int NO_CARD = 0;
    private static final int NOT_OPEN = -1;

    /** Fingerprint block of a card: two 512-byte records. */
    private static final int FP_SIZE = 1024;

    /** A read moves the chip's text, photo and fingerprint blocks: it takes about this long. */
    private static final long READ_MS = 400;

    private final Handler handler;
    private volatile boolean open;

    public HsOtgApi(Handler handler, Context context) {
        this.handler = handler;
    }

    public int init() {
        open = true;
        if (handler != null) {
            handler.sendEmptyMessage(MSG_CONNECTED);
        }
        return OK;
    }

    public void unInit() {
        open = false;
    }

    /** Looks for a card on the reader. */
    public int Authenticate(long searchTimeout, long selectTimeout) {
        if (!open) {
            return NOT_OPEN;
        }
        return cardFile() != null ? OK : NO_CARD;
    }

    public int ReadCard(HSIDCardInfo info, long searchTimeout, long readTimeout) {
        try {
            Thread.sleep(Math.min(READ_MS, readTimeout));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return NO_CARD;
        }
        // a reader closed (unInit) while the read ran gives no card
        if (!open) {
            return NOT_OPEN;
        }
        File file = cardFile();
        if (file == null || info == null) {
            return NO_CARD;
        }
        Properties card = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            card.load(reader);
            info.setBirthDay(new SimpleDateFormat("yyyyMMdd").parse(card.getProperty("birth", "")));
        } catch (IOException | ParseException e) {
            return NO_CARD;
        }
        String type = card.getProperty("type", "ID");
        // the chip holds codes; the driver hands out fixed strings for them
        info.setcertType("J".equals(type) ? "J" : "I".equals(type) ? "I" : " ");
        String sex = card.getProperty("sex", "");
        info.setSex("2".equals(sex) || "女".equals(sex) ? "女" : "男");
        info.setEndDate(card.getProperty("end", ""));
        info.setPeopleName(card.getProperty("name", ""));
        info.setPeople(card.getProperty("nation", ""));
        info.setAddr(card.getProperty("address", ""));
        info.setIDCard(card.getProperty("id", ""));
        info.setDepartment(card.getProperty("department", ""));
        info.setStrartDate(card.getProperty("start", ""));
        info.setissuesNum(card.getProperty("issues", ""));
        info.setPassCheckID(card.getProperty("passId", ""));
        info.setstrChineseName(card.getProperty("chineseName", ""));
        info.setstrNationCode(card.getProperty("nationCode", ""));
        info.setstrCertVer(card.getProperty("certVer", ""));
        info.setFpDate(new byte[FP_SIZE]);
        return OK;
    }

    private static File cardFile() {
        String path = System.getProperty("hsotg.card");
        if (path == null || path.isEmpty()) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }
}
