package stub;

import static stub.BankServer.list;
import static stub.BankServer.map;
import static stub.BankServer.obj;
import static stub.BankServer.str;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The bank stand-in's paths for the home screen and the account views: QR keys, the statement
 * for two dates and its PDF, recent activity, news, transaction history, ATM and branch locator,
 * TDS exemption, positive pay, the PCA monthly statement and the QR default account. Also the money and date forms the other areas share.
 */
final class Home {
    private Home() {
    }

    static void register(BankServer s) {
        Map<String, BankServer.Route> r = s.routes;
        r.put("/passbook/GetEnkey/", q -> keys(s, q));
        r.put("/passbook/getTransForDuration/", q -> duration(s, q));
        r.put("/passbook/ministatement-pdf/", q -> pdf(s, q));
        r.put("/passbook/recent/", q -> recent(s, q));
        r.put("/passbook/news/", q -> news(s, q));
        r.put("/passbook/transaction-history/", q -> history(s, q));
        r.put("/imps/check-transaction-status/", q -> checkStatus(s, q));
        r.put("/locator/get-nearby-atm/", q -> places(s, q, "atms"));
        r.put("/locator/get-nearby-branch/", q -> places(s, q, "branches"));
        r.put("/passbook/get-tdsexemption-list/", q -> tdsList(s, q));
        r.put("/passbook/get-tdsexemption-request/", q -> tdsRequest(s, q));
        r.put("/passbook/verify-tdsexemption-otp/", q -> tdsVerify(s, q));
        r.put("/passbook/get-tdsexemption-history/", q -> tdsHistory(s, q));
        r.put("/imps/otp-resend-for-all-payments/", q -> resendOtp(s, q));
        r.put("/passbook/pps-request/", q -> ppsRequest(s, q));
        r.put("/passbook/pps-request-list/", q -> ppsList(s, q));
        r.put("/accounts/get-bill-statement/", q -> billStatement(s, q));
        r.put("/imps/ace-money-onboarding/", q -> qrOnboarding(s, q));
        r.put("/imps/set-default-accountno/", q -> qrDefaultAccount(s, q));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** The account's balance: its opening balance with every transaction since applied. */
    static double balance(Map<String, Object> a) {
        double b = Double.parseDouble(str(a, "opening").isEmpty() ? "0" : str(a, "opening"));
        for (Map<String, Object> t : list(a, "transactions")) {
            double amt = Double.parseDouble(str(t, "amount"));
            b += "1".equals(str(t, "crordr")) ? amt : -amt;
        }
        return b;
    }

    // ---- helpers ----

    /** The active device of the request (this area also sends its id as MacId), or null. */
    static Map<String, Object> device(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        if (d == null && !q.get("MacId").isEmpty()) d = s.find("devices", "id", q.get("MacId"));
        return d != null && Boolean.TRUE.equals(d.get("active")) ? d : null;
    }

    static Map<String, Object> customer(BankServer s, Map<String, Object> d) {
        return d == null ? null : s.find("customers", "id", str(d, "customer"));
    }

    /** The customer's own account with this number, or null. */
    static Map<String, Object> own(Map<String, Object> cust, String acno) {
        if (cust == null) return null;
        for (Map<String, Object> a : list(cust, "accounts")) {
            if (str(a, "acno").equals(acno)) return a;
        }
        return null;
    }

    /** Records a request of the device for the recent activity list. */
    static void seen(BankServer s, Map<String, Object> d, String what) {
        if (d != null) s.list("activity").add(obj("device", str(d, "id"), "what", what, "when", now()));
    }

    static String day(Map<String, Object> t) {
        String d = str(t, "date");
        return d.length() > 10 ? d.substring(0, 10) : d;
    }

    static double amount(Map<String, Object> t) {
        return Double.parseDouble(str(t, "amount"));
    }

    static String reformat(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The account's transactions, oldest first, each with the balance after it under "after". */
    static List<Map<String, Object>> withBalances(Map<String, Object> a) {
        List<Map<String, Object>> ts = new ArrayList<>(list(a, "transactions"));
        ts.sort(Comparator.comparing(Home::day));
        double b = Double.parseDouble(str(a, "opening").isEmpty() ? "0" : str(a, "opening"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : ts) {
            b += "1".equals(str(t, "crordr")) ? amount(t) : -amount(t);
            Map<String, Object> m = new java.util.LinkedHashMap<>(t);
            m.put("after", b);
            out.add(m);
        }
        return out;
    }

    // ---- QR keys ----

    static Object keys(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> cust = customer(s, d);
        if (cust == null) return obj("status", "false", "data", "{}");
        if (str(d, "key").isEmpty()) d.put("key", BankServer.hex(16));
        List<Object> keys = new ArrayList<>();
        for (Map<String, Object> a : list(cust, "accounts")) {
            keys.add(obj("fields", obj("acno", str(a, "acno"), "isportal", str(cust, "isportal"), "mid", str(cust, "mid"),
                    "seckey", str(d, "key"), "ProductName", str(a, "productName"))));
        }
        return obj("status", "true", "data", obj("count", keys.size()), "mobno", str(cust, "mobile"),
                "name", str(cust, "name"), "isportal", str(cust, "isportal"), "key_data", keys);
    }

    // ---- account views ----

    /** The account's transactions from one date to another, both included, oldest first. */
    static List<Map<String, Object>> between(Map<String, Object> a, String from, String to) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : withBalances(a)) {
            if (day(t).compareTo(from) >= 0 && day(t).compareTo(to) <= 0) out.add(t);
        }
        return out;
    }

    static Object duration(BankServer s, BankServer.Req q) {
        Map<String, Object> a = s.account(q.get("acNo"));
        String from = reformat(q.get("fromDate"), "yyyy-MM-dd", "yyyy-MM-dd");
        String to = reformat(q.get("toDate"), "yyyy-MM-dd", "yyyy-MM-dd");
        List<Object> rows = new ArrayList<>();
        if (a == null || from.compareTo(to) > 0) return obj("status", "false", "transactions", rows);
        for (Map<String, Object> t : between(a, from, to)) {
            rows.add(obj("particulars", str(t, "particulars"), "trnamount", money(amount(t)), "crordr", str(t, "crordr"),
                    "trndate", day(t)));
        }
        return obj("status", "true", "transactions", rows);
    }

    /** The statement for two dates as a PDF of plain text lines; "error" or "empty" as the app expects. */
    static Object pdf(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> a = own(customer(s, d), q.get("acNo"));
        String from = reformat(q.get("fromDate"), "yyyy-MM-dd", "yyyy-MM-dd");
        String to = reformat(q.get("toDate"), "yyyy-MM-dd", "yyyy-MM-dd");
        if (a == null || from.compareTo(to) > 0) return "error";
        List<Map<String, Object>> ts = between(a, from, to);
        if (ts.isEmpty()) return "empty";
        seen(s, d, "Statement download");
        double open = (Double) ts.get(0).get("after") + ("1".equals(str(ts.get(0), "crordr")) ? -1 : 1) * amount(ts.get(0));
        List<String> lines = new ArrayList<>();
        lines.add("MyBank - Account statement");
        lines.add("");
        lines.add("Name    : " + str(customer(s, d), "name"));
        lines.add("Account : " + str(a, "acno") + " (" + str(a, "productName") + ")");
        lines.add("Period  : " + reformat(from, "yyyy-MM-dd", "dd-MM-yyyy") + " to " + reformat(to, "yyyy-MM-dd", "dd-MM-yyyy"));
        lines.add("");
        lines.add(String.format(Locale.US, "%-10s  %-28s %12s %12s %12s", "Date", "Particulars", "Debit", "Credit", "Balance"));
        lines.add(String.format(Locale.US, "%-10s  %-28s %12s %12s %12s", "", "Opening balance", "", "", money(open)));
        for (Map<String, Object> t : ts) {
            boolean cr = "1".equals(str(t, "crordr"));
            String p = str(t, "particulars");
            lines.add(String.format(Locale.US, "%-10s  %-28s %12s %12s %12s", reformat(day(t), "yyyy-MM-dd", "dd-MM-yyyy"),
                    p.length() > 28 ? p.substring(0, 28) : p, cr ? "" : money(amount(t)), cr ? money(amount(t)) : "",
                    money((Double) t.get("after"))));
        }
        lines.add(String.format(Locale.US, "%-10s  %-28s %12s %12s %12s", "", "Closing balance", "", "",
                money((Double) ts.get(ts.size() - 1).get("after"))));
        return pdfOf(lines);
    }

    /** A minimal PDF (1.4, Courier, A4 pages of 60 lines) holding the lines as text, with the binary comment line. */
    static byte[] pdfOf(List<String> lines) {
        int perPage = 60;
        int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count " + pages + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder c = new StringBuilder("BT /F1 9 Tf 12 TL 36 800 Td\n");
            for (String l : lines.subList(p * perPage, Math.min(lines.size(), (p + 1) * perPage))) {
                c.append('(');
                for (char ch : l.toCharArray()) {
                    if (ch == '(' || ch == ')' || ch == '\\') c.append('\\');
                    c.append(ch >= 32 && ch < 127 ? ch : '?');
                }
                c.append(") Tj T*\n");
            }
            c.append("ET");
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * p) + " 0 R >>");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) out.append(String.format(Locale.US, "%010d 00000 n \n", off));
        out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref)
                .append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- recent activity, news ----

    static Object recent(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> cust = customer(s, d);
        List<Object> rows = new ArrayList<>();
        if (cust == null) return obj("status", "false", "recentList", rows);
        Set<String> ids = new HashSet<>();
        for (Map<String, Object> x : s.list("devices")) {
            if (str(x, "customer").equals(str(cust, "id"))) ids.add(str(x, "id"));
        }
        List<Map<String, Object>> all = s.list("activity");
        for (int i = all.size() - 1; i >= 0 && rows.size() < 30; i--) {
            Map<String, Object> e = all.get(i);
            if (!ids.contains(str(e, "device"))) continue;
            String what = "Login".equals(str(e, "what")) ? "PIN validation" : str(e, "what");
            rows.add(obj("ActivityName", what, "macID", str(e, "device"), "ReqDateTime", str(e, "when")));
        }
        return obj("status", "true", "recentList", rows);
    }

    static Object news(BankServer s, BankServer.Req q) {
        seen(s, device(s, q), "News");
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> n : s.list("news")) {
            rows.add(obj("news_id", str(n, "news_id"), "heading", str(n, "heading"), "content", str(n, "content")));
        }
        return obj("status", "true", "newsList", rows);
    }

    // ---- transaction history ----

    static final List<String> TRANSFERS = List.of("RTGS", "NEFT", "IMPS Transfer", "Intra");
    static final List<String> REPAYMENTS = List.of("Chitty Payment", "RD Payment", "Loan Repayment", "Gold Renewal", "Savings");

    /** A transaction's channel: its "mode" if it has one, else told from a debit's particulars; "" for none. */
    static String mode(Map<String, Object> t) {
        if (!str(t, "mode").isEmpty()) return str(t, "mode");
        if (!"2".equals(str(t, "crordr"))) return "";
        String p = str(t, "particulars").toLowerCase(Locale.ROOT);
        String[][] words = {{"imps", "IMPS Transfer"}, {"neft", "NEFT"}, {"rtgs", "RTGS"}, {"recharge", "Recharge"},
                {"gold", "Gold Renewal"}, {"chitty", "Chitty Payment"}, {"loan", "Loan Repayment"}, {"bill", "Bill Payment"},
                {"transfer", "Intra"}};
        for (String[] w : words) {
            if (p.contains(w[0])) return w[1];
        }
        return p.matches(".*\\brd\\b.*") ? "RD Payment" : "";
    }

    static String category(String mode) {
        if (TRANSFERS.contains(mode)) return "Fund Transfer";
        if (REPAYMENTS.contains(mode)) return "Repayment";
        return mode.toLowerCase(Locale.ROOT).contains("recharge") ? "Recharge" : "Bill Payment";
    }

    static String ref(Map<String, Object> a, Map<String, Object> t) {
        if (!str(t, "ref").isEmpty()) return str(t, "ref");
        String acno = str(a, "acno");
        return "TXN" + acno.substring(Math.max(0, acno.length() - 4)) + String.format("%04d", list(a, "transactions").indexOf(t) + 1);
    }

    static Object history(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> cust = customer(s, d);
        List<Object> rows = new ArrayList<>();
        if (cust == null) return obj("status", "false", "result", rows);
        seen(s, d, "Transaction history");
        String month = reformat(q.get("Month"), "MM-yyyy", "yyyy-MM");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> a : list(cust, "accounts")) {
            for (Map<String, Object> t : list(a, "transactions")) {
                String mode = mode(t);
                String status = str(t, "status").isEmpty() ? "Success" : str(t, "status");
                if (mode.isEmpty() || !day(t).startsWith(month)) continue;
                if (!"All".equals(q.get("Categories")) && !category(mode).equals(q.get("Categories"))) continue;
                if (!"All".equals(q.get("Status")) && !status.equalsIgnoreCase(q.get("Status"))) continue;
                String date = str(t, "date");
                String time = date.length() > 11 ? date.substring(11) : str(t, "time").isEmpty() ? "00:00:00" : str(t, "time");
                String ref = ref(a, t);
                found.add(obj("status", status, "channelRefNo", str(t, "channelRefNo").isEmpty() ? ref : str(t, "channelRefNo"),
                        "mode", mode, "txn_time", reformat(day(t), "yyyy-MM-dd", "dd-MM-yyyy") + " " + time,
                        "txn_amount", money(amount(t)), "errorCode", str(t, "errorCode"), "cbs_txn_id", ref,
                        "customer_name", str(t, "name").isEmpty() ? str(t, "particulars") : str(t, "name"),
                        "biller_name", str(t, "biller").isEmpty() ? str(t, "particulars") : str(t, "biller"),
                        "receiver_IFSC_code", str(t, "ifsc"), "receiver_acct_no", str(t, "to"), "sender_acno", str(a, "acno"),
                        "sort", day(t) + " " + time));
            }
        }
        found.sort(Comparator.comparing((Map<String, Object> m) -> str(m, "sort")).reversed());
        for (Map<String, Object> m : found) {
            m.remove("sort");
            rows.add(m);
        }
        return obj("status", "true", "result", rows);
    }

    static Object checkStatus(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = customer(s, device(s, q));
        String want = q.get("original_channel_refno");
        if (cust != null) {
            for (Map<String, Object> a : list(cust, "accounts")) {
                for (Map<String, Object> t : list(a, "transactions")) {
                    String ref = str(t, "channelRefNo").isEmpty() ? ref(a, t) : str(t, "channelRefNo");
                    if (!want.isEmpty() && want.equals(ref)) {
                        return obj("status", "true", "result", str(t, "status").isEmpty() ? "Success" : str(t, "status"));
                    }
                }
            }
        }
        return obj("status", "false", "message", "Transaction not found");
    }

    // ---- locator ----

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * ATMs or branches: a typed place is matched against each one's locality and name; with no
     * typed place, those within 50 km of the device's position. Distances are from the position
     * when it is known, else from the first place matched.
     */
    static Object places(BankServer s, BankServer.Req q, String kind) {
        String typed = q.get("Location").trim().toLowerCase(Locale.ROOT);
        double lat = num(q.get("Lat"));
        double lon = num(q.get("Long"));
        boolean here = !Double.isNaN(lat) && !Double.isNaN(lon);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : s.list(kind)) {
            boolean match = typed.isEmpty() ? !here || km(lat, lon, num(str(p, "Lat")), num(str(p, "Long"))) <= 50
                    : (str(p, "locality") + " " + str(p, "Location")).toLowerCase(Locale.ROOT).contains(typed);
            if (match) found.add(p);
        }
        if (!here && !found.isEmpty()) {
            lat = num(str(found.get(0), "Lat"));
            lon = num(str(found.get(0), "Long"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : found) {
            out.add(obj("Lat", str(p, "Lat"), "Long", str(p, "Long"), "Location", str(p, "Location") + ", " + str(p, "locality"),
                    "Distance", String.format(Locale.US, "%.1f", km(lat, lon, num(str(p, "Lat")), num(str(p, "Long"))))));
        }
        out.sort(Comparator.comparingDouble(m -> Double.parseDouble(str(m, "Distance"))));
        return obj("status", !out.isEmpty(), "places", out);
    }

    // ---- TDS exemption ----

    static Map<String, Object> tds(BankServer s, Map<String, Object> cust, String id) {
        if (cust == null) return null;
        for (Map<String, Object> e : s.list("tdsExemptions")) {
            if (str(e, "customer").equals(str(cust, "id")) && (id == null || str(e, "TDSExceptionID").equals(id))) return e;
        }
        return null;
    }

    /** The financial year (April to March) of today, e.g. "2026-2027". */
    static String finYear() {
        Calendar c = Calendar.getInstance();
        int y = c.get(Calendar.MONTH) >= Calendar.APRIL ? c.get(Calendar.YEAR) : c.get(Calendar.YEAR) - 1;
        return y + "-" + (y + 1);
    }

    static Object tdsList(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = customer(s, device(s, q));
        Map<String, Object> e = tds(s, cust, null);
        if (e == null) return obj("status", "false", "result", "No TDS exemption request found");
        List<Object> rows = new ArrayList<>();
        rows.add(obj("TDSExceptionType", str(e, "TDSExceptionType"),
                "TransDate", reformat(str(e, "TransDate"), "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a"),
                "CustName", str(cust, "name"), "PAN", str(e, "PAN"), "TDSExceptionID", str(e, "TDSExceptionID")));
        return obj("status", "true", "result", rows);
    }

    static Object tdsRequest(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> cust = customer(s, d);
        Map<String, Object> e = tds(s, cust, q.get("ExemptionID"));
        if (e == null) return obj("status", "false", "result", "No TDS exemption request found");
        String tempId = BankServer.hex(4);
        e.put("tempId", tempId);
        s.newOtp(d, tempId, str(cust, "mobile"));
        return obj("status", "true", "tempId", tempId);
    }

    /** The OTP screen's type 6: a right OTP files the exemption for this financial year. */
    static Object tdsVerify(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> e = tds(s, customer(s, d), q.get("ExemptionID"));
        if (e == null || !str(e, "tempId").equals(q.get("tempId")) || !s.checkOtp(d, q.get("tempId"), q.get("otp"))) {
            return obj("status", "false", "message", "Invalid OTP");
        }
        e.remove("tempId");
        e.put("TransDate", now());
        String fy = finYear();
        List<Map<String, Object>> h = list(e, "history");
        h.removeIf(x -> str(x, "FInYearName").equals(fy));
        h.add(obj("FInYearName", fy, "TDSExceptionType", str(e, "TDSExceptionType")));
        seen(s, d, "TDS exemption");
        return obj("status", "true", "message", str(e, "TDSExceptionType") + " submitted for " + fy);
    }

    static Object tdsHistory(BankServer s, BankServer.Req q) {
        Map<String, Object> e = tds(s, customer(s, device(s, q)), null);
        List<Object> rows = new ArrayList<>();
        if (e != null) {
            for (Map<String, Object> h : list(e, "history")) {
                rows.add(obj("FInYearName", str(h, "FInYearName"), "TDSExceptionType", str(h, "TDSExceptionType")));
            }
            Collections.reverse(rows);
        }
        return obj("status", "true", "result", rows);
    }

    /** A new OTP for a request the device holds under tempId (the OTP's purpose is the tempId). */
    static Object resendOtp(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        String tempId = q.get("tempId");
        if (d == null || tempId.isEmpty() || !map(d, "otps").containsKey(tempId)) {
            return obj("status", "false", "result", "No OTP request to resend");
        }
        s.newOtp(d, tempId, str(customer(s, d), "mobile"));
        return obj("status", "true", "result", "OTP sent");
    }

    // ---- positive pay ----

    static Object ppsRequest(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> cust = customer(s, d);
        Map<String, Object> a = own(cust, q.get("AcNo"));
        if (a == null) return obj("status", "false", "message", "Account not found");
        for (Map<String, Object> p : s.list("ppsRequests")) {
            if (str(p, "AcNo").equals(q.get("AcNo")) && str(p, "InstrPrefix").equals(q.get("InstrPrefix"))
                    && str(p, "InstrNo").equals(q.get("InstrNo"))) {
                return obj("status", "false", "message", "This cheque is already registered");
            }
        }
        s.list("ppsRequests").add(obj("customer", str(cust, "id"), "AcNo", q.get("AcNo"), "InstrPrefix", q.get("InstrPrefix"),
                "InstrNo", q.get("InstrNo"), "InstrDate", q.get("InstrDate"), "InFavour", q.get("InFavour"),
                "Amount", money(Double.parseDouble(q.get("Amount"))), "InstrStatus", "Pending"));
        seen(s, d, "Positive pay");
        return obj("status", "true", "message", "Cheque " + q.get("InstrNo") + " registered for positive pay");
    }

    static Object ppsList(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = customer(s, device(s, q));
        if (cust == null) return obj("status", "false", "result", new ArrayList<>());
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> p : s.list("ppsRequests")) {
            if (!str(p, "customer").equals(str(cust, "id"))) continue;
            rows.add(0, obj("InstrPrefix", str(p, "InstrPrefix"), "InstrNo", str(p, "InstrNo"), "InstrDate", str(p, "InstrDate"),
                    "InFavour", str(p, "InFavour"), "InstrStatus", str(p, "InstrStatus"), "Amount", str(p, "Amount")));
        }
        return obj("status", "true", "result", rows);
    }

    // ---- PCA monthly statement ----

    /** The customer's PCA for a month: its limit, what is availed, the month's due and transactions ("data" is a JSON string). */
    static Object billStatement(BankServer s, BankServer.Req q) {
        Map<String, Object> d = device(s, q);
        Map<String, Object> cust = customer(s, d);
        Object pca = cust == null ? null : map(s.state, "pcaAccounts").get(str(cust, "id"));
        int month;
        try {
            month = Integer.parseInt(q.get("month").trim());
        } catch (NumberFormatException e) {
            month = 0;
        }
        if (!(pca instanceof Map) || month < 1 || month > 12) return obj("status", "false", "data", "");
        @SuppressWarnings("unchecked")
        Map<String, Object> p = (Map<String, Object>) pca;
        String ym = q.get("year").trim() + "-" + String.format("%02d", month);
        double limit = Double.parseDouble(str(p, "DebitLimit"));
        double availed = 0;
        double due = 0;
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> t : list(p, "transactions")) {
            double signed = "1".equals(str(t, "crordr")) ? -amount(t) : amount(t);
            availed += signed;
            if (day(t).substring(0, 7).compareTo(ym) <= 0) due += signed;
            if (day(t).startsWith(ym)) {
                rows.add(obj("Particular", str(t, "particulars"),
                        "TrnDate", reformat(str(t, "date"), "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy HH:mm:ss"),
                        "Amount", money(amount(t)), "CrOrDr", Integer.parseInt(str(t, "crordr"))));
            }
        }
        seen(s, d, "PCA statement");
        Map<String, Object> data = obj("DebitLimit", money(limit), "AvailedBalance", money(availed),
                "CurrentBalance", money(limit - availed), "DueAmount", money(Math.max(0, due)), "Transactions", rows);
        return obj("status", "true", "data", BankServer.GSON.toJson(data));
    }

    // ---- QR onboarding and default account ----

    static Object qrOnboarding(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = customer(s, device(s, q));
        if (cust == null) return obj("status", "false", "result", "");
        if (str(cust, "qrUserId").isEmpty()) cust.put("qrUserId", "QR" + str(cust, "mid"));
        return obj("status", "true", "result", BankServer.GSON.toJson(obj("code", "200", "userid", str(cust, "qrUserId"))));
    }

    static Object qrDefaultAccount(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = customer(s, device(s, q));
        if (own(cust, q.get("acno")) == null) return obj("status", "false", "message", "Account not found");
        cust.put("qrDefaultAccount", q.get("acno"));
        return obj("status", "true", "message", "QR transactions will use account " + q.get("acno"));
    }
}
