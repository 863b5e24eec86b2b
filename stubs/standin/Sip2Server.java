/*
 * Stand-in for the library's SIP2 server, the one sip/Sip2JavaUtil reaches at cmd.IP:cmd.Port.
 * TCP on loopback, GBK text, messages ending in CR. Answers 63 (patron information), 17 (item
 * information), 11 (checkout), 09 (checkin), 29 (renew) and 81 (add patron) from the patrons,
 * items and loans in a data file (stubs/standin/data/sip2.json), kept up to date in memory.
 *
 * Reply layouts follow what the app reads, not the SIP2 text book:
 * - 64: "64" + 14 status chars + 18-char date + six 4-digit counts, no language field, so the
 *   borrow limit sits at [34..38) and the count of charged items at [42..46) (BookActivity);
 *   fields AO AA AE BL CQ XT XM CC BD BF AS AT AU AV AF. BL = patron known, CQ = password good
 *   (an empty AD, as card/ID/face identification sends, is not checked).
 *   AS = loans not overdue, AT = overdue loans, AU = all charged items, AV = loans with a fine.
 * - 18: circulation status at [2..4): "02" on the shelf, "01" on loan, else the item's own
 *   status from the data ("03" not for loan, "04" on hold...), "  " for an unknown item.
 * - 12/10/30: third char '1' on success ("121", "101", "301"), '0' on refusal, AF says why.
 * - 82: fields OK1 (OK0 on refusal) and AF.
 * Replies carry no AY/AZ: the app splits replies on '|' and matches fields with contains(), so a
 * trailing checksum with hex letters (e.g. "AZAE12") would be read as a field.
 *
 * Start: java -cp <classes>:<gson.jar> standin.Sip2Server [dataFile] [port]   (port 0 = free port)
 */
package standin;

import com.google.gson.Gson;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Sip2Server {
    static final Charset GBK = Charset.forName("GBK");
    static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd'    'HHmmss");

    static class Patron {
        String id, password = "", name = "", idNumber = "", sex = "", type = "", address = "", phone = "";
        String balance = "0.00";
        List<String> cards = new ArrayList<>();
        Integer limit;
    }

    static class Item {
        String barcode, title = "", location = "", status = "02";
    }

    static class Loan {
        String item, patron, due, fine;
        int renewals;
    }

    static class Data {
        String institution = "";
        int loanDays = 30, maxRenewals = 2, defaultLimit = 5;
        List<Patron> patrons = new ArrayList<>();
        List<Item> items = new ArrayList<>();
        List<Loan> loans = new ArrayList<>();
    }

    private final Data data;
    private ServerSocket server;
    private ExecutorService pool;
    public boolean verbose = Boolean.getBoolean("standin.verbose");

    public Sip2Server(Path dataFile) throws IOException {
        data = new Gson().fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), Data.class);
    }

    /** Listens on loopback; port 0 takes a free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sip2");
            t.setDaemon(true);
            return t;
        });
        pool.execute(this::acceptLoop);
        return server.getLocalPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (server != null) server.close();
        if (pool != null) pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers each CR/LF-ended message on the connection until the client closes it. */
    private void serve(Socket s) {
        try (s) {
            // The app opens a spare connection it never uses; drop idle ones after a while.
            s.setSoTimeout(60_000);
            Reader in = new InputStreamReader(s.getInputStream(), GBK);
            Writer out = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), GBK));
            StringBuilder msg = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                if (c != '\r' && c != '\n') {
                    msg.append((char) c);
                    continue;
                }
                if (msg.length() == 0) continue;
                String reply = handle(msg.toString());
                if (verbose) System.out.println("SIP2 <- " + msg + "\nSIP2 -> " + reply);
                msg.setLength(0);
                out.write(reply + "\r");
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    /** One request (without its CR) in, one reply (without its CR) out. */
    public synchronized String handle(String req) {
        if (req.length() < 2 || !checksumOk(req)) return "96";
        String code = req.substring(0, 2);
        switch (code) {
            case "63": return patronInfo(fields(req, 33));
            case "17": return itemInfo(fields(req, 20));
            case "11": return checkout(fields(req, 40));
            case "09": return checkin(fields(req, 39));
            case "29": return renew(fields(req, 40));
            case "81": return addPatron(fields(req, 20));
            default: return "96";
        }
    }

    /** The sum of all chars up to and including the AZ value must be 0 mod 0x10000. */
    static boolean checksumOk(String req) {
        int az = req.lastIndexOf("AZ");
        if (az < 0 || req.length() != az + 6) return true; // no error detection in use
        int sum = 0;
        for (int i = 0; i < az + 2; i++) sum += req.charAt(i);
        try {
            return ((sum + Integer.parseInt(req.substring(az + 2), 16)) & 0xFFFF) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Variable fields from `from` on: "TAGvalue|" pieces, the trailing AYnAZxxxx dropped. */
    static Map<String, String> fields(String req, int from) {
        Map<String, String> f = new LinkedHashMap<>();
        if (req.length() <= from) return f;
        for (String piece : req.substring(from).split("\\|")) {
            if (piece.length() < 2 || piece.matches("AY\\dAZ[0-9A-Fa-f]{4}")) continue;
            f.putIfAbsent(piece.substring(0, 2), piece.substring(2));
        }
        return f;
    }

    private static String now() {
        return LocalDateTime.now(ZONE).format(STAMP);
    }

    private static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    private static String n4(int n) {
        return String.format("%04d", Math.min(n, 9999));
    }

    private static String stamp(String isoDate) {
        return LocalDate.parse(isoDate).atTime(23, 59, 59).format(STAMP);
    }

    Patron patron(String aa, String xo) {
        for (Patron p : data.patrons) {
            if (aa != null && !aa.isEmpty()) {
                if (aa.equals(p.id) || p.cards.contains(aa)) return p;
            } else if (xo != null && !xo.isEmpty() && xo.equals(p.idNumber)) {
                return p;
            }
        }
        return null;
    }

    /** The patron, if known and the password (when one is given) matches; else null. */
    private Patron checked(Map<String, String> f) {
        Patron p = patron(f.get("AA"), null);
        String ad = f.getOrDefault("AD", "");
        return p != null && (ad.isEmpty() || ad.equals(p.password)) ? p : null;
    }

    Item item(String barcode) {
        for (Item i : data.items) if (i.barcode.equals(barcode)) return i;
        return null;
    }

    Loan loan(String barcode) {
        for (Loan l : data.loans) if (l.item.equals(barcode)) return l;
        return null;
    }

    private List<Loan> loansOf(Patron p) {
        List<Loan> r = new ArrayList<>();
        for (Loan l : data.loans) if (l.patron.equals(p.id)) r.add(l);
        return r;
    }

    private int limit(Patron p) {
        return p.limit != null ? p.limit : data.defaultLimit;
    }

    private static boolean overdue(Loan l) {
        return LocalDate.parse(l.due).isBefore(today());
    }

    private static boolean hasFine(Loan l) {
        return l.fine != null && !l.fine.isEmpty() && Double.parseDouble(l.fine) > 0;
    }

    private String title(String barcode) {
        Item i = item(barcode);
        return i == null ? "" : i.title;
    }

    private String patronInfo(Map<String, String> f) {
        Patron p = patron(f.get("AA"), f.get("XO"));
        String ad = f.getOrDefault("AD", "");
        boolean pwdOk = p != null && (ad.isEmpty() || ad.equals(p.password));
        List<String> normal = new ArrayList<>(), late = new ArrayList<>(), all = new ArrayList<>(), fined = new ArrayList<>();
        if (pwdOk) {
            for (Loan l : loansOf(p)) {
                all.add(l.item);
                (overdue(l) ? late : normal).add(l.item);
                if (hasFine(l)) fined.add(l.item);
            }
        }
        StringBuilder r = new StringBuilder("64").append(" ".repeat(14)).append(now())
                .append(n4(pwdOk ? limit(p) : 0)).append(n4(late.size())).append(n4(all.size()))
                .append(n4(fined.size())).append(n4(0)).append(n4(0));
        r.append("AO").append(data.institution)
                .append("|AA").append(p != null ? p.id : f.getOrDefault("AA", ""))
                .append("|AE").append(pwdOk ? p.name : "")
                .append("|BL").append(p != null ? "Y" : "N")
                .append("|CQ").append(pwdOk ? "Y" : "N");
        if (pwdOk) {
            r.append("|XT").append(p.type).append("|XM").append(p.sex).append("|CC").append(p.balance)
                    .append("|BD").append(p.address).append("|BF").append(p.phone)
                    .append("|AS").append(String.join(",", normal)).append("|AT").append(String.join(",", late))
                    .append("|AU").append(String.join(",", all)).append("|AV").append(String.join(",", fined));
        }
        r.append("|AF").append(p == null ? "读者不存在" : pwdOk ? "读者有效" : "密码错误").append("|");
        return r.toString();
    }

    private String itemInfo(Map<String, String> f) {
        String ab = f.getOrDefault("AB", "");
        Item i = item(ab);
        Loan l = loan(ab);
        String status = i == null ? "  " : l != null ? "01" : i.status;
        StringBuilder r = new StringBuilder("18").append(status).append("00").append("01").append(now())
                .append("AB").append(ab).append("|AJ").append(i == null ? "" : i.title)
                .append("|AP").append(i == null ? "" : i.location);
        if (l != null) r.append("|AH").append(stamp(l.due));
        return r.append("|AF").append(i == null ? "无此图书" : "").append("|").toString();
    }

    private String checkout(Map<String, String> f) {
        String aa = f.getOrDefault("AA", ""), ab = f.getOrDefault("AB", "");
        Patron p = checked(f);
        Item i = item(ab);
        String why = null;
        if (p == null) why = "读者证无效或密码错误";
        else if (i == null) why = "无此图书";
        else if (loan(ab) != null) why = "图书已借出";
        else if (!"02".equals(i.status)) why = "图书不可借";
        else if (loansOf(p).size() >= limit(p)) why = "已达借阅上限";
        Loan l = null;
        if (why == null) {
            l = new Loan();
            l.item = ab;
            l.patron = p.id;
            l.due = today().plusDays(data.loanDays).toString();
            data.loans.add(l);
        }
        return "12" + (l != null ? "1N" : "0N") + "U" + (l != null ? "Y" : "N") + now()
                + "AO" + data.institution + "|AA" + aa + "|AB" + ab + "|AJ" + title(ab)
                + (l != null ? "|AH" + stamp(l.due) + "|AF借书成功|" : "|AF" + why + "|");
    }

    private String checkin(Map<String, String> f) {
        String ab = f.getOrDefault("AB", "");
        Item i = item(ab);
        Loan l = loan(ab);
        if (l != null) data.loans.remove(l);
        String why = i == null ? "无此图书" : l == null ? "图书未借出" : "还书成功";
        return "10" + (l != null ? "1Y" : "0N") + "UN" + now() + "AO" + data.institution + "|AB" + ab
                + "|AQ" + (i == null ? "" : i.location) + "|AJ" + title(ab) + "|AF" + why + "|";
    }

    private String renew(Map<String, String> f) {
        String aa = f.getOrDefault("AA", ""), ab = f.getOrDefault("AB", "");
        Patron p = checked(f);
        Loan l = loan(ab);
        String why = null;
        if (p == null) why = "读者证无效或密码错误";
        else if (l == null || !l.patron.equals(p.id)) why = "该读者未借此书";
        else if (l.renewals >= data.maxRenewals) why = "已达续借次数上限";
        if (why == null) {
            LocalDate from = LocalDate.parse(l.due);
            l.due = (from.isBefore(today()) ? today() : from).plusDays(data.loanDays).toString();
            l.renewals++;
        }
        boolean ok = why == null;
        return "30" + (ok ? "1Y" : "0N") + "U" + (ok ? "Y" : "N") + now() + "AO" + data.institution
                + "|AA" + aa + "|AB" + ab + "|AJ" + title(ab)
                + (ok ? "|AH" + stamp(l.due) + "|AF续借成功|" : "|AF" + why + "|");
    }

    private String addPatron(Map<String, String> f) {
        String aa = f.getOrDefault("AA", ""), xo = f.getOrDefault("XO", ""), ax = f.getOrDefault("AX", "");
        String id = aa.isEmpty() ? xo : aa;
        String why = null;
        if (id.isEmpty()) why = "缺少读者证号";
        else if (patron(id, null) != null || (!ax.isEmpty() && patron(ax, null) != null)
                || (!xo.isEmpty() && patron(null, xo) != null)) why = "读者已存在";
        if (why == null) {
            Patron p = new Patron();
            p.id = id;
            p.password = f.getOrDefault("AD", "");
            p.name = f.getOrDefault("AE", "");
            p.idNumber = xo;
            p.sex = f.getOrDefault("XM", "");
            p.address = f.getOrDefault("BD", "");
            p.phone = f.getOrDefault("BP", "");
            p.type = f.getOrDefault("XT", "");
            if (!ax.isEmpty() && !ax.equals(id)) p.cards.add(ax);
            data.patrons.add(p);
        }
        return "82" + now() + "AO" + data.institution + "|AA" + id
                + (why == null ? "|OK1|AF注册成功|" : "|OK0|AF" + why + "|");
    }

    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/standin/data/sip2.json");
        Sip2Server s = new Sip2Server(file);
        s.verbose = true;
        int port = s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Sip2Server on 127.0.0.1:" + port + " data " + file);
        Thread.currentThread().join();
    }
}
