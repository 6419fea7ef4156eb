package stub;

import static stub.BankServer.list;
import static stub.BankServer.map;
import static stub.BankServer.obj;
import static stub.BankServer.str;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank stand-in's account-opening paths: SB/CA, NRI, loan and term-deposit applications with
 * their reference numbers and status, the my-requests lists (applications, cheque books,
 * complaints), cheque-book and PCA requests, an account's latest transactions and loan slabs, and
 * the online term deposit: schemes with rates, maturity, the request confirmed by OTP that debits
 * the chosen account and opens the deposit account, its certificate (a PDF) and hard copy.
 */
final class Accounts {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private Accounts() {
    }

    static void register(BankServer s) {
        Map<String, BankServer.Route> r = s.routes;
        r.put("/accounts/acc-opening-request/", q -> q.body.trim().startsWith("{") ? apply(s, q) : applications(s, q));
        r.put("/accounts/cb-request/", q -> q.f.containsKey("accID") ? chequeBook(s, q) : chequeBooks(s, q));
        r.put("/accounts/pca-request/", q -> pca(s, q));
        BankServer.Route complaint = r.get("/feedback/register-complaint/");
        r.put("/feedback/register-complaint/", q -> q.f.containsKey("complaint") || q.f.containsKey("complaintSubType")
                ? (complaint != null ? complaint.answer(q) : newComplaint(s, q)) : complaints(s, q));
        r.put("/passbook/get-latest-transactions/", q -> transactions(s, q));
        r.put("/passbook/get-slab-details/", q -> slabs(s, q));
        r.put("/term-deposit/get-schemes/", q -> schemes(s, q));
        r.put("/term-deposit/get-maturity-amount/", q -> maturity(s, q));
        r.put("/term-deposit/get-nominee-relat/", q -> obj("status", "true", "nomineeRelat", s.list("nomineeRelations")));
        r.put("/term-deposit/get-address/", q -> places(s, q));
        r.put("/term-deposit/term-deposit-request/", q -> depositRequest(s, q));
        r.put("/term-deposit/term-deposit-otp-verify/", q -> openDeposit(s, q));
        r.put("/term-deposit/certificate-pdf/", q -> certificate(s, q));
        r.put("/term-deposit/req-hard-copy/", q -> hardCopy(s, q));
    }

    /** A request the bank turns down: answered with an error status; the console gets one line. */
    static final class Refused extends Exception {
        Refused(String why) {
            super(why);
        }

        @Override
        public void printStackTrace() {
            System.out.println("[bank] refused: " + getMessage());
        }
    }

    static String today() {
        return LocalDate.now().format(DMY);
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- applications ----

    static Object apply(BankServer s, BankServer.Req q) throws Refused {
        Map<String, Object> body = BankServer.GSON.fromJson(q.body, new TypeToken<Map<String, Object>>() { }.getType());
        for (Map.Entry<String, Object> e : body.entrySet()) q.f.putIfAbsent(e.getKey(), str(body, e.getKey()));
        Map<String, Object> cust = s.customer(q);
        if (cust == null) throw new Refused("application from an unregistered device");
        String type = q.get("ProductType");
        List<String> need = new ArrayList<>(List.of("ProductScheme", "PreferedBranch"));
        if (type.equals("2") || type.equals("3")) need.addAll(List.of("IntendedAmount", "Duration"));
        if (type.equals("2")) need.add("LoanPurpose");
        if (type.equals("4")) need.addAll(List.of("AddrLine1", "City", "Country", "PostalCode", "Passport", "Visa"));
        if (!Boolean.TRUE.equals(cust.get("isCustomer"))) need.addAll(List.of("Photo", "IDProof"));
        if (!List.of("1", "2", "3", "4").contains(type)) throw new Refused("unknown product type " + type);
        for (String n : need) {
            if (q.get(n).trim().isEmpty()) throw new Refused("application without " + n);
        }
        if (need.contains("IntendedAmount") && (num(q.get("IntendedAmount")) <= 0 || num(q.get("Duration")) <= 0)) {
            throw new Refused("application without a positive amount and period");
        }
        List<Map<String, Object>> all = s.list("applications");
        String ref = "AO" + (100001 + all.size());
        Map<String, Object> a = obj("AccountOpenId", ref, "customer", str(cust, "id"), "applicant", str(cust, "name"),
                "Status", "Pending", "createdDate", today());
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (!e.getKey().equals("appKey") && !e.getKey().equals("macID")) a.put(e.getKey(), e.getValue());
        }
        a.put("ProductType", type);
        all.add(a);
        return obj("accountOpenID", ref, "message", "Your request is registered with reference number " + ref);
    }

    static Object applications(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", "False");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : s.list("applications")) {
            if (str(a, "customer").equals(str(cust, "id"))) {
                out.add(obj("ProductScheme", str(a, "ProductScheme"), "Status", str(a, "Status"),
                        "AccountOpenId", str(a, "AccountOpenId"), "createdDate", str(a, "createdDate")));
            }
        }
        return obj("status", "True", "openingReqList", BankServer.GSON.toJson(out));
    }

    /** The customer's own account with this number, or null. */
    static Map<String, Object> own(Map<String, Object> cust, String acno) {
        if (cust == null) return null;
        for (Map<String, Object> a : list(cust, "accounts")) {
            if (str(a, "acno").equals(acno.trim())) return a;
        }
        return null;
    }

    static boolean customer(Map<String, Object> cust) {
        return cust != null && Boolean.TRUE.equals(cust.get("isCustomer"));
    }

    static Object chequeBook(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> a = customer(cust) ? own(cust, q.get("accID")) : null;
        if (a == null || !Boolean.TRUE.equals(a.get("IsAllowChequeBook"))) {
            return obj("status", false, "message", "Cheque books are not issued on this account.");
        }
        List<Map<String, Object>> all = s.list("chequeBookRequests");
        for (Map<String, Object> c : all) {
            if (str(c, "AccID").equals(str(a, "acno")) && str(c, "status").equals("Pending")) {
                return obj("status", false, "message", "Sorry, one of your request is already pending.");
            }
        }
        String ref = "CB" + (100001 + all.size());
        all.add(obj("refId", ref, "customer", str(cust, "id"), "AccID", str(a, "acno"), "status", "Pending",
                "createdDate", today()));
        return obj("status", true, "message", "Cheque book request registered with reference number " + ref, "refId", ref);
    }

    static Object chequeBooks(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", "False");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : s.list("chequeBookRequests")) {
            if (str(c, "customer").equals(str(cust, "id"))) {
                out.add(obj("AccID", str(c, "AccID"), "status", str(c, "status"), "refId", str(c, "refId"),
                        "createdDate", str(c, "createdDate")));
            }
        }
        return obj("status", "True", "requestDetails", BankServer.GSON.toJson(out));
    }

    /** A PCA account request: kept with the applications; the login then reports it submitted (status 1). */
    static Object pca(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (!customer(cust)) return obj("status", "false", "message", "Only customers can request this account");
        Map<String, Object> flags = map(cust, "flags");
        if (List.of("1", "2", "3").contains(str(flags, "PCAStatus"))) {
            return obj("status", "false", "message", "A request is already submitted");
        }
        List<Map<String, Object>> all = s.list("applications");
        String ref = "AO" + (100001 + all.size());
        String name = str(flags, "PCAProductName").isEmpty() ? "PCA" : str(flags, "PCAProductName");
        all.add(obj("AccountOpenId", ref, "customer", str(cust, "id"), "applicant", str(cust, "name"), "Status", "Pending",
                "createdDate", today(), "ProductType", "PCA", "ProductScheme", name));
        flags.put("PCAStatus", "1");
        return obj("status", "true", "message", "Request submitted with reference number " + ref);
    }

    /** Registers a complaint, when no other area's path does. */
    static Object newComplaint(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", false, "message", "This device is not registered");
        List<Map<String, Object>> all = s.list("complaints");
        Map<String, Object> c = obj("complaintId", (double) (1001 + all.size()), "customer", str(cust, "id"),
                "complaint", q.get("complaint", "complaintSubType"), "complaintDetails", q.get("complaintDetails"),
                "status", "Open", "complaintDate", today());
        all.add(c);
        return obj("status", true, "message", "Complaint registered");
    }

    static Object complaints(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", "False");
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> all = s.list("complaints");
        for (int i = 0; i < all.size(); i++) {
            Map<String, Object> c = all.get(i);
            if (!str(c, "customer").equals(str(cust, "id"))) continue;
            String id = str(c, "complaintId").isEmpty() ? str(c, "id") : str(c, "complaintId");
            out.add(obj("complaint", str(c, "complaint").isEmpty() ? str(c, "complaintSubType") : str(c, "complaint"),
                    "status", str(c, "status").isEmpty() ? "Open" : str(c, "status"),
                    "complaintId", id.matches("\\d{1,9}") ? Integer.parseInt(id) : i + 1,
                    "complaintDate", str(c, "complaintDate").isEmpty() ? str(c, "date") : str(c, "complaintDate")));
        }
        return obj("status", "True", "complaintList", BankServer.GSON.toJson(out));
    }

    // ---- an account's transactions and loan slabs ----

    static Object transactions(BankServer s, BankServer.Req q) {
        q.f.putIfAbsent("macID", q.get("MacId"));
        Map<String, Object> a = own(s.customer(q), q.get("accNo"));
        if (a == null) return obj("status", "false");
        List<Object> out = new ArrayList<>();
        double b = num(str(a, "opening"));
        // the ledger's sign: a deposit's balance is a credit (sent negative, shown "Cr"), a loan's a debit ("Dr")
        int sign = List.of("1", "4").contains(str(a, "AccType")) ? 1 : -1;
        for (Map<String, Object> t : list(a, "transactions")) {
            double amt = num(str(t, "amount"));
            b += "1".equals(str(t, "crordr")) ? amt : -amt;
            String date = str(t, "date");
            date = date.length() >= 10 ? LocalDate.parse(date.substring(0, 10)).format(MDY) : date;
            out.add(0, obj("crordr", str(t, "crordr"), "trnamount", Home.money(amt), "particulars", str(t, "particulars"),
                    "trndate", date, "balance", Home.money(sign * b)));
        }
        return obj("status", "true", "resp_data", BankServer.GSON.toJson(out.subList(0, Math.min(20, out.size()))));
    }

    /**
     * A loan's instalment table (equal monthly instalments) from its "rate" (% a year), "months"
     * and "startDate" (yyyy-MM-dd), on "sanctioned" or else the opening amount. Without them: none.
     */
    static Object slabs(BankServer s, BankServer.Req q) {
        Map<String, Object> a = own(s.customer(q), q.get("AcNo"));
        if (a == null) return obj("status", "false");
        List<Object> out = new ArrayList<>();
        int n = (int) num(str(a, "months"));
        double i = num(str(a, "rate")) / 1200;
        if (n > 0 && i > 0) {
            double bal = Math.abs(num(str(a, str(a, "sanctioned").isEmpty() ? "opening" : "sanctioned")));
            double emi = bal * i * Math.pow(1 + i, n) / (Math.pow(1 + i, n) - 1);
            LocalDate start = str(a, "startDate").isEmpty() ? LocalDate.now() : LocalDate.parse(str(a, "startDate"));
            for (int k = 1; k <= n; k++) {
                double interest = bal * i;
                bal = Math.max(0, bal - (emi - interest));
                out.add(obj("SlNo", String.valueOf(k), "DueDate", start.plusMonths(k).format(DMY), "Installment", Home.money(emi),
                        "Principal", Home.money(emi - interest), "Interest", Home.money(interest), "Balance", Home.money(bal)));
            }
        }
        return obj("status", "true", "result", BankServer.GSON.toJson(out));
    }

    // ---- online term deposits ----

    static Object schemes(BankServer s, BankServer.Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : s.list("tdSchemes")) {
            if (str(p, "type").equalsIgnoreCase(q.get("reqType"))) {
                out.add(obj("ProductName", str(p, "ProductName"), "ProductID", str(p, "ProductID"),
                        "MinimumDurationInDays", (int) num(str(p, "MinimumDurationInDays")),
                        "MinimumOpeningAmount", str(p, "MinimumOpeningAmount")));
            }
        }
        return obj("status", "true", "schemeList", out);
    }

    /** The tenure from today: the due date, days and whole months, for a count in Y, M or D. */
    static LocalDate dueDate(String duration, String mode) {
        long n = (long) num(duration);
        LocalDate now = LocalDate.now();
        return mode.equals("Y") ? now.plusYears(n) : mode.equals("M") ? now.plusMonths(n) : now.plusDays(n);
    }

    static long months(String duration, String mode) {
        long n = (long) num(duration);
        return mode.equals("Y") ? n * 12 : mode.equals("M") ? n : n / 30;
    }

    /** The scheme's rate for a deposit of this many days: the first slab that reaches it, else the last. */
    static double rate(Map<String, Object> scheme, long days) {
        double r = 0;
        for (Map<String, Object> slab : list(scheme, "rates")) {
            r = num(str(slab, "rate"));
            if (days <= num(str(slab, "upToDays"))) break;
        }
        return r;
    }

    /**
     * Maturity value: FD simple interest; CC compounded quarterly; RD the sum of monthly
     * instalments each compounded quarterly for the months it stays.
     */
    static double maturityValue(String type, double amount, double rate, long days, long months) {
        double q = rate / 400;
        if (type.equals("RD")) {
            double m = 0;
            for (long k = 1; k <= months; k++) m += amount * Math.pow(1 + q, k / 3.0);
            return m;
        }
        if (type.equals("CC")) return amount * Math.pow(1 + q, 4 * days / 365.0);
        return amount + amount * rate * days / 36500;
    }

    /**
     * The terms of a deposit of the scheme, or the reason there are none. The maturity lookup
     * (anyDuration) answers for any tenure: the app checks the scheme's minimum duration itself.
     */
    static Map<String, Object> terms(BankServer s, String productId, String amountText, String duration, String mode, boolean anyDuration) throws Refused {
        Map<String, Object> p = s.find("tdSchemes", "ProductID", productId);
        if (p == null) throw new Refused("There is no such scheme");
        double amount = num(amountText);
        if (amount <= 0 || amount < num(str(p, "MinimumOpeningAmount"))) {
            throw new Refused("Minimum opening amount is " + str(p, "MinimumOpeningAmount"));
        }
        if (num(duration) <= 0 || !List.of("Y", "M", "D").contains(mode) || str(p, "type").equals("RD") && mode.equals("D")) {
            throw new Refused("Enter a tenure");
        }
        LocalDate due = dueDate(duration, mode);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), due);
        if (!anyDuration && days < num(str(p, "MinimumDurationInDays"))) {
            throw new Refused("Duration should not be less than " + str(p, "MinimumDurationInDays") + " day(s)");
        }
        double rate = rate(p, days);
        long months = months(duration, mode);
        return obj("scheme", p, "type", str(p, "type"), "amount", amount, "rate", rate, "days", (double) days,
                "months", (double) months, "due", due, "maturity", maturityValue(str(p, "type"), amount, rate, days, months));
    }

    static Object maturity(BankServer s, BankServer.Req q) {
        Map<String, Object> t;
        try {
            t = terms(s, q.get("productId"), q.get("amount"), q.get("duration"), q.get("mode"), true);
        } catch (Refused e) {
            return obj("status", "false", "message", e.getMessage());
        }
        Map<String, Object> m = obj("MaturityAmtValue", Home.money((Double) t.get("maturity")),
                "ROI", String.valueOf(t.get("rate")), "DueDate", t.get("due") + "T00:00:00");
        return obj("status", "true", "maturityAmt", BankServer.GSON.toJson(m));
    }

    /** Lookups: 2 the states, 3 a state's districts (id: the state's code), 46 a district's post offices. */
    static Object places(BankServer s, BankServer.Req q) {
        List<Map<String, Object>> found = null;
        String type = q.get("lookUpType");
        if (type.equals("2")) found = s.list("tdPlaces");
        for (Map<String, Object> st : s.list("tdPlaces")) {
            if (type.equals("3") && str(st, "Code").equals(q.get("id"))) found = list(st, "districts");
            for (Map<String, Object> d : list(st, "districts")) {
                if (type.equals("46") && str(d, "Code").equals(q.get("id"))) found = list(d, "posts");
            }
        }
        if (found == null) return obj("status", "false", "result", new ArrayList<>());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : found) out.add(obj("Code", str(p, "Code"), "DisplayName", str(p, "DisplayName")));
        return obj("status", "true", "result", out);
    }

    /** The customer's account named in a field that may hold "SB - acno", or null. */
    static Map<String, Object> named(Map<String, Object> cust, String text) {
        for (Map<String, Object> a : list(cust, "accounts")) {
            if (!text.isEmpty() && text.contains(str(a, "acno"))) return a;
        }
        return null;
    }

    /** Checks the deposit request, keeps it under a temp id and sends the OTP that confirms it. */
    static Object depositRequest(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        try {
            if (!customer(cust)) throw new Refused("Only customers can open a deposit");
            Map<String, Object> t = terms(s, q.get("productId"), q.get("amount"), q.get("tenuireDuration"), q.get("tenureMode"), false);
            if (!str(t, "type").equalsIgnoreCase(q.get("termDepositType"))) throw new Refused("The scheme is not a " + q.get("termDepositType"));
            Map<String, Object> from = own(cust, q.get("fromAccNo"));
            if (from == null || !Boolean.TRUE.equals(from.get("IsAllowTransaction"))) throw new Refused("Choose the account to debit");
            if (Home.balance(from) < (Double) t.get("amount")) throw new Refused("Insufficient balance in " + str(from, "acno"));
            if (!q.get("nomineeName").trim().isEmpty()) {
                String rel = q.get("nomineeRelation");
                if (rel.isEmpty() || rel.equals("0") || s.find("nomineeRelations", "Code", rel) == null) {
                    throw new Refused("Please select the nominee's relationship");
                }
                boolean minor = q.get("nomineeIsMinor").equals("1")
                        || !q.get("nomineeAge").trim().isEmpty() && num(q.get("nomineeAge")) < 18;
                if (minor && q.get("nomineeGuardian").trim().isEmpty()) throw new Refused("A minor nominee needs a guardian");
            }
            if (q.get("maturityOptionCode").equals("1") && named(cust, q.get("toAccNo")) == null) {
                throw new Refused("Choose the account the maturity amount is credited to");
            }
        } catch (Refused e) {
            return obj("status", "false", "status_message", e.getMessage(), "temp_id", "");
        }
        String tempId = "TD" + BankServer.hex(4);
        map(d, "tdPending").put(tempId, new LinkedHashMap<>(q.f));
        s.newOtp(d, "term deposit " + tempId, str(cust, "mobile"));
        return obj("status", "true", "status_message", "An OTP is sent to your registered mobile number", "temp_id", tempId);
    }

    /** The OTP confirms the kept request: the amount leaves the account and the deposit account opens. */
    @SuppressWarnings("unchecked")
    static Object openDeposit(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        if (d == null || !customer(cust)) return obj("status", "false", "message", "This device is not registered");
        Map<String, Object> pending = map(d, "tdPending");
        Map<String, Object> f = (Map<String, Object>) pending.get(q.get("tempId"));
        if (f == null) return obj("status", "false", "message", "The request has expired. Please start again");
        if (!s.checkOtp(d, "term deposit " + q.get("tempId"), q.get("otp"))) return obj("status", "false", "message", "Invalid OTP");
        pending.remove(q.get("tempId"));
        Map<String, Object> t;
        try {
            t = terms(s, str(f, "productId"), str(f, "amount"), str(f, "tenuireDuration"), str(f, "tenureMode"), false);
        } catch (Refused e) {
            return obj("status", "false", "message", e.getMessage());
        }
        Map<String, Object> from = own(cust, str(f, "fromAccNo"));
        double amount = (Double) t.get("amount");
        if (from == null || Home.balance(from) < amount) return obj("status", "false", "message", "Insufficient balance");
        String type = str(t, "type");
        String acno;
        int n = 1;
        do {
            acno = String.format("1002003009%05d", n++);
        } while (s.account(acno) != null);
        String date = Home.now().substring(0, 10);
        list(from, "transactions").add(obj("crordr", "2", "amount", amount, "particulars", "To " + type + " " + acno, "date", date));
        Map<String, Object> scheme = (Map<String, Object>) t.get("scheme");
        boolean interestOut = type.equals("FD") && str(f, "isStandingInstructionActive").equals("1");
        double maturity = interestOut ? amount : (Double) t.get("maturity");
        String due = ((LocalDate) t.get("due")).format(DMY);
        Map<String, Object> to = named(cust, str(f, "toAccNo"));
        String option = str(f, "maturityOptionCode").equals("1") ? "Credit to " + (to == null ? "" : str(to, "acno"))
                : str(f, "maturityOptionCode").equals("2") ? "Auto renew with interest" : "Auto renew without interest";
        Map<String, Object> deposit = obj("type", type, "scheme", str(scheme, "ProductName"), "amount", amount,
                "rate", t.get("rate"), "opened", today(), "due", due, "maturityAmount", Home.money(maturity), "maturityOption", option,
                "tenure", str(f, "tenuireDuration") + " " + str(f, "tenureMode"), "fromAccNo", str(from, "acno"),
                "toAccNo", to == null ? "" : str(to, "acno"), "interestTransfer", interestOut,
                "interestEveryMonths", str(f, "instFrequency"), "standingInstruction", str(f, "isStandingInstructionActive"),
                "demandRecovery", str(f, "isActiveDemandProcessing"), "nomineeName", str(f, "nomineeName"),
                "nomineeRelation", str(f, "nomineeRelation"), "nomineeIsMinor", str(f, "nomineeIsMinor"),
                "nomineeGuardian", str(f, "nomineeGuardian"), "nomineeState", str(f, "nomineeState"),
                "nomineeDistrict", str(f, "nomineeDistrict"), "nomineePost", str(f, "nomineePost"), "hardCopy", false);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("acno", acno);
        a.put("productName", str(scheme, "ProductName"));
        a.put("ProductShortName", type);
        a.put("AccType", type.equals("RD") ? "3" : "7");
        a.put("opening", 0.0);
        a.put("IsPCA", false);
        a.put("IsAllowTransaction", false);
        a.put("IsAllowChequeBook", false);
        a.put("IsATMActive", false);
        a.put("IsThroughMyBank", true);
        a.put("AccountDetails", "Scheme:" + str(scheme, "ProductName") + "^Deposit amount:" + Home.money(amount)
                + "^Rate of interest:" + t.get("rate") + "%^Opened on:" + today() + "^Maturity date:" + due
                + "^Maturity amount:" + Home.money(maturity) + "^On maturity:" + option
                + (str(f, "nomineeName").isEmpty() ? "" : "^Nominee:" + str(f, "nomineeName")));
        a.put("DueDate", due);
        a.put("InstCount", type.equals("RD") ? "1" : "0");
        a.put("AmountOD", "0");
        a.put("IsCertificateAvailable", !type.equals("RD"));
        a.put("deposit", deposit);
        List<Map<String, Object>> trs = new ArrayList<>();
        trs.add(obj("crordr", "1", "amount", amount, "particulars", "By transfer from " + str(from, "acno"), "date", date));
        a.put("transactions", trs);
        list(cust, "accounts").add(a);
        return obj("status", "true", "acNo", acno, "message", "Your " + type + " account " + acno + " is opened");
    }

    static Object certificate(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return "error";
        Map<String, Object> a = own(cust, q.get("acc_no"));
        if (a == null || !Boolean.TRUE.equals(a.get("IsCertificateAvailable")) || !(a.get("deposit") instanceof Map)) return "empty";
        Map<String, Object> dep = map(a, "deposit");
        List<String> lines = new ArrayList<>(List.of("Term Deposit Certificate", "", "Name: " + str(cust, "name"),
                "Account number: " + str(a, "acno")));
        for (String kv : str(a, "AccountDetails").split("\\^")) lines.add(kv.replace(":", ": "));
        lines.add("Debited from: " + str(dep, "fromAccNo"));
        lines.add("");
        lines.add("Issued on " + today() + " by the bank's mobile banking service.");
        return pdf(lines);
    }

    /** A one-page PDF of plain text lines (Helvetica), with the binary comment line that PDFs open with. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 22 TL 56 780 Td");
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i).replaceAll("[^\\x20-\\x7E]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            text.append(i == 1 ? " /F1 12 Tf 18 TL" : "").append(i == 0 ? "" : " T*").append(" (").append(l).append(") Tj");
        }
        text.append(" ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A hard copy of the certificate of the customer's latest deposit of the type. */
    static Object hardCopy(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> last = null;
        if (cust != null) {
            for (Map<String, Object> a : list(cust, "accounts")) {
                if (a.get("deposit") instanceof Map && str(map(a, "deposit"), "type").equalsIgnoreCase(q.get("termDepositType"))) last = a;
            }
        }
        if (last == null) return obj("status", "false", "message", "No deposit found");
        map(last, "deposit").put("hardCopy", true);
        return obj("status", "true", "message", "A printed certificate of account " + str(last, "acno") + " will be sent to your address");
    }
}
