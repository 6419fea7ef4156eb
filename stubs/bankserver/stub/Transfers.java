package stub;

import static stub.BankServer.list;
import static stub.BankServer.map;
import static stub.BankServer.obj;
import static stub.BankServer.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The bank stand-in's fund transfer paths (/imps/...), shared by the four transfer packages: imps
 * (IMPS_key "1"), sarvatra (the new* paths, other IMPS keys), neft (NEFT_key, IMPS_key "3"/"4")
 * and maximus (IMPS_key "5"); mode_type "IMPS" or "NEFT" picks the rail. Each customer keeps its
 * "senders" (remitter registrations, per mode, per account for sarvatra), "beneficiaries" (kind
 * IMPS, NEFT or SARVATRA, approved by OTP except sarvatra's) and "payments" (waiting for their
 * OTP, then done). A verified payment adds a debit to the sender's account and, when the payee
 * is an account of this bank, a credit to it. MMIDs are kept on the accounts ("mmid").
 * Every call carries the device id as mac_id; the app key goes as appKey, except
 * verify-beneficiary-name and the four MMID calls, which send app_key.
 */
final class Transfers {
    private Transfers() {
    }

    static void register(BankServer s) {
        Map<String, BankServer.Route> r = s.routes;
        r.put("/imps/isRegisteredImps/", q -> isRegistered(s, q));
        r.put("/imps/senderRegistration/", q -> senderRegistration(s, q, false));
        r.put("/imps/newsenderRegistration/", q -> senderRegistration(s, q, true));
        r.put("/imps/senderVerification/", q -> senderVerification(s, q));
        r.put("/imps/newsenderVerification/", q -> senderVerification(s, q));
        r.put("/imps/reSenderVerification/", q -> senderResend(s, q));
        r.put("/imps/newreSenderVerification/", q -> senderResend(s, q));
        r.put("/imps/receiverRegistration/", q -> addBeneficiary(s, q, false));
        r.put("/imps/newAddBeneficiary/", q -> addBeneficiary(s, q, true));
        r.put("/imps/approveReceiver/", q -> approveReceiver(s, q));
        r.put("/imps/resendOtpBeneficiary/", q -> resendBeneficiaryOtp(s, q));
        r.put("/imps/receiverList/", q -> receiverList(s, q));
        r.put("/imps/newGetBeneficiary/", q -> newGetBeneficiary(s, q));
        r.put("/imps/verify-beneficiary-name/", q -> verifyName(s, q));
        r.put("/imps/beneficiary-get-bank-details/", q -> bankDetails(s, q));
        r.put("/imps/beneficiary-get-bank-list/", q -> bankList(s, q));
        r.put("/imps/beneficiary-get-branch/", q -> branchList(s, q));
        r.put("/imps/paymentRequest/", q -> paymentRequest(s, q, false));
        r.put("/imps/newpaymentRequest/", q -> paymentRequest(s, q, true));
        r.put("/imps/paymentVerification/", q -> paymentVerification(s, q, false));
        r.put("/imps/newpaymentVerification/", q -> paymentVerification(s, q, true));
        r.put("/imps/rePaymentVerification/", q -> paymentResend(s, q));
        r.put("/imps/newrePaymentVerification/", q -> paymentResend(s, q));
        r.put("/imps/get-mpin/", q -> getMpin(s, q));
        r.put("/imps/deleteReceiver/", q -> deleteReceiver(s, q));
        r.put("/imps/confirm-delete-receiver/", q -> confirmDelete(s, q));
        r.put("/imps/newDeleteReceiver/", q -> newDeleteReceiver(s, q));
        r.put("/imps/get-customer-mmid-list/", q -> mmidList(s, q));
        r.put("/imps/get-otp-cancel-mid/", q -> mmidOtp(s, q, false));
        r.put("/imps/resend-otp-cancel-mid/", q -> mmidOtp(s, q, true));
        r.put("/imps/verify-otp-cancel-mid/", q -> mmidCancel(s, q));
    }

    static final String SARVATRA = "SARVATRA";

    /** The reply to a call from a device with no session. */
    static Map<String, Object> unauth() {
        return obj("status", "401", "message", "Session expired, please log in again");
    }

    /** The next number of the transfer area's one counter: ids, OTP references, transactions. */
    static String next(BankServer s) {
        String v = str(s.state, "transferSeq");
        long n = (v.isEmpty() ? 1000 : Long.parseLong(v)) + 1;
        s.state.put("transferSeq", (double) n);
        return String.valueOf(n);
    }

    static String mode(BankServer.Req q) {
        String m = q.get("mode_type", "mode").trim().toUpperCase();
        return m.isEmpty() ? "IMPS" : m;
    }

    static String today() {
        return Home.now().substring(0, 10);
    }

    static boolean isTrue(Map<String, Object> m, String k) {
        return Boolean.TRUE.equals(m.get(k));
    }

    static String mobile(Map<String, Object> cust) {
        return str(cust, "mobile");
    }

    // ---- banks and branches ----

    /** [bank, branch] of an IFSC, or null. */
    static List<Map<String, Object>> branch(BankServer s, String ifsc) {
        for (Map<String, Object> b : s.list("banks")) {
            for (Map<String, Object> br : list(b, "branches")) {
                if (str(br, "IFSC").equalsIgnoreCase(ifsc.trim())) {
                    List<Map<String, Object>> out = new ArrayList<>();
                    out.add(b);
                    out.add(br);
                    return out;
                }
            }
        }
        return null;
    }

    static Map<String, Object> ownBank(BankServer s) {
        for (Map<String, Object> b : s.list("banks")) {
            if (isTrue(b, "own")) return b;
        }
        return obj();
    }

    static String ownIfsc(BankServer s) {
        List<Map<String, Object>> br = list(ownBank(s), "branches");
        return br.isEmpty() ? "" : str(br.get(0), "IFSC");
    }

    static boolean isOwnIfsc(BankServer s, String ifsc) {
        List<Map<String, Object>> b = branch(s, ifsc);
        return b != null && isTrue(b.get(0), "own");
    }

    /** The name on an account: a customer of this bank, or one the other bank's seed lists. */
    static String holder(BankServer s, String acno, String ifsc) {
        List<Map<String, Object>> b = branch(s, ifsc);
        if (b == null) return "";
        if (isTrue(b.get(0), "own")) {
            for (Map<String, Object> c : s.list("customers")) {
                for (Map<String, Object> a : list(c, "accounts")) {
                    if (str(a, "acno").equals(acno)) return str(c, "name");
                }
            }
            return "";
        }
        for (Map<String, Object> a : list(b.get(0), "accounts")) {
            if (str(a, "acno").equals(acno)) return str(a, "name");
        }
        return "";
    }

    static Object bankDetails(BankServer s, BankServer.Req q) {
        if (s.customer(q) == null) return unauth();
        List<Map<String, Object>> b = branch(s, q.get("ifsc"));
        if (b == null) return obj("status", "false", "message", "Invalid IFSC code");
        return obj("status", "true", "message", "", "result", obj("BankName", str(b.get(0), "BankName"),
                "BranchName", str(b.get(1), "BranchName"), "IFSC", str(b.get(1), "IFSC")));
    }

    static Object bankList(BankServer s, BankServer.Req q) {
        if (s.customer(q) == null) return unauth();
        String part = q.get("bank_name").trim().toLowerCase();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : s.list("banks")) {
            if (str(b, "BankName").toLowerCase().contains(part)) out.add(obj("BankName", str(b, "BankName")));
        }
        return obj("status", "true", "result", out);
    }

    static Object branchList(BankServer s, BankServer.Req q) {
        if (s.customer(q) == null) return unauth();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : s.list("banks")) {
            if (!str(b, "BankName").equalsIgnoreCase(q.get("bank_name").trim())) continue;
            for (Map<String, Object> br : list(b, "branches")) {
                out.add(obj("BranchName", str(br, "BranchName"), "IFSC", str(br, "IFSC")));
            }
        }
        return obj("status", "true", "result", out);
    }

    static Object verifyName(BankServer s, BankServer.Req q) {
        if (s.customer(q) == null) return unauth();
        String name = holder(s, q.get("rec_acno"), q.get("rec_ifsc"));
        if (name.isEmpty()) return obj("status", "false", "message", "No account with this number at the bank of this IFSC");
        return obj("status", "true", "message", "", "result", obj("BeneName", name));
    }

    // ---- senders (remitter registration) ----

    /** The customer's verified sender for the mode (and, for sarvatra, the account), or null. */
    static Map<String, Object> sender(Map<String, Object> cust, String mode, String acno) {
        for (Map<String, Object> x : list(cust, "senders")) {
            if (isTrue(x, "verified") && str(x, "mode").equals(mode)
                    && (acno.isEmpty() || str(x, "acno").isEmpty() || str(x, "acno").equals(acno))) {
                return x;
            }
        }
        return null;
    }

    static Object isRegistered(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        String mode = mode(q);
        return obj("status", sender(cust, mode, q.get("AcNo")) != null ? "true" : "false", "mode", mode);
    }

    static Object senderRegistration(BankServer s, BankServer.Req q, boolean sarvatra) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        String mode = sarvatra ? "IMPS" : mode(q);
        String acno = sarvatra ? q.get("acno") : "";
        String mobile = q.get("sender_mobile").trim();
        String error = null;
        if (q.get("sender_fname").trim().isEmpty() || q.get("sender_dob").trim().isEmpty() || mobile.isEmpty()) {
            error = "First name, date of birth and mobile number are required";
        } else if (sarvatra && !ownAccount(s, cust, acno)) {
            error = "Choose one of your accounts to send from";
        } else if (sender(cust, mode, acno) != null) {
            error = "You are already registered as a sender";
        }
        if (error != null) {
            return sarvatra ? obj("status", "false", "message", error, "error_code", "400", "sender_id", "", "RequestID", "")
                    : obj("status", "false", "message", error, "error_code", "400", "sender_id", "", "otpRefNo", "");
        }
        List<Map<String, Object>> senders = list(cust, "senders");
        senders.removeIf(x -> !isTrue(x, "verified") && str(x, "mode").equals(mode) && str(x, "acno").equals(acno));
        String id = next(s);
        String ref = next(s);
        senders.add(obj("id", id, "mode", mode, "acno", acno, "ref", ref, "verified", false,
                "firstName", q.get("sender_fname").trim(), "lastName", q.get("sender_lname").trim(),
                "dob", q.get("sender_dob").trim(), "email", q.get("sender_email").trim(), "mobile", mobile,
                "pincode", q.get("sender_pincode").trim(), "date", today()));
        s.newOtp(s.device(q), "sender:" + id, mobile);
        String msg = "OTP sent to " + mobile;
        return sarvatra ? obj("status", "true", "message", msg, "error_code", "0", "sender_id", id, "RequestID", ref)
                : obj("status", "true", "message", msg, "error_code", "0", "sender_id", id, "otpRefNo", ref);
    }

    /** The registration waiting for its OTP: by sender id, else by reference. */
    static Map<String, Object> pendingSender(Map<String, Object> cust, BankServer.Req q) {
        for (Map<String, Object> x : list(cust, "senders")) {
            if (isTrue(x, "verified")) continue;
            if (str(x, "id").equals(q.get("senderid"))
                    || str(x, "ref").equals(q.get("otpRefNo", "requestid"))) {
                return x;
            }
        }
        return null;
    }

    static Object senderVerification(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> x = pendingSender(cust, q);
        if (x == null) return obj("status", "false", "message", "No sender registration is waiting for an OTP");
        if (!s.checkOtp(s.device(q), "sender:" + str(x, "id"), q.get("otp").trim())) {
            return obj("status", "false", "message", "Invalid OTP");
        }
        x.put("verified", true);
        return obj("status", "true", "message", "Sender registration completed");
    }

    static Object senderResend(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> x = pendingSender(cust, q);
        if (x == null) return obj("status", "false", "message", "No sender registration is waiting for an OTP");
        s.newOtp(s.device(q), "sender:" + str(x, "id"), str(x, "mobile"));
        return obj("status", "true", "message", "OTP sent to " + str(x, "mobile"));
    }

    // ---- beneficiaries ----

    static boolean ownAccount(BankServer s, Map<String, Object> cust, String acno) {
        Map<String, Object> a = s.account(acno);
        return a != null && list(cust, "accounts").contains(a);
    }

    static Map<String, Object> addFail(String msg) {
        return obj("status", "false", "message", msg, "sender_id", "", "otpRefNo", "", "receiverID", "");
    }

    static Object addBeneficiary(BankServer s, BankServer.Req q, boolean sarvatra) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        String kind = sarvatra ? SARVATRA : mode(q);
        String name = q.get("receiver_name").trim();
        String acno = q.get("receiver_accountno", "beneficiary_acno").trim();
        String ifsc = q.get("receiver_IFSC_code").trim().toUpperCase();
        String type = q.get("BeneficiaryType").trim();
        if (type.isEmpty()) type = "1";
        String limit = q.get("TransferLimit").trim();
        if (name.isEmpty() || acno.isEmpty()) return addFail("Name and account number are required");
        if (type.equals("2")) {
            // within this bank: no IFSC is typed, the account must be one of the bank's
            if (s.account(acno) == null) return addFail("There is no account " + acno + " in this bank");
            ifsc = ownIfsc(s);
        } else if (branch(s, ifsc) == null) {
            return addFail("Invalid IFSC code");
        }
        if (q.f.containsKey("TransferLimit")) {
            double l;
            try {
                l = Double.parseDouble(limit);
            } catch (NumberFormatException e) {
                l = 0;
            }
            if (l <= 0) return addFail("Enter a valid transfer limit");
        }
        List<Map<String, Object>> all = list(cust, "beneficiaries");
        for (Map<String, Object> b : all) {
            if (isTrue(b, "approved") && str(b, "kind").equals(kind) && str(b, "acno").equals(acno)
                    && (!sarvatra || str(b, "senderAcno").equals(q.get("sender_acno")))) {
                return addFail("This beneficiary is already added");
            }
        }
        final String k = kind;
        all.removeIf(b -> !isTrue(b, "approved") && str(b, "kind").equals(k) && str(b, "acno").equals(acno));
        String id = next(s);
        Map<String, Object> b = obj("id", id, "kind", kind, "name", name, "acno", acno, "ifsc", ifsc,
                "mobile", q.get("receiver_mobile").trim(), "type", type,
                "limit", limit.isEmpty() ? null : Double.parseDouble(limit),
                "address1", q.get("Address1").trim(), "address2", q.get("Address2").trim(),
                "address3", q.get("Address3").trim(), "senderAcno", q.get("sender_acno"),
                "approved", sarvatra, "date", today());
        all.add(b);
        if (sarvatra) return obj("status", "true", "message", "Beneficiary added successfully");
        String ref = next(s);
        b.put("ref", ref);
        s.newOtp(s.device(q), "benef:" + id, mobile(cust));
        Map<String, Object> snd = sender(cust, kind, "");
        return obj("status", "true", "message", "OTP sent to your registered mobile number",
                "sender_id", snd == null ? "" : str(snd, "id"), "otpRefNo", ref, "receiverID", id);
    }

    /** The beneficiary waiting for its OTP: by id, reference or account. */
    static Map<String, Object> pendingBeneficiary(Map<String, Object> cust, BankServer.Req q) {
        for (Map<String, Object> b : list(cust, "beneficiaries")) {
            if (isTrue(b, "approved")) continue;
            String id = str(b, "id");
            String acno = str(b, "acno");
            if (id.equals(q.get("receiverid")) || str(b, "ref").equals(q.get("otpRefNo"))
                    || acno.equals(q.get("beneficiary_acno")) || acno.equals(q.get("Acno"))) {
                return b;
            }
        }
        return null;
    }

    static Object approveReceiver(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> b = pendingBeneficiary(cust, q);
        if (b == null) return obj("status", "false", "message", "No beneficiary is waiting for an OTP");
        if (!s.checkOtp(s.device(q), "benef:" + str(b, "id"), q.get("otp").trim())) {
            return obj("status", "false", "message", "Invalid OTP");
        }
        b.put("approved", true);
        b.remove("ref");
        return obj("status", "true", "message", "Beneficiary added successfully");
    }

    static Object resendBeneficiaryOtp(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> b = pendingBeneficiary(cust, q);
        if (b == null) return obj("status", "false", "message", "No beneficiary is waiting for an OTP");
        s.newOtp(s.device(q), "benef:" + str(b, "id"), mobile(cust));
        return obj("status", "true", "message", "OTP sent to your registered mobile number");
    }

    static Object receiverList(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list(cust, "beneficiaries")) {
            if (!isTrue(b, "approved") || !str(b, "kind").equals(mode(q))) continue;
            List<Map<String, Object>> br = branch(s, str(b, "ifsc"));
            String bank = br == null ? "" : str(br.get(0), "BankName");
            // one entry for every list: imps reads receiver_*, neft and maximus Receiver_*
            out.add(obj("receiver_id", str(b, "id"), "receiver_name", str(b, "name"), "receiver_accno", str(b, "acno"),
                    "receiver_bank", bank, "receiver_IFSC_code", str(b, "ifsc"), "receiver_mobile", str(b, "mobile"),
                    "Receiverid", str(b, "id"), "BeneficiaryID", Integer.valueOf(str(b, "id")),
                    "Receiver_name", str(b, "name"), "Receiver_accountno", str(b, "acno"),
                    "Receiver_ifsccode", str(b, "ifsc"), "BeneficiaryType", str(b, "type"), "Bank", bank,
                    "BenfiBank", bank, "TransferLimit", b.get("limit") == null ? "" : Home.money((Double) b.get("limit"))));
        }
        return obj("status", "true", "receiver_list", out);
    }

    static Object newGetBeneficiary(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> b : list(cust, "beneficiaries")) {
            if (!str(b, "kind").equals(SARVATRA) || !str(b, "senderAcno").equals(q.get("RemAcNo"))) continue;
            out.add(obj("ReceiverID", str(b, "id"), "RecName", str(b, "name"), "RecAcNo", str(b, "acno"),
                    "RecMobileNo", str(b, "mobile"), "RecIFSCCode", str(b, "ifsc")));
        }
        return obj("status", "true", "receiver_list", out);
    }

    /** An approved beneficiary of the customer with one of these ids (not sarvatra's unless asked). */
    static Map<String, Object> beneficiary(Map<String, Object> cust, boolean sarvatra, String... ids) {
        for (Map<String, Object> b : list(cust, "beneficiaries")) {
            if (!isTrue(b, "approved") || str(b, "kind").equals(SARVATRA) != sarvatra) continue;
            for (String id : ids) {
                if (!id.isEmpty() && str(b, "id").equals(id)) return b;
            }
        }
        return null;
    }

    static Object deleteReceiver(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> b = beneficiary(cust, false, q.get("receiver_id"), q.get("benefID"));
        if (b == null) return obj("status", "false", "message", "Beneficiary not found", "otpRefNo", "0");
        // Maximus removes a beneficiary at once; the other screens confirm it with an OTP
        if ("5".equals(str(map(cust, "flags"), "IMPS_key")) && mode(q).equals("IMPS")) {
            list(cust, "beneficiaries").remove(b);
            return obj("status", "true", "message", "Beneficiary deleted", "otpRefNo", "0");
        }
        String ref = next(s);
        b.put("deleteRef", ref);
        s.newOtp(s.device(q), "delete:" + str(b, "id"), mobile(cust));
        return obj("status", "true", "message", "OTP sent to your registered mobile number", "otpRefNo", ref);
    }

    /** Verifies the delete OTP; a post without an otp (the screens' resend) sends a new one. */
    static Object confirmDelete(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> b = null;
        for (Map<String, Object> x : list(cust, "beneficiaries")) {
            String ref = str(x, "deleteRef");
            if (!ref.isEmpty() && (ref.equals(q.get("otpRefNo")) || ref.equals(q.get("receiver_id"))
                    || str(x, "id").equals(q.get("receiver_id")))) {
                b = x;
            }
        }
        if (b == null) return obj("status", "false", "message", "No delete is waiting for an OTP");
        if (!q.f.containsKey("otp")) {
            s.newOtp(s.device(q), "delete:" + str(b, "id"), mobile(cust));
            return obj("status", "true", "message", "OTP sent to your registered mobile number");
        }
        if (!s.checkOtp(s.device(q), "delete:" + str(b, "id"), q.get("otp").trim())) {
            return obj("status", "false", "message", "Invalid OTP");
        }
        list(cust, "beneficiaries").remove(b);
        return obj("status", "true", "message", "Beneficiary deleted");
    }

    static Object newDeleteReceiver(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> b = beneficiary(cust, true, q.get("receiver_id"));
        if (b == null) return obj("status", "false", "message", "Beneficiary not found");
        list(cust, "beneficiaries").remove(b);
        return obj("status", "true", "message", "Beneficiary deleted");
    }

    // ---- transfers ----

    static Object getMpin(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        s.sendSms(mobile(cust), "Your mPIN for mobile banking is " + str(d, "pin"));
        return obj("status", "true", "message", "mPIN sent to your registered mobile number");
    }

    /** Why this transfer cannot go, as {error_code, message}, or null when it can. */
    static String[] refusal(BankServer s, Map<String, Object> cust, String from, double amount, Map<String, Object> b) {
        if (!ownAccount(s, cust, from)) return new String[]{"97", "Choose one of your accounts to send from"};
        if (!(amount > 0)) return new String[]{"400", "Enter a valid amount"};
        Object limit = b.get("limit");
        if (limit instanceof Double && amount > (Double) limit) {
            return new String[]{"99", "The amount is above this beneficiary's transfer limit of " + Home.money((Double) limit)};
        }
        if (amount > Home.balance(s.account(from))) return new String[]{"51", "Insufficient balance"};
        return null;
    }

    static double amount(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The rail named by TransferType (1 NEFT, 2 RTGS, 3 IMPS, 4 within the bank), else the mode. */
    static String rail(BankServer.Req q, boolean sarvatra) {
        switch (q.get("TransferType")) {
            case "1": return "NEFT";
            case "2": return "RTGS";
            case "3": return "IMPS";
            case "4": return "Transfer";
            default: return sarvatra ? "IMPS" : mode(q);
        }
    }

    static Object paymentRequest(BankServer s, BankServer.Req q, boolean sarvatra) {
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> b = sarvatra ? beneficiary(cust, true, q.get("receiver_id"))
                : beneficiary(cust, false, q.get("receiver_id"), q.get("benefID"));
        String from = q.get(sarvatra ? "SenderAcNo" : "sender_acno");
        double amt = amount(q.get("txn_amt"));
        String[] no = b == null ? new String[]{"400", "Beneficiary not found"}
                : q.f.containsKey("mpin") && !q.get("mpin").equals(str(d, "pin")) ? new String[]{"400", "Invalid mPIN"}
                : refusal(s, cust, from, amt, b);
        if (no != null) {
            return obj("status", "false", "error_code", no[0], "message", no[1], "otpRefNo", "0", "data", obj());
        }
        String ref = next(s);
        String txnid = String.valueOf(600000000000L + Long.parseLong(next(s)));
        list(cust, "payments").add(obj("ref", ref, "txnid", txnid, "kind", sarvatra ? SARVATRA : mode(q),
                "rail", rail(q, sarvatra), "from", from, "benef", str(b, "id"), "to", str(b, "acno"),
                "ifsc", str(b, "ifsc"), "name", str(b, "name"), "amount", amt, "remark", q.get("Remark"),
                "status", "pending", "date", Home.now()));
        s.newOtp(d, "pay:" + ref, mobile(cust));
        String msg = "OTP sent to your registered mobile number";
        if (sarvatra) {
            return obj("status", "true", "error_code", "0", "message", msg, "SenderMobileNo", mobile(cust),
                    "data", obj("RequestID", ref, "txnid", txnid, "amount", Home.money(amt)));
        }
        return obj("status", "true", "error_code", "0", "message", msg, "otpRefNo", ref,
                "data", obj("transactionid", txnid, "amount", Home.money(amt), "charge", "0.00", "otpRefNo", ref,
                        "time", Home.now()));
    }

    /** The transfer waiting for its OTP: by reference or transaction id. */
    static Map<String, Object> pendingPayment(Map<String, Object> cust, BankServer.Req q) {
        for (Map<String, Object> p : list(cust, "payments")) {
            if (!str(p, "status").equals("pending")) continue;
            if (str(p, "ref").equals(q.get("otpRefNo", "RequestID")) || str(p, "txnid").equals(q.get("txn_id"))) return p;
        }
        return null;
    }

    static Object paymentVerification(BankServer s, BankServer.Req q, boolean sarvatra) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> p = pendingPayment(cust, q);
        if (p == null) return obj("status", "false", "error_code", "400", "message", "No transfer is waiting for an OTP");
        if (!s.checkOtp(s.device(q), "pay:" + str(p, "ref"), q.get("otp").trim())) {
            return obj("status", "false", "error_code", "400", "message", "Invalid OTP");
        }
        double amt = (Double) p.get("amount");
        Map<String, Object> b = beneficiary(cust, sarvatra, str(p, "benef"));
        String[] no = b == null ? new String[]{"400", "Beneficiary not found"} : refusal(s, cust, str(p, "from"), amt, b);
        if (no != null) {
            p.put("status", "refused");
            return obj("status", "false", "error_code", no[0], "message", no[1]);
        }
        String cbs = next(s);
        String date = today();
        list(s.account(str(p, "from")), "transactions").add(obj("crordr", "2", "amount", amt,
                "particulars", str(p, "rail") + " to " + str(p, "name") + " " + str(p, "to"), "date", date, "ref", cbs));
        Map<String, Object> to = s.account(str(p, "to"));
        if (to != null && isOwnIfsc(s, str(p, "ifsc"))) {
            list(to, "transactions").add(obj("crordr", "1", "amount", amt,
                    "particulars", str(p, "rail") + " from " + str(cust, "name"), "date", date, "ref", cbs));
        }
        p.put("status", "done");
        p.put("cbs", cbs);
        String text = "Transfer of " + Home.money(amt) + " to " + str(p, "name") + " done, reference " + cbs;
        // the NEFT OTP screen (it sends beneficiaryType) reads message as an object with CBS_TransID
        Object message = q.f.containsKey("beneficiaryType") ? obj("CBS_TransID", cbs, "Message", text) : text;
        return obj("status", "true", "error_code", "0", "message", message, "CBS_TransID", cbs,
                "txnid", str(p, "txnid"));
    }

    static Object paymentResend(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> p = pendingPayment(cust, q);
        if (p == null) return obj("status", "false", "error_code", "400", "message", "No transfer is waiting for an OTP");
        s.newOtp(s.device(q), "pay:" + str(p, "ref"), mobile(cust));
        return obj("status", "true", "error_code", "0", "message", "OTP sent to your registered mobile number");
    }

    // ---- MMIDs ----

    static boolean activeMmid(Map<String, Object> a) {
        return !str(a, "mmid").isEmpty() && !str(a, "mmidStatus").equals("Cancelled");
    }

    static Object mmidList(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : list(cust, "accounts")) {
            if (!activeMmid(a)) continue;
            Map<String, Object> snd = sender(cust, "IMPS", str(a, "acno"));
            out.add(obj("status", "Active", "RemAcNo", str(a, "acno"), "TransDate", str(a, "mmidDate"),
                    "MMID", str(a, "mmid"), "RemName", str(cust, "name"), "SenderID", snd == null ? "" : str(snd, "id"),
                    "RemIFSCCode", ownIfsc(s), "RemMobileNo", mobile(cust)));
        }
        return obj("status", "true", "result", out);
    }

    static Map<String, Object> mmidAccount(Map<String, Object> cust, String mmid) {
        for (Map<String, Object> a : list(cust, "accounts")) {
            if (activeMmid(a) && str(a, "mmid").equals(mmid)) return a;
        }
        return null;
    }

    /** Sends the OTP for cancelling an MMID: a new request, or (resend) again for the open one. */
    static Object mmidOtp(BankServer s, BankServer.Req q, boolean resend) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> a = mmidAccount(cust, q.get("mmid"));
        if (a == null || resend && str(a, "mmidRef").isEmpty()) {
            return obj("status", "false", "message", "No active MMID " + q.get("mmid"));
        }
        if (!resend) a.put("mmidRef", next(s));
        s.newOtp(s.device(q), "mmid:" + str(a, "mmid"), mobile(cust));
        return obj("status", "true", "message", "OTP sent to your registered mobile number",
                "result", obj("RequestID", str(a, "mmidRef")));
    }

    static Object mmidCancel(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return unauth();
        Map<String, Object> a = mmidAccount(cust, q.get("mmid"));
        if (a == null || str(a, "mmidRef").isEmpty() || !str(a, "mmidRef").equals(q.get("request_id"))) {
            return obj("status", "false", "message", "No cancellation of MMID " + q.get("mmid") + " is waiting for an OTP");
        }
        if (!s.checkOtp(s.device(q), "mmid:" + str(a, "mmid"), q.get("otp").trim())) {
            return obj("status", "false", "message", "Invalid OTP", "result", obj("error_code", "400"));
        }
        a.put("mmidStatus", "Cancelled");
        a.put("mmidCancelled", today());
        a.remove("mmidRef");
        return obj("status", "true", "message", "MMID " + str(a, "mmid") + " cancelled", "result", obj("error_code", "0"));
    }
}
