package com.elvitia.machine;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elvitia.machine.host.Device;
import com.elvitia.machine.sip.Sip2JavaUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.Sip2Server;

/**
 * The job tests' shared set-up: the SIP2 stand-in on loopback, the device config stored as
 * Setting stores it (the back end's config for the sample device, pointed at that server), and a
 * Device around the app. {@link #stop()} ends what {@link #start()} began.
 */
class Kiosk {
    static final Path DATA = Paths.get("stubs/standin/data");

    final Sip2Server sip2;
    final Device device;

    private Kiosk(Sip2Server sip2, Device device) {
        this.sip2 = sip2;
        this.device = device;
    }

    static Kiosk start() throws Exception {
        Sip2Server sip2 = new Sip2Server(DATA.resolve("sip2.json"));
        storeCmd(sip2.start(0));
        // no test touches the host's own serial ports: by default the pad is not there
        MyApp.getMmkv().encode("portRfid", "/nonexistent/ttyRFID");
        MyApp.getMmkv().encode("portSensor", "/nonexistent/ttySENSOR");
        Application app = RuntimeEnvironment.getApplication();
        Device.registerSounds(app);
        return new Kiosk(sip2, new Device(app));
    }

    /** The first device's config in the back end's data, with the SIP2 server at 127.0.0.1:port. */
    static void storeCmd(int sip2Port) throws IOException {
        JsonObject backend = JsonParser.parseString(Files.readString(DATA.resolve("backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject cmd = backend.getAsJsonArray("schools").get(0).getAsJsonObject()
                .getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonObject("config");
        cmd.addProperty("IP", "127.0.0.1");
        cmd.addProperty("Port", String.valueOf(sip2Port));
        MyApp.getMmkv().encode("cmd", new Gson().toJson(cmd));
    }

    /** VerifyReaders as Main opens it for a tile. */
    static Intent verify(String pageAction) {
        return new Intent(RuntimeEnvironment.getApplication(), VerifyReadersActivity.class).putExtra("pageAction", pageAction);
    }

    /** Book as VerifyReaders opens it for a patron who gave account and password. */
    static Intent book(String pageAction, String account, String pwd) {
        return new Intent(RuntimeEnvironment.getApplication(), BookActivity.class).putExtra("pageAction", pageAction)
                .putExtra("receivedVerifyReaders", patronInfo(account, pwd)).putExtra("pwd", pwd);
    }

    /** The personal centre as VerifyReaders opens it for a patron who gave account and password. */
    static Intent info(String account, String pwd) {
        return new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)
                .putExtra("receivedVerifyReaders", patronInfo(account, pwd));
    }

    /** The SIP2 64 reply VerifyReaders gets for account and password. */
    private static String patronInfo(String account, String pwd) {
        Sip2JavaUtil sip2 = new Sip2JavaUtil();
        return sip2.get_message(sip2.verifyReaders(account, pwd, ""));
    }

    String text(String id) {
        View v = device.find(id, 1);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The rows of the shown book list: "title code place status". */
    List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (View row; (row = device.find("item_book", rows.size() + 1)) != null; ) {
            StringBuilder sb = new StringBuilder();
            for (int id : new int[]{R.id.tvColumNo, R.id.tvColumAddress, R.id.tvColumLL, R.id.tvColumDistance}) {
                TextView t = row.findViewById(id);
                if (t != null) sb.append(sb.length() > 0 ? " " : "").append(t.getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    void stop() throws IOException {
        device.shutDown();
        sip2.stop();
    }
}
