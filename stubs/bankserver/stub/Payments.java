/*
 * Binds each path to a handler on the server's route table; each handler reads the posted form,
 * finds the device, customer and accounts in the server's shared state, changes that state and
 * returns a response map or an HTML string. Balances change only by appending transactions through
 * post, and then only after check accepts a payment and apply records it. Two-step flows rely on
 * call order. A request is stored by newRequest, and confirm removes it once its OTP matches. An
 * order from newOrder is consumed once: its "used" flag is set by repay with an orderId, or by
 * gatewayPage through settle.
 */
package stub;

import static stub.BankServer.list;
import static stub.BankServer.map;
import static stub.BankServer.obj;
import static stub.BankServer.str;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The bank stand-in's paths for loans and payments: loan repayment, closure and gold renewal,
 * chitty and RD instalments, deposits through the payment gateway, daily-deposit withdrawal, OTPs
 * for all of these, shop payments with favourites and history, UPI QR look-up, prepaid top-up,
 * ATM card blocking, complaints and loan demands.
 *
 * <p>Money moves as transactions on the accounts: the chosen own account is debited and the
 * loan, deposit or payee account credited where it is the bank's. A loan's balance is what is
 * owed, so a repayment lowers it (crordr "2" on the loan). Requests confirmed by OTP are kept in
 * "otpRequests" under a tempId, which is also their OTP's purpose (Home's otp-resend-for-all-payments
 * sends it again).
 *
 * <p>The payment gateway stand-in never takes money: an order stays "ACTIVE" (unpaid) and is
 * reported so, unless a test sets its "status" to "PAID" in the state's "orders".
 */
final class Payments {
    static final String IP = "http://127.0.0.1:" + BankServer.PORT;
    static final DateTimeFormatter GOLD_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DD_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);

    private Payments() {
    }

    static void register(BankServer s) {
        Map<String, BankServer.Route> r = s.routes;
        r.put("/imps/get-other-expenses/", q -> otherExpenses(s, q));
        r.put("/payments/get-payment-details/", q -> paymentDetails(s, q));
        r.put("/payments/get-daily-deposit-account-details/", q -> dailyDeposit(s, q));
        r.put("/imps/initiate-all-payments/", q -> initiateOtp(s, q));
        r.put("/imps/loan-repayment/", q -> repay(s, q));
        r.put("/payments/initiate-payment/", q -> newOrder(s, q, false));
        r.put("/payments/get-payment-gateway-details/", q -> newOrder(s, q, true));
        r.put("/imps/verify-cashfree-transaction/", q -> verifyOrder(s, q));
        r.put("/payments/pay/*", q -> gatewayPage(s, q));
        r.put("/imps/payment-success/", q -> page("Payment successful"));
        r.put("/imps/payment-failure/", q -> page("Payment failed"));
        r.put("/imps/payment-pending/", q -> page("Payment pending"));
        r.put("/imps/GetShopDetails/", q -> shopDetails(s, q));
        r.put("/imps/AddBeneficiary/", q -> addFavourite(s, q));
        r.put("/imps/ListBeneficiary/", q -> favourites(s, q));
        r.put("/imps/remove_beneficiary/", q -> removeFavourite(s, q));
        r.put("/imps/payment_to_shop/", q -> payShop(s, q));
        r.put("/imps/getTransactionHistory/", q -> shopHistory(s, q));
        r.put("/imps/get-vpa-details/", q -> vpa(s, q));
        r.put("/imps/top_up_down/", q -> topUpDown(s, q));
        r.put("/block-atm/get-card-number/", q -> cards(s, q));
        r.put("/block-atm/atm-block-request/", q -> blockRequest(s, q));
        r.put("/block-atm/get-atm-blocked-list/", q -> blockedCards(s, q));
        r.put("/block-atm/unblock/", q -> unblockRequest(s, q));
        r.put("/block-atm/verify-otp/", q -> cardOtp(s, q));
        r.put("/block-atm/view-previous-request/", q -> cardHistory(s, q));
        r.put("/feedback/complaint-categories/", q -> categories(s));
        r.put("/feedback/register-complaint/", q -> complaint(s, q));
        r.put("/payments/get-demandprocessing-list/", q -> demands(s, q));
    }

    // ---- shared ----

    static String today() {
        return LocalDate.now().toString();
    }

    static double num(Map<String, Object> m, String k) {
        return str(m, k).isEmpty() ? 0 : Double.parseDouble(str(m, k));
    }

    /** A posted amount, or NaN when it is not a number. */
    static double amount(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static boolean same(double a, double b) {
        return Math.abs(a - b) < 0.005;
    }

    /** The next number of the stand-in's reference series. */
    static long next(BankServer s) {
        long n = str(s.state, "paySeq").isEmpty() ? 5000 : (long) num(s.state, "paySeq") + 1;
        s.state.put("paySeq", (double) n);
        return n;
    }

    static void post(Map<String, Object> a, String crordr, double amt, String particulars) {
        list(a, "transactions").add(obj("crordr", crordr, "amount", amt, "particulars", particulars, "date", today()));
    }

    /** The customer's own account with this number, or null. */
    static Map<String, Object> own(Map<String, Object> cust, String acno) {
        if (cust == null) return null;
        for (Map<String, Object> a : list(cust, "accounts")) {
            if (str(a, "acno").equals(acno)) return a;
        }
        return null;
    }

    static boolean isLoan(Map<String, Object> a) {
        return "1".equals(str(a, "AccType")) || "4".equals(str(a, "AccType"));
    }

    /** A loan's outstanding principal: its balance. */
    static double outstanding(Map<String, Object> loan) {
        return Math.max(0, Home.balance(loan));
    }

    static double closingAmount(Map<String, Object> loan) {
        return outstanding(loan) + num(map(loan, "gold"), "renewalCharges");
    }

    static Map<String, Object> fail(String message) {
        return obj("status", "false", "error_code", "102", "message", message);
    }

    // ---- loans, chitty, RD, daily deposit ----

    static Object otherExpenses(BankServer s, BankServer.Req q) {
        Map<String, Object> a = s.account(q.get("acc_no"));
        if (a == null || !isLoan(a)) {
            return obj("status", "false", "result", "Not a loan account");
        }
        double closing = closingAmount(a);
        double min = Math.min(num(map(a, "loan"), "minPayable"), closing);
        Map<String, Object> r = obj("ClosingAmt", Home.money(closing), "OverdueAmt", Home.money(num(a, "AmountOD")),
                "minPayableAmt", Home.money(min), "RenewalCharges", Home.money(num(map(a, "gold"), "renewalCharges")),
                "MinAmountForWaiveEligible", Home.money(num(map(a, "loan"), "waiveMin")));
        return obj("status", "true", "result", BankServer.GSON.toJson(r));
    }

    static Object paymentDetails(BankServer s, BankServer.Req q) {
        Map<String, Object> a = own(s.customer(q), q.get("acNo"));
        if (a == null) return obj("status", "false", "message", "Account not found");
        if ("4".equals(str(a, "AccType"))) return obj("status", "true", "paymentDetails", goldDetails(a));
        int n;
        try {
            n = Integer.parseInt(q.get("instCount").trim());
        } catch (NumberFormatException e) {
            return obj("status", "false", "message", "Enter a valid instalment count");
        }
        Map<String, Object> ins = map(a, "instalment");
        if (n < 1 || n > num(ins, "remaining")) {
            return obj("status", "false", "message", "Only " + str(ins, "remaining") + " instalments remain to be paid");
        }
        Map<String, Object> d = new LinkedHashMap<>();
        for (Map.Entry<String, Double> e : instalments(a, n).entrySet()) d.put(e.getKey(), Home.money(e.getValue()));
        return obj("status", "true", "paymentDetails", d);
    }

    /**
     * What n instalments cost: of the InstCount instalments due, all but the latest are late; a
     * late instalment pays the fine and loses its chitty discount (ForfeitDiscount adds it back).
     */
    static Map<String, Double> instalments(Map<String, Object> a, int n) {
        Map<String, Object> ins = map(a, "instalment");
        int late = Math.min(n, Math.max(0, (int) num(a, "InstCount") - 1));
        Map<String, Double> d = new LinkedHashMap<>();
        d.put("InstalmntAmt", n * num(ins, "amount"));
        d.put("Fine", late * num(ins, "fine"));
        d.put("OtherCharges", num(ins, "charges"));
        d.put("Discount", n * num(ins, "discount"));
        d.put("ForfeitDiscount", late * num(ins, "discount"));
        return d;
    }

    static double instalmentTotal(Map<String, Object> a, int n) {
        Map<String, Double> d = instalments(a, n);
        double disc = "2".equals(str(a, "AccType")) ? d.get("Discount") - d.get("ForfeitDiscount") : 0;
        return d.get("InstalmntAmt") + d.get("Fine") + d.get("OtherCharges") - disc;
    }

    static Map<String, Object> goldDetails(Map<String, Object> a) {
        Map<String, Object> g = map(a, "gold");
        double gross = 0;
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> it : list(g, "items")) {
            gross += num(it, "weight");
            items.add(obj("ItemName", str(it, "name"), "ItemWeight", str(it, "weight"), "ItemQty", str(it, "qty")));
        }
        double value = num(g, "netWeight") * num(g, "marketValuePerGram");
        LocalDateTime due = LocalDateTime.parse(str(g, "dueDate"), GOLD_DATE);
        Map<String, Object> d = obj("ROI", str(g, "roi"), "NetWeight", str(g, "netWeight"),
                "EligibleAmount", Home.money(eligible(a)), "MarketValuePerGram", Home.money(num(g, "marketValuePerGram")),
                "DurationMode", "Months", "Duration", str(g, "months"), "Amount", Home.money(outstanding(a)),
                "TotalItems", String.valueOf(items.size()), "TotalMarketValue", Home.money(value),
                "DueDate", str(g, "dueDate"), "NextRenewalDate", due.plusMonths((long) num(g, "months")).format(GOLD_DATE),
                "GrossWeight", String.valueOf(gross));
        d.put("goldItems", items);
        return d;
    }

    /** What the pledged gold can secure: its net weight at the day's rate times the loan-to-value share. */
    static double eligible(Map<String, Object> a) {
        Map<String, Object> g = map(a, "gold");
        return Math.floor(num(g, "netWeight") * num(g, "marketValuePerGram") * num(g, "ltv"));
    }

    static Object dailyDeposit(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> a = own(cust, q.get("acNo"));
        if (a == null || !"6".equals(str(a, "AccType"))) return obj("status", "false", "message", "Not a daily deposit account");
        Map<String, Object> dd = map(a, "daily");
        LocalDate open = LocalDate.parse(str(dd, "openDate"));
        LocalDate last = lastPaid(a);
        Map<String, Object> r = obj("Name", str(cust, "name"), "OpenDate", open.atTime(10, 0).format(DD_DATE),
                "Duration", str(dd, "months") + " Months",
                "DueDate", open.plusMonths((long) num(dd, "months")).atTime(10, 0).format(DD_DATE),
                "ROI", str(dd, "roi"), "Balance", Home.money(Home.balance(a)), "EligibleAmount", Home.money(ddEligible(a)),
                "LastPaidDate", last == null ? "" : last.atTime(10, 0).format(DD_DATE), "DaysLimit", str(dd, "daysLimit"));
        return obj("status", "true", "result", BankServer.GSON.toJson(r));
    }

    /** The date of the deposit's latest collection, or null. */
    static LocalDate lastPaid(Map<String, Object> a) {
        LocalDate last = null;
        for (Map<String, Object> t : list(a, "transactions")) {
            LocalDate d = LocalDate.parse(str(t, "date"));
            if ("1".equals(str(t, "crordr")) && (last == null || d.isAfter(last))) last = d;
        }
        return last;
    }

    static double ddEligible(Map<String, Object> a) {
        return Math.floor(Math.max(0, Home.balance(a)) * num(map(a, "daily"), "eligiblePercent")) / 100;
    }

    // ---- OTPs for payments ----

    static Map<String, Object> newRequest(BankServer s, Map<String, Object> d, Map<String, Object> cust, String kind) {
        String tempId = BankServer.hex(6);
        Map<String, Object> p = obj("tempId", tempId, "device", str(d, "id"), "kind", kind);
        s.list("otpRequests").add(p);
        s.newOtp(d, tempId, str(cust, "mobile"));
        return p;
    }

    static Object initiateOtp(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        if (own(cust, q.get("accNo")) == null) return obj("status", "false", "message", "Account not found");
        Map<String, Object> p = newRequest(s, d, cust, "payment");
        p.put("acno", q.get("accNo"));
        return obj("status", "true", "tempId", str(p, "tempId"), "message", "OTP sent to your registered mobile number");
    }

    /** The request the OTP confirms, used up, or null when the OTP does not match it. */
    static Map<String, Object> confirm(BankServer s, BankServer.Req q, Map<String, Object> d) {
        Map<String, Object> p = s.find("otpRequests", "tempId", q.get("tempId"));
        if (d == null || p == null || !str(p, "device").equals(str(d, "id"))) return null;
        if (!s.checkOtp(d, str(p, "tempId"), q.get("otp").trim())) return null;
        s.list("otpRequests").remove(p);
        return p;
    }

    // ---- payments to loans and deposits ----

    /**
     * Pays into a loan or deposit: from an own account confirmed by OTP (tempId, otp), or from a
     * gateway order the gateway recorded as paid (orderId). The "type" names what is paid.
     */
    static Object repay(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> to = own(cust, q.get("receiverAccNo"));
        if (to == null) return fail("Account not found");
        String type = q.get("type");
        Map<String, Object> order = null;
        Map<String, Object> from = null;
        if (!q.get("orderId").isEmpty()) {
            order = s.find("orders", "orderId", q.get("orderId"));
            if (order == null || !"PAID".equals(str(order, "status")) || Boolean.TRUE.equals(order.get("used"))
                    || !str(order, "receiver").equals(str(to, "acno")) || !str(order, "customer").equals(str(cust, "id"))) {
                return fail("Payment not received for this order");
            }
        } else {
            from = own(cust, q.get("sender_acno"));
            if (from == null || !Boolean.TRUE.equals(from.get("IsAllowTransaction"))) return fail("Select a valid account");
        }
        double amt = amount(q.get("txn_amt"));
        double total = q.get("total_amount").isEmpty() ? amt : amount(q.get("total_amount"));
        if (Double.isNaN(amt) || Double.isNaN(total) || amt < 0 || amt == 0 && !type.equals("gold")) return fail("Invalid amount");
        if (order != null && !same(num(order, "amount"), type.equals("chitty") || type.equals("rd") ? total : amt)) {
            return fail("Amount does not match the payment received");
        }
        String error = check(to, from, type, q, amt, total);
        if (error != null) return fail(error);
        if (order == null) {
            if (confirm(s, q, d) == null) return fail("Invalid OTP");
        } else {
            order.put("used", true);
        }
        String id = "TR" + next(s);
        apply(to, from, type, q, amt, total, id);
        return obj("status", "true", "error_code", "0", "message", "Transaction successful", "transID", id);
    }

    /** Why this payment cannot be made, or null. */
    static String check(Map<String, Object> to, Map<String, Object> from, String type, BankServer.Req q, double amt, double total) {
        String acType = str(to, "AccType");
        double pay = amt;
        switch (type) {
            case "loan":
                if (!isLoan(to)) return "Not a loan account";
                double closing = closingAmount(to);
                if (q.get("productOperCode").equals("3") ? !same(amt, closing) : amt > closing + 0.005) {
                    return "Amount should not be greater than the closure amount " + Home.money(closing);
                }
                break;
            case "gold": {
                if (!acType.equals("4")) return "Not a gold loan";
                Map<String, Object> g = map(to, "gold");
                double add = q.get("additionalAmount").isEmpty() ? 0 : amount(q.get("additionalAmount"));
                if (!same(amt, num(g, "renewalCharges"))) return "Renewal amount does not match the renewal charges";
                if (Double.isNaN(add) || add > 0 && (add <= amt || outstanding(to) + add > eligible(to) + 0.005)) {
                    return "Additional amount is not within the eligible amount";
                }
                if (add == 0 && LocalDateTime.parse(str(g, "dueDate"), GOLD_DATE).toLocalDate().isAfter(LocalDate.now())) {
                    return "Renewal cannot be possible at this time";
                }
                pay = add > 0 ? 0 : amt;
                break;
            }
            case "chitty":
            case "rd":
                if (!acType.equals(type.equals("chitty") ? "2" : "3")) return "Not a " + type + " account";
                if (amt != Math.rint(amt) || amt < 1 || amt > num(map(to, "instalment"), "remaining")) return "Invalid instalment count";
                if (!same(total, instalmentTotal(to, (int) amt))) return "Amount does not match the instalments due";
                pay = total;
                break;
            case "savings":
                if (!acType.equals("5")) return "Not a savings account";
                break;
            case "daily deposit withdrawal": {
                if (!acType.equals("6") || from == null) return "Not a daily deposit account";
                Map<String, Object> dd = map(to, "daily");
                LocalDate last = lastPaid(to) == null ? LocalDate.parse(str(dd, "openDate")) : lastPaid(to);
                if (!LocalDateTime.now().isAfter(last.atTime(10, 0).plusDays((long) num(dd, "daysLimit")))) {
                    return "Partial withdrawal is permitted only after " + last.plusDays((long) num(dd, "daysLimit"));
                }
                if (amt > ddEligible(to) + 0.005) return "Withdrawal amount should be less than Eligible amount";
                pay = 0;
                break;
            }
            default:
                return "Unknown payment type";
        }
        if (from != null && Home.balance(from) < pay - 0.005) return "Insufficient balance";
        return null;
    }

    static void apply(Map<String, Object> to, Map<String, Object> from, String type, BankServer.Req q, double amt, double total, String id) {
        String remark = q.get("remark").isEmpty() ? "Mobile payment" : q.get("remark");
        switch (type) {
            case "loan":
                if (q.get("productOperCode").equals("3")) {
                    double principal = outstanding(to);
                    map(to, "gold").put("renewalCharges", 0.0);
                    to.put("AmountOD", "0");
                    to.put("closed", true);
                    pay(to, from, amt, principal, "Loan closure", id);
                } else {
                    to.put("AmountOD", Home.money(Math.max(0, num(to, "AmountOD") - amt)));
                    pay(to, from, amt, amt, remark, id);
                }
                break;
            case "gold": {
                Map<String, Object> g = map(to, "gold");
                double add = q.get("additionalAmount").isEmpty() ? 0 : amount(q.get("additionalAmount"));
                if (add > 0) {
                    post(to, "1", add, "Gold renewal additional amount " + id);
                    if (from != null) post(from, "1", add - amt, "Gold renewal " + str(to, "acno") + " net of charges " + id);
                } else if (from != null && amt > 0) {
                    post(from, "2", amt, "Gold renewal charges " + str(to, "acno") + " " + id);
                }
                LocalDateTime due = LocalDateTime.parse(str(g, "dueDate"), GOLD_DATE);
                g.put("dueDate", due.plusMonths((long) num(g, "months")).format(GOLD_DATE));
                g.put("renewalCharges", 0.0);
                break;
            }
            case "chitty":
            case "rd": {
                int n = (int) amt;
                Map<String, Object> ins = map(to, "instalment");
                ins.put("remaining", num(ins, "remaining") - n);
                to.put("InstCount", String.valueOf(Math.max(0, (int) num(to, "InstCount") - n)));
                pay(to, from, total, n * num(ins, "amount"), n + " instalment(s)", id);
                break;
            }
            case "savings":
                pay(to, from, amt, amt, remark, id);
                break;
            default: // daily deposit withdrawal: from the deposit into the chosen account
                post(to, "2", amt, "Partial withdrawal to " + str(from, "acno") + " " + id);
                post(from, "1", amt, "Daily deposit withdrawal " + str(to, "acno") + " " + id);
        }
    }

    /** Debits the payer (when an own account pays) and pays into the account: a deposit grows, a loan's due falls. */
    static void pay(Map<String, Object> to, Map<String, Object> from, double debit, double credit, String what, String id) {
        if (from != null) post(from, "2", debit, what + " to " + str(to, "acno") + " " + id);
        post(to, isLoan(to) ? "2" : "1", credit, what + (from == null ? " by payment gateway " : " from " + str(from, "acno") + " ") + id);
    }

    // ---- the payment gateway ----

    /** A gateway order for a payment into the customer's account: a session (SDK) or a hosted page. */
    static Object newOrder(BankServer s, BankServer.Req q, boolean page) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> to = own(cust, q.get("receiverAccNo"));
        double amt = amount(q.get(page && !q.get("total_amount").isEmpty() ? "total_amount" : "paymentAmount"));
        if (to == null || Double.isNaN(amt) || amt <= 0) {
            return obj("status", page ? "false" : false, "message", to == null ? "Account not found" : "Invalid amount");
        }
        String id = "ORD" + next(s);
        Map<String, Object> o = obj("orderId", id, "customer", str(cust, "id"), "receiver", str(to, "acno"), "amount", amt,
                "type", q.get("type"), "status", "ACTIVE", "used", false, "form", new LinkedHashMap<>(q.f));
        s.list("orders").add(o);
        if (page) return obj("status", "true", "result", obj("payment_url", IP + "/payments/pay/" + id + "/", "ref_no", id));
        return obj("status", true, "payment_session_id", "session_" + BankServer.hex(8), "orderId", id,
                "custName", str(cust, "name"), "custEmail", str(cust, "email"), "custMobile", str(cust, "mobile"));
    }

    static Object verifyOrder(BankServer s, BankServer.Req q) {
        Map<String, Object> o = s.find("orders", "orderId", q.get("order_id"));
        if (o == null) return obj("status", "false", "resp_data", "{}", "message", "Order not found");
        boolean paid = "PAID".equals(str(o, "status"));
        Map<String, Object> r = obj("order_id", str(o, "orderId"), "order_amount", Home.money(num(o, "amount")),
                "order_status", str(o, "status"), "payment_status", paid ? "SUCCESS" : "NOT_ATTEMPTED");
        return obj("status", "true", "resp_data", BankServer.GSON.toJson(r));
    }

    /** The hosted payment page: it sends the browser on to the result the gateway recorded. */
    static Object gatewayPage(BankServer s, BankServer.Req q) {
        String id = q.path.replaceAll("^/payments/pay/|/$", "");
        Map<String, Object> o = s.find("orders", "orderId", id);
        String to = "/imps/payment-failure/";
        if (o != null && "PAID".equals(str(o, "status"))) {
            to = "/imps/payment-success/";
            if (!Boolean.TRUE.equals(o.get("used"))) {
                o.put("used", true);
                settle(s, o);
            }
        }
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + IP + to + "\"></head><body>Order "
                + id + "</body></html>";
    }

    /** Pays a hosted-page order into its account, as the app would have posted it. */
    static void settle(BankServer s, Map<String, Object> o) {
        BankServer.Req r = new BankServer.Req("");
        for (Map.Entry<String, Object> e : map(o, "form").entrySet()) r.f.put(e.getKey(), String.valueOf(e.getValue()));
        Map<String, Object> acc = s.account(str(o, "receiver"));
        String type = str(o, "type");
        double amt = type.equals("chitty") || type.equals("rd") ? amount(r.get("paymentAmount")) : num(o, "amount");
        if (check(acc, null, type, r, amt, num(o, "amount")) == null) apply(acc, null, type, r, amt, num(o, "amount"), str(o, "orderId"));
    }

    static Object page(String text) {
        return "<html><body><h3>" + text + "</h3></body></html>";
    }

    // ---- shops, favourites, QR ----

    /** The payee with this MID: a shop, or a customer of the bank; null when there is none. */
    static Map<String, Object> payee(BankServer s, String mid) {
        Map<String, Object> shop = s.find("shops", "mid", mid);
        if (shop != null) return shop;
        Map<String, Object> c = s.find("customers", "mid", mid);
        if (c == null || list(c, "accounts").isEmpty() || mid.isEmpty()) return null;
        return obj("mid", mid, "name", str(c, "name"), "acno", str(list(c, "accounts").get(0), "acno"),
                "mobile", str(c, "mobile"), "refCaption", "Remarks");
    }

    static Object shopDetails(BankServer s, BankServer.Req q) {
        Map<String, Object> p = payee(s, q.get("id").trim());
        if (p == null) return obj("status", "false", "data", "Invalid MID");
        Map<String, Object> d = obj("ShopName", str(p, "name"), "ReferCaption", str(p, "refCaption"),
                "AcNo", str(p, "acno"), "MobNo", str(p, "mobile"));
        return obj("status", "true", "data", BankServer.GSON.toJson(d),
                "mid", BankServer.GSON.toJson(Collections.singletonList(obj("MID", str(p, "mid")))));
    }

    static Object addFavourite(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> p = payee(s, q.get("BenefitMID").trim());
        if (cust == null || p == null) return obj("status", "false", "data", "Invalid MID");
        for (Map<String, Object> f : list(cust, "favourites")) {
            if (str(f, "BenefitMID").equals(str(p, "mid")) && str(f, "BenefitRefID").equals(q.get("BenefitRefID"))) {
                return obj("status", "false", "data", "Already in your favourites");
            }
        }
        list(cust, "favourites").add(obj("BenefitName", q.get("BenefitName").isEmpty() ? str(p, "name") : q.get("BenefitName"),
                "BenefitMID", str(p, "mid"), "DisplayName", str(p, "name"), "AcNo", str(p, "acno"),
                "MobileNo", str(p, "mobile"), "ReferenceCaption", str(p, "refCaption"), "BenefitRefID", q.get("BenefitRefID")));
        return obj("status", "true", "data", "Added to favourites");
    }

    static Object favourites(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", "false", "data", "Device not registered");
        return obj("status", "true", "data", BankServer.GSON.toJson(list(cust, "favourites")));
    }

    static Object removeFavourite(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", "false", "data", "Device not registered");
        boolean removed = list(cust, "favourites").removeIf(f -> str(f, "BenefitMID").equals(q.get("mid"))
                && str(f, "BenefitRefID").equals(q.get("BenefitRefID")));
        return removed ? obj("status", "true", "data", "Favourite removed") : obj("status", "false", "data", "Favourite not found");
    }

    /** Pays a shop or a customer (by MID) from an own account; ErrMsg "OK" when paid. */
    static Object payShop(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> p = payee(s, q.get("id").trim());
        Map<String, Object> from = own(cust, q.get("RemitrAcNo"));
        double amt = amount(q.get("amount"));
        String err = p == null ? "Invalid MID" : from == null || !Boolean.TRUE.equals(from.get("IsAllowTransaction"))
                ? "Select a valid account" : Double.isNaN(amt) || amt <= 0 ? "Enter a valid amount"
                : Home.balance(from) < amt - 0.005 ? "Insufficient balance" : null;
        if (err != null) {
            return obj("status", "false", "message", err, "data", BankServer.GSON.toJson(obj("ErrMsg", err, "transID", "")));
        }
        String id = "QR" + next(s);
        String remarks = q.get("remarks").trim();
        String name = q.get("name").trim();
        post(from, "2", amt, "Paid to " + name + (remarks.isEmpty() ? " " : " (" + remarks + ") ") + id);
        // the payee's account and mobile as the app sends them (from the shop's QR or its MID details)
        Map<String, Object> to = s.account(q.get("acno").trim());
        if (to != null) post(to, "1", amt, "Payment from " + str(cust, "name") + " " + id);
        s.sendSms(q.get("mobile").trim(), "Received " + Home.money(amt) + " from " + str(cust, "name") + ", ref " + id);
        list(cust, "shopPayments").add(obj("mid", str(p, "mid"), "FromMID", str(cust, "mid"), "VendorTransID", id,
                "EntryTime", Home.now(), "TransDate", today(), "TransAmount", Home.money(amt),
                "DisplayName", name, "AcNo", str(from, "acno")));
        return obj("status", "true", "message", "Payment completed",
                "data", BankServer.GSON.toJson(obj("ErrMsg", "OK", "transID", id)));
    }

    static Object shopHistory(BankServer s, BankServer.Req q) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> cust = s.customer(q);
        if (cust != null) {
            for (Map<String, Object> t : list(cust, "shopPayments")) {
                if (str(t, "mid").equals(q.get("mid"))) out.add(0, t);
            }
        }
        if (out.isEmpty()) return obj("status", "false", "data", "No payments found", "mid", q.get("mid"));
        return obj("status", "true", "data", BankServer.GSON.toJson(out), "mid", q.get("mid"));
    }

    /** A UPI address of the bank's customer resolves to that customer; any other is "false" (pay by UPI). */
    static Object vpa(BankServer s, BankServer.Req q) {
        Map<String, Object> v = s.find("vpas", "vpa", q.get("vpa_address").trim().toLowerCase(Locale.ROOT));
        Map<String, Object> c = v == null ? null : s.find("customers", "id", str(v, "customer"));
        if (c == null) return obj("status", "false", "data", "");
        Map<String, Object> d = obj("cust_name", str(c, "name"), "mid", str(c, "mid"), "mob_no", str(c, "mobile"),
                "account_no", str(v, "acno"));
        return obj("status", "True", "data", BankServer.GSON.toJson(d));
    }

    /** The account QR payments and top-ups use: the one set as default, else the first savings account. */
    static Map<String, Object> qrAccount(Map<String, Object> cust) {
        Map<String, Object> a = own(cust, str(cust, "qrDefaultAccount"));
        for (Map<String, Object> x : list(cust, "accounts")) {
            if (a == null && "5".equals(str(x, "AccType"))) a = x;
        }
        return a;
    }

    /** Moves money between the QR account and the prepaid wallet: "1" top-up, "2" top-down. */
    static Object topUpDown(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> a = cust == null ? null : qrAccount(cust);
        double amt = amount(q.get("amount"));
        if (a == null) return obj("status", "false", "data", "No account for QR transactions");
        if (Double.isNaN(amt) || amt <= 0) return obj("status", "false", "data", "Enter a valid amount");
        Map<String, Object> w = map(cust, "wallet");
        double bal = num(w, "balance");
        if (q.get("tpupordown").equals("1")) {
            if (Home.balance(a) < amt) return obj("status", "false", "data", "Insufficient balance");
            post(a, "2", amt, "Wallet top-up");
            w.put("balance", bal + amt);
        } else if (q.get("tpupordown").equals("2")) {
            if (bal < amt) return obj("status", "false", "data", "Insufficient wallet balance");
            post(a, "1", amt, "Wallet top-down");
            w.put("balance", bal - amt);
        } else {
            return obj("status", "false", "data", "Choose top-up or top-down");
        }
        return obj("status", "true", "data", "Wallet balance " + Home.money(num(w, "balance")));
    }

    // ---- ATM cards ----

    static Object cards(BankServer s, BankServer.Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : s.list("cards")) {
            if (str(c, "acno").equals(q.get("acc_no")) && !Boolean.TRUE.equals(c.get("blocked"))) out.add(obj("CardNo", str(c, "cardNo")));
        }
        if (out.isEmpty()) return obj("status", "false", "result", "No active ATM card for this account");
        return obj("status", "true", "result", BankServer.GSON.toJson(out));
    }

    /** The customer's card with this number, or null. */
    static Map<String, Object> card(BankServer s, Map<String, Object> cust, String cardNo) {
        Map<String, Object> c = s.find("cards", "cardNo", cardNo);
        return c == null || own(cust, str(c, "acno")) == null ? null : c;
    }

    static Object blockRequest(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> c = card(s, cust, q.get("card_no"));
        if (c == null || Boolean.TRUE.equals(c.get("blocked")) || !str(c, "acno").equals(q.get("acc_no"))) {
            return obj("status", "false", "result", "Card not found");
        }
        Map<String, Object> p = newRequest(s, s.device(q), cust, "block");
        p.putAll(obj("cardNo", str(c, "cardNo"), "reason", q.get("Reason"), "remark", q.get("remarks")));
        return obj("status", "true", "tempId", str(p, "tempId"));
    }

    static Object unblockRequest(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        Map<String, Object> c = card(s, cust, q.get("cardNo"));
        if (c == null || !Boolean.TRUE.equals(c.get("blocked"))) return obj("status", "false", "tempId", "");
        Map<String, Object> p = newRequest(s, s.device(q), cust, "unblock");
        p.put("cardNo", str(c, "cardNo"));
        return obj("status", "true", "tempId", str(p, "tempId"));
    }

    /** Confirms a block (type "3") or unblock (type "4") request by its OTP. */
    static Object cardOtp(BankServer s, BankServer.Req q) {
        Map<String, Object> p = s.find("otpRequests", "tempId", q.get("tempId"));
        boolean block = q.get("type").equals("3");
        if (p == null || !str(p, "kind").equals(block ? "block" : "unblock")) {
            return obj("status", "false", "message", "Request not found, please start again");
        }
        if (confirm(s, q, s.device(q)) == null) return obj("status", "false", "message", "Invalid OTP");
        Map<String, Object> c = s.find("cards", "cardNo", str(p, "cardNo"));
        c.put("blocked", block);
        c.put("blockedOn", block ? today() : "");
        s.list("atmRequests").add(obj("customer", str(s.customer(q), "id"), "custAccNo", str(c, "acno"),
                "reason", block ? str(p, "reason") : "Unblock", "cardNo", str(c, "cardNo"),
                "remark", block ? str(p, "remark") : "", "date", today(), "status", block ? "Blocked" : "Unblocked"));
        return obj("status", "true", "message", "ATM card " + str(c, "cardNo") + (block ? " blocked" : " unblocked"));
    }

    static Object blockedCards(BankServer s, BankServer.Req q) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> cust = s.customer(q);
        for (Map<String, Object> c : s.list("cards")) {
            if (Boolean.TRUE.equals(c.get("blocked")) && own(cust, str(c, "acno")) != null) {
                out.add(obj("AccNo", str(c, "acno"), "CardNo", str(c, "cardNo"), "Date", str(c, "blockedOn")));
            }
        }
        return obj("status", cust == null ? "false" : "true", "result", out);
    }

    static Object cardHistory(BankServer s, BankServer.Req q) {
        List<Object> out = new ArrayList<>();
        String id = str(s.customer(q), "id");
        for (Map<String, Object> r : s.list("atmRequests")) {
            if (str(r, "customer").equals(id)) out.add(0, r);
        }
        return obj("status", "true", "blockatmList", out);
    }

    // ---- complaints ----

    static Object categories(BankServer s) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : s.list("complaintCategories")) {
            List<Object> subs = new ArrayList<>();
            for (Map<String, Object> x : list(c, "subItems")) subs.add(obj("id", (int) num(x, "id"), "name", str(x, "name")));
            out.add(obj("id", (int) num(c, "id"), "name", str(c, "name"), "subItems", subs));
        }
        return obj("status", true, "data", out);
    }

    /**
     * Registers a complaint (free: complaint + complaintDetails; by category: complaintSubType) in
     * "complaints"; Accounts lists them in My requests (its wrapper of this path answers the GET).
     */
    static Object complaint(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", false, "message", "Device not registered");
        String title = q.get("complaint").trim();
        String details = q.get("complaintDetails").trim();
        if (q.f.containsKey("complaintSubType")) {
            for (Map<String, Object> cat : s.list("complaintCategories")) {
                for (Map<String, Object> sub : list(cat, "subItems")) {
                    if (str(sub, "id").equals(q.get("complaintSubType"))) {
                        title = str(cat, "name");
                        details = str(sub, "name");
                        if (Boolean.TRUE.equals(cat.get("needsMobile"))) {
                            if (!q.get("mobileNo").matches("[6-9][0-9]{9}")) return obj("status", false, "message", "Invalid mobile number.");
                            details += ", mobile " + q.get("mobileNo");
                        }
                    }
                }
            }
        }
        if (title.isEmpty() || details.isEmpty()) return obj("status", false, "message", "Title and description are required");
        int id = 1000 + s.list("complaints").size() + 1;
        s.list("complaints").add(obj("complaintId", (double) id, "customer", str(cust, "id"), "complaint", title + ": " + details,
                "status", "Registered", "complaintDate", today(), "fileName", q.get("fileName"),
                "docSize", (double) q.get("complaintDoc").length(), "version", q.get("version")));
        return obj("status", true, "message", "Complaint registered, reference " + id);
    }

    // ---- loan demands ----

    /**
     * Each seeded demand schedule gives one demand a month for the last "months" months; what was
     * recovered is what was repaid into the loan in that month, set against fine, other charges,
     * interest and principal in that order.
     */
    static Object demands(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> dm : s.list("demands")) {
            Map<String, Object> loan = own(cust, str(dm, "acno"));
            if (loan == null) continue;
            List<Object> rows = new ArrayList<>();
            for (int k = 1; k <= (int) num(dm, "months"); k++) {
                LocalDate day = LocalDate.now().minusMonths(k).withDayOfMonth((int) num(dm, "day"));
                double paid = 0;
                for (Map<String, Object> t : list(loan, "transactions")) {
                    if ("2".equals(str(t, "crordr")) && str(t, "date").startsWith(day.toString().substring(0, 7))) paid += num(t, "amount");
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("processDate", day.getMonthValue() + "/" + day.getDayOfMonth() + "/" + day.getYear());
                double total = 0;
                String[][] parts = {{"fineAmt", "fine", "recoveredFineAmt"}, {"otherAmt", "other", "recoveredOtherAmt"},
                        {"interestAmount", "interest", "recoveredInterestAmt"}, {"principalAmount", "principal", "recoveredPrnAmt"}};
                for (String[] p : parts) {
                    double due = num(dm, p[1]);
                    double rec = Math.min(due, paid);
                    paid -= rec;
                    total += due;
                    r.put(p[0], due);
                    r.put(p[2], rec);
                }
                r.put("discount", num(dm, "discount"));
                r.put("totalDue", total - num(dm, "discount"));
                r.put("recoveredTotalDue", (Double) r.get("recoveredFineAmt") + (Double) r.get("recoveredOtherAmt")
                        + (Double) r.get("recoveredInterestAmt") + (Double) r.get("recoveredPrnAmt"));
                rows.add(r);
            }
            out.add(obj("productName", str(loan, "productName"), "acNo", str(loan, "acno"), "demandDetailsList", rows));
        }
        if (out.isEmpty()) return obj("status", "false", "message", "No demands");
        return obj("status", "true", "demandProcessingList", out);
    }
}
