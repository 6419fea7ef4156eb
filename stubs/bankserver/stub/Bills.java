/*
 * Serves the app's BBPS, recharge and KSEB requests from the in-memory seed state. register binds
 * each path to a handler, and each handler returns a status and message map. A BBPS payment needs
 * its calls in order. A fetch request stores a fetch under a new Context, and the fetched bill
 * adds a BillTempId and the bill number to it. make_payment without ConfirmPayment then records a
 * started payment with its total, and with ConfirmPayment it marks that payment confirmed and
 * texts an OTP. Last, verify checks the OTP, debits the account, marks the bill paid, and records
 * the payment and the registered biller. A recharge or KSEB bill that passes its checks is debited
 * in that same call and logged in the recharge state's done list.
 */
package stub;

import static stub.BankServer.list;
import static stub.BankServer.map;
import static stub.BankServer.obj;
import static stub.BankServer.str;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The bank stand-in's bill and recharge paths: BBPS (categories, billers with their input fields
 * and checks, bill fetch, payment with an OTP that debits the chosen account, payment status,
 * registered billers, past payments, complaints), mobile, DTH, data card and landline recharges
 * with their operators and plans, and KSEB bills. The seed's "bbps", "recharge" and "kseb" keys
 * hold the billers, bills, operators, plans and consumers; what is paid is added to them.
 */
final class Bills {
    private Bills() {
    }

    static void register(BankServer s) {
        Map<String, BankServer.Route> r = s.routes;
        r.put("/bbps/get_biller_category/", q -> categories(s, q));
        r.put("/bbps/get_billers/", q -> billers(s, q));
        r.put("/bbps/get_biller_fields/", q -> fields(s, q));
        r.put("/bbps/get_bill_fetch_request/", q -> fetchRequest(s, q));
        r.put("/bbps/get_biller_context/", q -> fetchRequest(s, q));
        r.put("/bbps/get_fetched_bill/", q -> fetchedBill(s, q));
        r.put("/bbps/make_payment/", q -> q.get("ConfirmPayment").equals("true") ? confirm(s, q) : start(s, q));
        r.put("/bbps/verify_payment_otp/", q -> verify(s, q));
        r.put("/bbps/resend_payment_otp/", q -> resend(s, q));
        r.put("/bbps/get_registered_billers/", q -> registered(s, q));
        r.put("/bbps/get_biller_accounts/", q -> billerAccounts(s, q));
        r.put("/bbps/get_transactions/", q -> transactions(s, q));
        r.put("/bbps/get_payment_status/", q -> paymentStatus(s, q));
        r.put("/bbps/get_complaint_types/", q -> complaintTypes(s, q));
        r.put("/bbps/raise_complaints/", q -> raiseComplaint(s, q));
        r.put("/bbps/get_complaint_status/", q -> complaintStatus(s, q));
        r.put("/bbps/get_complaints/", q -> complaints(s, q));
        r.put("/imps/get-mobile-operator/", q -> mobileOperator(s, q));
        r.put("/imps/getRechargePlans/", q -> plans(s, q));
        r.put("/imps/prepaidRecharge/", q -> recharge(s, q, "prepaid"));
        r.put("/imps/postpaidRecharge/", q -> recharge(s, q, q.get("mode").equals("landline") ? "landline" : "postpaid"));
        r.put("/imps/dthRecharge/", q -> recharge(s, q, "dth"));
        r.put("/imps/datacardRecharge/", q -> recharge(s, q, "datacard"));
        r.put("/imps/lpgRefill/", q -> recharge(s, q, "lpg"));
        r.put("/imps/insurance/", q -> recharge(s, q, "insurance"));
        r.put("/imps/electricBill/", q -> q.get("consumerno").isEmpty() ? recharge(s, q, "electricity") : kseb(s, q));
    }

    /** Plan type the screens send for each service with plans. */
    static final Map<String, String> PLAN_TYPE = Map.of("datacard", "1", "dth", "2", "prepaid", "3");

    static Map<String, Object> bbps(BankServer s) {
        return map(s.state, "bbps");
    }

    static String today(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(BankServer.RANDOM.nextInt(10));
        return b.toString();
    }

    static double amount(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static Map<String, Object> fail(String message) {
        return obj("status", "false", "message", message);
    }

    /** customerParams as the app posts it, [{"name":..,"value":..}], as a name to value map. */
    static Map<String, String> params(String json) {
        Map<String, String> m = new LinkedHashMap<>();
        try {
            List<Map<String, Object>> l = BankServer.GSON.fromJson(json, new TypeToken<List<Map<String, Object>>>() { }.getType());
            if (l != null) for (Map<String, Object> p : l) m.put(str(p, "name"), str(p, "value"));
        } catch (RuntimeException e) {
            // not a list: no parameters
        }
        return m;
    }

    static List<Object> paramList(Map<String, String> m) {
        List<Object> l = new ArrayList<>();
        for (Map.Entry<String, String> e : m.entrySet()) l.add(obj("name", e.getKey(), "value", e.getValue()));
        return l;
    }

    static Map<String, Object> biller(BankServer s, String id) {
        for (Map<String, Object> b : list(bbps(s), "billers")) if (str(b, "BillerId").equals(id)) return b;
        return null;
    }

    /** The customer's account with this number, or null. */
    static Map<String, Object> ownAccount(Map<String, Object> cust, String acno) {
        for (Map<String, Object> a : list(cust, "accounts")) if (str(a, "acno").equals(acno)) return a;
        return null;
    }

    /** Why the account cannot pay this much (a respMessage code), or null. */
    static String cannotPay(Map<String, Object> a, double amt) {
        if (a == null) return "97";
        if (!Boolean.TRUE.equals(a.get("IsAllowTransaction"))) return "39";
        if (Home.balance(a) < amt) return "51";
        return null;
    }

    static void post(Map<String, Object> a, String crordr, double amt, String particulars) {
        list(a, "transactions").add(obj("crordr", crordr, "amount", amt, "particulars", particulars, "date", today("yyyy-MM-dd"),
                "time", today("HH:mm:ss")));
    }

    // ---- BBPS: billers and their fields ----

    static Object categories(BankServer s, BankServer.Req q) {
        if (s.customer(q) == null) return fail("This device is not registered");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(bbps(s), "categories")) {
            out.add(obj("CategoryCode", str(c, "code"), "CategoryName", str(c, "name")));
        }
        return obj("status", "true", "message", out.size() + " categories", "categoryList", out);
    }

    static Object billers(BankServer s, BankServer.Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list(bbps(s), "billers")) {
            if (!str(b, "category").equals(q.get("BillerCategoryId"))) continue;
            out.add(obj("BillerId", str(b, "BillerId"), "Name", str(b, "Name"), "AcceptsAdhoc", str(b, "AcceptsAdhoc"),
                    "BlrSupportBillValidation", str(b, "BlrSupportBillValidation"), "FetchRequirement", str(b, "FetchRequirement")));
        }
        if (out.isEmpty()) return obj("status", "false", "message", "No billers in this category", "FieldId", "");
        return obj("status", "true", "message", out.size() + " billers", "FieldId", q.get("BillerCategoryId"), "billersList", out);
    }

    static Object fields(BankServer s, BankServer.Req q) {
        Map<String, Object> b = biller(s, q.get("BillerId"));
        if (b == null) return fail("Unknown biller");
        return obj("status", "true", "message", "", "BillerFieldData", list(b, "fields"));
    }

    /** The biller's checks on the values given: the first field that fails, or null. */
    static String check(Map<String, Object> b, Map<String, String> given) {
        for (Map<String, Object> f : list(b, "fields")) {
            String name = str(f, "Name");
            String v = given.containsKey(name) ? given.get(name) : given.getOrDefault(str(f, "InternalName"), "");
            if (v.isEmpty()) return "Please enter " + name;
            int min = (int) amount(str(f, "MinLength"));
            int max = (int) amount(str(f, "MaxLength"));
            if (v.length() < min || max > 0 && v.length() > max) {
                return name + " must have " + (min == max ? min : min + " to " + max) + " characters";
            }
            if (str(f, "DataType").equalsIgnoreCase("Numeric") && !v.matches("[0-9]+")) return name + " must be numeric";
            if (!str(f, "Regex").isEmpty() && !v.matches(str(f, "Regex"))) return "Invalid " + name;
        }
        return null;
    }

    /** Fetch request (and the registered-biller path's context): checks the values, opens a fetch. */
    static Object fetchRequest(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> b = biller(s, q.get("BillerId"));
        Map<String, Object> no = obj("status", "false", "BillFetchId", "", "TempBillerId", "");
        if (cust == null || b == null) {
            no.put("message", cust == null ? "This device is not registered" : "Unknown biller");
            return no;
        }
        Map<String, String> given = params(q.get("customerParams"));
        String bad = check(b, given);
        if (bad != null) {
            no.put("message", bad);
            return no;
        }
        Map<String, Object> f = obj("Context", "CTX" + BankServer.hex(8), "TempBillerId", "TB" + BankServer.hex(4),
                "BillFetchId", "BF" + BankServer.hex(4), "BillerId", str(b, "BillerId"), "customer", str(cust, "id"),
                "params", paramList(given));
        list(bbps(s), "fetches").add(f);
        return obj("status", "true", "message", "Bill fetch request submitted", "BillFetchId", str(f, "BillFetchId"),
                "TempBillerId", str(f, "TempBillerId"), "Context", str(f, "Context"));
    }

    static Map<String, Object> fetch(BankServer s, String context) {
        for (Map<String, Object> f : list(bbps(s), "fetches")) if (str(f, "Context").equals(context)) return f;
        return null;
    }

    static Map<String, String> params(Map<String, Object> m) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map<String, Object> p : list(m, "params")) out.put(str(p, "name"), str(p, "value"));
        return out;
    }

    /** The first unpaid bill of the biller for these values, or null. */
    static Map<String, Object> dueBill(BankServer s, String billerId, Map<String, String> given) {
        for (Map<String, Object> bill : list(bbps(s), "bills")) {
            if (!str(bill, "biller").equals(billerId) || Boolean.TRUE.equals(bill.get("paid"))) continue;
            boolean same = true;
            for (Map.Entry<String, Object> e : map(bill, "params").entrySet()) {
                same &= String.valueOf(e.getValue()).equals(given.get(e.getKey()));
            }
            if (same) return bill;
        }
        return null;
    }

    static Object fetchedBill(BankServer s, BankServer.Req q) {
        Map<String, Object> f = fetch(s, q.get("Context"));
        if (f == null || !str(f, "TempBillerId").equals(q.get("TempBillerId"))) return fail("Bill fetch request not found");
        Map<String, Object> b = biller(s, str(f, "BillerId"));
        Map<String, Object> bill = dueBill(s, str(b, "BillerId"), params(f));
        if (bill == null && !"true".equals(str(b, "AcceptsAdhoc"))) return fail("No bill is due for these details");
        if (bill == null) bill = new LinkedHashMap<>();
        f.put("BillTempId", "BT" + BankServer.hex(4));
        f.put("bill", str(bill, "no"));
        Map<String, Object> cat = null;
        for (Map<String, Object> c : list(bbps(s), "categories")) if (str(c, "code").equals(str(b, "category"))) cat = c;
        List<Object> info = new ArrayList<>();
        info.add(obj("CategoryId", str(b, "category"), "CategoryName", cat == null ? "" : str(cat, "name")));
        return obj("status", "true", "message", "Bill fetched", "AdditionalInfo", info, "BillNumber", str(bill, "no"),
                "BillDate", str(bill, "date"), "CustomerName", str(bill, "name"), "CustomerRefId", str(bill, "ref"),
                "BillPeriod", str(bill, "period"), "Amount", bill.isEmpty() ? "" : Home.money(amount(str(bill, "amount"))),
                "DueDate", str(bill, "due"), "Context", str(f, "Context"), "BillTempId", str(f, "BillTempId"));
    }

    // ---- BBPS: payment with OTP ----

    static Map<String, Object> started(BankServer s, String tempId) {
        for (Map<String, Object> p : list(bbps(s), "started")) if (str(p, "tempId").equals(tempId)) return p;
        return null;
    }

    static Map<String, Object> bill(BankServer s, String billerId, String no) {
        for (Map<String, Object> bill : list(bbps(s), "bills")) {
            if (str(bill, "biller").equals(billerId) && str(bill, "no").equals(no)) return bill;
        }
        return null;
    }

    /** make_payment with StartPayment: the amount, the charges and the debit account. */
    static Object start(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> f = fetch(s, q.get("Context"));
        Map<String, Object> no = obj("status", "false", "tempId", "");
        if (cust == null || f == null || !str(f, "BillTempId").equals(q.get("BillTempId"))
                || !str(f, "customer").equals(str(cust, "id"))) {
            no.put("message", cust == null ? "This device is not registered" : "Fetch the bill again");
            return no;
        }
        Map<String, Object> b = biller(s, str(f, "BillerId"));
        Map<String, Object> bill = bill(s, str(b, "BillerId"), str(f, "bill"));
        double amt = amount(q.get("Amount"));
        double ccf = amount(str(b, "ccf").isEmpty() ? "0" : str(b, "ccf"));
        double couccf = amount(str(bbps(s), "couccf").isEmpty() ? "0" : str(bbps(s), "couccf"));
        Map<String, Object> a = ownAccount(cust, q.get("AccountNumber"));
        String why = null;
        if (amt <= 0) why = "Enter a valid amount";
        else if (bill != null && !"true".equals(str(b, "AcceptsAdhoc")) && Math.abs(amt - amount(str(bill, "amount"))) > 0.005) {
            why = "The amount must be the bill amount " + Home.money(amount(str(bill, "amount")));
        } else if (cannotPay(a, amt + ccf + couccf) != null) {
            why = text(cannotPay(a, amt + ccf + couccf));
        }
        if (why != null) {
            no.put("message", why);
            return no;
        }
        String holder = q.get("AccountHolderName").isEmpty() ? str(cust, "name") : q.get("AccountHolderName");
        Map<String, Object> p = obj("tempId", "TP" + BankServer.hex(6), "customer", str(cust, "id"), "Context", str(f, "Context"),
                "BillerId", str(b, "BillerId"), "BillerName", str(b, "Name"), "BillNo", str(f, "bill"), "AccNo", str(a, "acno"),
                "AccHolderName", holder, "TxnMode", q.get("TxnMode"), "Amount", Home.money(amt),
                "total", Home.money(amt + ccf + couccf), "params", list(f, "params"), "confirmed", false);
        list(bbps(s), "started").add(p);
        return obj("status", "true", "message", "Confirm the payment", "tempId", str(p, "tempId"),
                "BillDet", obj("totalAmount", str(p, "total"),
                        "BillData", obj("BillAmount", Home.money(amt), "couccf", Home.money(couccf), "ccf", Home.money(ccf))));
    }

    /** The app's text (HelperFunctions.respMessage) for a code {@link #cannotPay} gives. */
    static String text(String code) {
        return code.equals("97") ? "Invalid Account" : code.equals("39") ? "This Account Not allowed transactions" : "Insufficient Balance";
    }

    static void sendOtp(BankServer s, Map<String, Object> d, Map<String, Object> cust, Map<String, Object> p) {
        String otp = BankServer.pin4();
        map(d, "otps").put("bbps:" + str(p, "tempId"), otp);
        s.sendSms(str(cust, "mobile"), "Your OTP for the bill payment of Rs " + str(p, "total") + " to "
                + str(p, "BillerName") + " is " + otp);
    }

    /** make_payment with ConfirmPayment: the total is agreed and an OTP goes to the customer's phone. */
    static Object confirm(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> p = started(s, q.get("tempId"));
        if (cust == null || p == null || !str(p, "customer").equals(str(cust, "id"))) {
            return obj("status", "false", "message", "Payment not found, start again", "tempId", q.get("tempId"));
        }
        if (Math.abs(amount(q.get("Amount")) - amount(str(p, "total"))) > 0.005) {
            return obj("status", "false", "message", "The amount does not match the payment", "tempId", str(p, "tempId"));
        }
        p.put("confirmed", true);
        sendOtp(s, s.device(q), cust, p);
        return obj("status", "true", "message", "An OTP has been sent to your registered mobile number", "tempId", str(p, "tempId"));
    }

    static Object resend(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> p = started(s, q.get("tempId"));
        if (cust == null || p == null || !Boolean.TRUE.equals(p.get("confirmed"))) return fail("Payment not found, start again");
        sendOtp(s, s.device(q), cust, p);
        return obj("status", "true", "message", "OTP sent again");
    }

    static Object verify(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> p = started(s, q.get("tempId"));
        Map<String, Object> no = obj("status", "false", "ResponseData", new LinkedHashMap<>());
        if (cust == null || p == null || !Boolean.TRUE.equals(p.get("confirmed"))) {
            no.put("message", "Payment not found, start again");
            return no;
        }
        if (!s.checkOtp(s.device(q), "bbps:" + str(p, "tempId"), q.get("OTP"))) {
            no.put("message", "Invalid OTP");
            return no;
        }
        Map<String, Object> a = ownAccount(cust, str(p, "AccNo"));
        double total = amount(str(p, "total"));
        if (cannotPay(a, total) != null) {
            no.put("message", text(cannotPay(a, total)));
            return no;
        }
        list(bbps(s), "started").remove(p);
        post(a, "2", total, "BBPS " + str(p, "BillerName") + (str(p, "BillNo").isEmpty() ? "" : " bill " + str(p, "BillNo")));
        Map<String, Object> bill = bill(s, str(p, "BillerId"), str(p, "BillNo"));
        if (bill != null) bill.put("paid", true);
        Map<String, Object> pay = obj("customer", str(cust, "id"), "TxnId", "BB" + digits(10), "SourceRefNum", "SR" + digits(8),
                "Context", str(p, "Context"), "BillerId", str(p, "BillerId"), "BillerName", str(p, "BillerName"),
                "Amount", str(p, "total"), "BillNo", str(p, "BillNo"), "TransDate", today("dd/MM/yyyy"),
                "TransTime", today("HH:mm:ss"), "TxnMode", str(p, "TxnMode"), "AccHolderName", str(p, "AccHolderName"),
                "AccNo", str(p, "AccNo"), "Status", "Settled", "ComplaintRefId", "", "params", list(p, "params"));
        list(bbps(s), "payments").add(pay);
        if (account(s, cust, str(p, "BillerId"), params(p)) == null) {
            list(bbps(s), "registered").add(obj("customer", str(cust, "id"), "BillerId", str(p, "BillerId"), "params", list(p, "params")));
        }
        return obj("status", "true", "message", "Payment successful", "ResponseData", obj("BbpsTxnId", str(pay, "TxnId"),
                "SourceRefNum", str(pay, "SourceRefNum"), "Context", str(pay, "Context"), "TransAmount", str(p, "total")));
    }

    // ---- BBPS: registered billers and past payments ----

    /** The customer's registered biller account with these values, or null. */
    static Map<String, Object> account(BankServer s, Map<String, Object> cust, String billerId, Map<String, String> given) {
        for (Map<String, Object> r : list(bbps(s), "registered")) {
            if (str(r, "customer").equals(str(cust, "id")) && str(r, "BillerId").equals(billerId) && params(r).equals(given)) return r;
        }
        return null;
    }

    static Object registered(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return fail("This device is not registered");
        List<Object> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Map<String, Object> r : list(bbps(s), "registered")) {
            if (!str(r, "customer").equals(str(cust, "id")) || seen.contains(str(r, "BillerId"))) continue;
            seen.add(str(r, "BillerId"));
            out.add(obj("billerId", str(r, "BillerId"), "billerName", str(biller(s, str(r, "BillerId")), "Name")));
        }
        return obj("status", "true", "message", "", "billersList", out);
    }

    static Object billerAccounts(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return fail("This device is not registered");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : list(bbps(s), "registered")) {
            if (str(r, "customer").equals(str(cust, "id")) && str(r, "BillerId").equals(q.get("BillerId"))) out.add(list(r, "params"));
        }
        return obj("status", "true", "message", "", "BillerAccounts", out);
    }

    static Object transactions(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return fail("This device is not registered");
        Map<String, String> given = params(q.get("customerParams"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : list(bbps(s), "payments")) {
            if (!str(p, "customer").equals(str(cust, "id")) || !given.isEmpty() && !params(p).equals(given)) continue;
            Map<String, Object> t = new LinkedHashMap<>(p);
            t.remove("params");
            t.remove("customer");
            int check = "Settled".equals(str(p, "Status")) ? 0 : 1;
            t.put("CheckPayStatus", check);
            t.put("PaymentStatus", check);
            t.put("ComplaintInitiated", str(p, "ComplaintRefId").isEmpty() ? "false" : "true");
            out.add(t);
        }
        return obj("status", "true", "message", out.size() + " transactions", "TransactionList", out);
    }

    static Map<String, Object> payment(BankServer s, Map<String, Object> cust, String field, String value) {
        for (Map<String, Object> p : list(bbps(s), "payments")) {
            if (str(p, "customer").equals(str(cust, "id")) && str(p, field).equals(value)) return p;
        }
        return null;
    }

    static Object paymentStatus(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> p = cust == null ? null : payment(s, cust, "Context", q.get("Context"));
        if (p == null) return fail("Payment not found");
        return obj("status", "true", "message", str(p, "Status"), "PaymentStatus", obj("Status", str(p, "Status"),
                "BillerId", str(p, "BillerId"), "Amount", str(p, "Amount"), "TxnId", str(p, "TxnId"), "BillNo", str(p, "BillNo"),
                "TransDate", str(p, "TransDate"), "AccHolderName", str(p, "AccHolderName"), "BillerName", str(p, "BillerName")));
    }

    // ---- BBPS: complaints ----

    static Object complaintTypes(BankServer s, BankServer.Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : list(bbps(s), "complaintTypes")) {
            out.add(obj("ComplaintType", str(t, "name"), "ComplaintTypeCode", str(t, "code")));
        }
        return obj("status", "true", "message", "", "complaintTypeList", out);
    }

    static Object raiseComplaint(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> p = cust == null ? null : payment(s, cust, "TxnId", q.get("TransactionId"));
        Map<String, Object> type = null;
        for (Map<String, Object> t : list(bbps(s), "complaintTypes")) if (str(t, "code").equals(q.get("IssueType"))) type = t;
        Map<String, Object> no = obj("status", "false", "ReferenceId", "");
        if (p == null || type == null) {
            no.put("message", p == null ? "No payment with this transaction id" : "Select a valid issue type");
            return no;
        }
        if (!str(p, "ComplaintRefId").isEmpty()) {
            no.put("message", "A complaint is already registered for this payment: " + str(p, "ComplaintRefId"));
            return no;
        }
        List<Map<String, Object>> all = list(bbps(s), "complaints");
        Map<String, Object> c = obj("customer", str(cust, "id"), "ComplaintID", "CC" + digits(10), "TxnId", str(p, "TxnId"),
                "Amount", str(p, "Amount"), "TransDate", str(p, "TransDate"), "BillNo", str(p, "BillNo"),
                "type", str(type, "code"), "Description", q.get("Description"), "Status", "ASSIGNED",
                "AssignedTo", str(type, "assignedTo"), "IsComplaintOpen", "true", "NpciMessageId", BankServer.hex(8),
                "NpciRefId", "NP" + digits(10), "SequenceNumber", String.valueOf(all.size() + 1),
                "TransactionResponseCode", "000", "TransactionResponseReason", "Complaint registered: " + str(type, "name"));
        all.add(c);
        p.put("ComplaintRefId", str(c, "ComplaintID"));
        return obj("status", "true", "message", "Complaint registered", "ReferenceId", str(c, "ComplaintID"));
    }

    static Object complaintStatus(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        for (Map<String, Object> c : list(bbps(s), "complaints")) {
            if (cust == null || !str(c, "customer").equals(str(cust, "id")) || !str(c, "ComplaintID").equals(q.get("referenceId"))) continue;
            Map<String, Object> st = new LinkedHashMap<>();
            for (String k : new String[]{"Status", "NpciMessageId", "TransactionResponseCode", "SequenceNumber",
                    "TransactionResponseReason", "TxnId", "AssignedTo", "IsComplaintOpen", "NpciRefId", "ComplaintID"}) {
                st.put(k, str(c, k));
            }
            Map<String, Object> out = obj("status", "true", "message", str(c, "Status"), "ComplaintStatus", st);
            out.putAll(st);
            return out;
        }
        return fail("No complaint with this reference id");
    }

    static Object complaints(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return fail("This device is not registered");
        String id = q.get("ComplaintID").equals("null") ? "" : q.get("ComplaintID");
        String type = q.get("ComplaintType").equals("null") ? "" : q.get("ComplaintType");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(bbps(s), "complaints")) {
            if (!str(c, "customer").equals(str(cust, "id")) || !id.isEmpty() && !str(c, "ComplaintID").equals(id)
                    || !type.isEmpty() && !str(c, "type").equals(type)) continue;
            out.add(obj("transID", str(c, "TxnId"), "transAmt", str(c, "Amount"), "transDt", str(c, "TransDate"),
                    "complaintRefId", str(c, "ComplaintID"), "billNo", str(c, "BillNo")));
        }
        return obj("status", "true", "message", out.isEmpty() ? "No complaints" : out.size() + " complaints", "ComplaintList", out);
    }

    // ---- Recharges ----

    static Map<String, Object> rc(BankServer s) {
        return map(s.state, "recharge");
    }

    /** The number's operator and circle, from the number series the seed knows. */
    static Object mobileOperator(BankServer s, BankServer.Req q) {
        String number = q.get("mobile_number").replaceAll("[^0-9]", "");
        if (number.length() > 10) number = number.substring(number.length() - 10);
        for (Map<String, Object> m : list(rc(s), "series")) {
            String id = str(m, q.get("type"));
            if (!number.startsWith(str(m, "prefix")) || id.isEmpty()) continue;
            String response = BankServer.GSON.toJson(obj("operator", str(m, "operator"), "operator_id", id,
                    "circle", str(m, "circle"), "circle_id", str(m, "circle_id")));
            return obj("status", "true", "result", BankServer.GSON.toJson(obj("status", "true", "response", response)));
        }
        return obj("status", "true", "result", BankServer.GSON.toJson(obj("status", "false", "message", "Operator not found for this number")));
    }

    static Map<String, Object> planTabs(BankServer s, String type, String operator) {
        Object tabs = map(rc(s), "plans").get(type + ":" + operator);
        @SuppressWarnings("unchecked")
        Map<String, Object> m = tabs instanceof Map ? (Map<String, Object>) tabs : null;
        return m;
    }

    static Object plans(BankServer s, BankServer.Req q) {
        Map<String, Object> tabs = planTabs(s, q.get("type"), q.get("operator"));
        if (tabs == null) return obj("status", "failure", "message", "No plans found for this operator");
        return obj("status", "success", "message", "", "data", tabs);
    }

    static boolean isPlanAmount(BankServer s, String service, String operator, double amt) {
        Map<String, Object> tabs = planTabs(s, PLAN_TYPE.getOrDefault(service, ""), operator);
        if (tabs != null) {
            for (String tab : tabs.keySet()) {
                for (Map<String, Object> p : list(tabs, tab)) if (Math.abs(amount(str(p, "amount")) - amt) < 0.005) return true;
            }
        }
        return false;
    }

    static Map<String, Object> outcome(String status, String code, String message) {
        return obj("status", status, "error_code", code, "message", message);
    }

    /**
     * A recharge or bill to an operator: the account is debited and the operator's state in the
     * seed gives the outcome: "down" fails (101, the debit is reversed), "pending" stays pending
     * (103), "tariff" takes only its plans' amounts; any other is done.
     */
    static Object recharge(BankServer s, BankServer.Req q, String service) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return outcome("false", "98", "Mobile banking is not activated");
        String operator = q.get("operator");
        String name = str(map(map(rc(s), "operators"), service), operator);
        double amt = amount(q.get("txn_amt"));
        if (name.isEmpty() || q.get("receiver_id").isEmpty() || amt < 0) return outcome("false", "400", "Bad request");
        if (amt < 10) return outcome("false", "122", "Minimum amount is 10");
        if (amt > 9999) return outcome("false", "99", "Maximum amount is 9999");
        Map<String, Object> a = ownAccount(cust, q.get("sender_acno"));
        String why = cannotPay(a, amt);
        if (why != null) return outcome("false", why, text(why));
        String state = str(map(rc(s), "states"), service + ":" + operator);
        if (state.equals("tariff") && !isPlanAmount(s, service, operator, amt)) {
            return outcome("true", "100", "Invalid amount: " + Home.money(amt) + " is not a tariff of " + name);
        }
        String what = Character.toUpperCase(service.charAt(0)) + service.substring(1) + " recharge " + name + " " + q.get("receiver_id");
        post(a, "2", amt, what);
        Map<String, Object> rec = obj("customer", str(cust, "id"), "ref", "RC" + digits(10), "service", service,
                "operator", operator, "number", q.get("receiver_id"), "account", q.get("account"), "amount", amt,
                "acno", str(a, "acno"), "date", Home.now());
        list(rc(s), "done").add(rec);
        if (state.equals("down")) {
            post(a, "1", amt, "Reversal " + what);
            rec.put("status", "failed");
            return outcome("true", "101", "Recharge failed at " + name + ", the amount is reversed");
        }
        if (state.equals("pending")) {
            rec.put("status", "pending");
            return outcome("true", "103", "Recharge is pending with " + name);
        }
        rec.put("status", "done");
        return outcome("true", "00", "Recharge of " + Home.money(amt) + " done, ref " + str(rec, "ref"));
    }

    /** KSEB: the consumer in its section, the bill number and its exact amount. */
    static Object kseb(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return outcome("false", "98", "Mobile banking is not activated");
        Map<String, Object> con = null;
        for (Map<String, Object> c : list(map(s.state, "kseb"), "consumers")) if (str(c, "no").equals(q.get("consumerno").trim())) con = c;
        if (con == null) return outcome("false", "0", "Consumer number not found");
        if (!str(con, "section").equalsIgnoreCase(q.get("section").trim())) {
            return outcome("false", "0", "Consumer " + str(con, "no") + " is not in section " + q.get("section"));
        }
        Map<String, Object> bill = null;
        for (Map<String, Object> b : list(con, "bills")) if (str(b, "no").equals(q.get("billno").trim())) bill = b;
        if (bill == null) return outcome("false", "0", "No bill " + q.get("billno") + " for this consumer");
        if (Boolean.TRUE.equals(bill.get("paid"))) return outcome("false", "0", "Bill " + str(bill, "no") + " is already paid");
        double amt = amount(q.get("txn_amt"));
        if (Math.abs(amt - amount(str(bill, "amount"))) > 0.005) {
            return outcome("false", "0", "The amount must be the bill amount " + Home.money(amount(str(bill, "amount"))));
        }
        Map<String, Object> a = ownAccount(cust, q.get("sender_acno"));
        String why = cannotPay(a, amt);
        if (why != null) return outcome("false", why, text(why));
        post(a, "2", amt, "KSEB bill " + str(bill, "no") + " consumer " + str(con, "no"));
        bill.put("paid", true);
        list(rc(s), "done").add(obj("customer", str(cust, "id"), "ref", "EB" + digits(10), "service", "kseb",
                "number", str(con, "no"), "bill", str(bill, "no"), "amount", amt, "acno", str(a, "acno"),
                "date", Home.now(), "status", "done"));
        return outcome("true", "00", "KSEB bill " + str(bill, "no") + " paid");
    }
}
