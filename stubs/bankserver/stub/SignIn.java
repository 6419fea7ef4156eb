package stub;

import static stub.BankServer.list;
import static stub.BankServer.map;
import static stub.BankServer.obj;
import static stub.BankServer.str;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank stand-in's sign-in paths: device check, registration (customer, non-customer, upgrade),
 * mPIN login with its lock counting, change, reset and forgotten mPIN, deactivating other
 * devices, the profile and the bank's contact list.
 */
final class SignIn {
    /** Wrong mPINs in a row that lock the login. */
    static final int MAX_FAILS = 3;

    private SignIn() {
    }

    static void register(BankServer s) {
        Map<String, BankServer.Route> r = s.routes;
        r.put("/passbook/checkExist/", q -> checkExist(s, q));
        r.put("/passbook/register/", q -> register(s, q, false));
        r.put("/passbook/upgrade/", q -> register(s, q, true));
        r.put("/passbook/public/", q -> publicUser(s, q));
        r.put("/passbook/validate/", q -> validate(s, q));
        r.put("/passbook/changePIN/", q -> changePin(s, q));
        r.put("/passbook/resetPIN/", q -> resetPin(s, q));
        r.put("/passbook/forgotPIN/", q -> forgotPin(s, q));
        r.put("/passbook/deactivatePreviousRegistration/", q -> deactivate(s, q));
        r.put("/accounts/save-profile/", q -> profile(s, q));
        r.put("/Home/getCatogeries/", q -> categories(s));
        r.put("/media/*", q -> Media.image(q.path));
    }

    static Map<String, Object> config(BankServer s) {
        return map(s.state, "config");
    }

    static Object checkExist(BankServer s, BankServer.Req q) {
        Map<String, Object> c = config(s);
        Map<String, Object> out = obj("status", "false", "AndroidVersionCode", str(c, "AndroidVersionCode"),
                "install_type", str(c, "install_type"), "IsScreenshotActive", str(c, "IsScreenshotActive"),
                "IsAcopenActive", str(c, "IsAcopenActive"));
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        if (d == null || cust == null || !Boolean.TRUE.equals(d.get("active"))) return out;
        out.put("status", "true");
        boolean customer = Boolean.TRUE.equals(cust.get("isCustomer"));
        out.put("is_customer", customer);
        if (customer) {
            out.put("updatedTime", str(c, "updatedTime"));
            out.put("vCode", str(c, "AndroidVersionCode"));
            out.put("Key", str(d, "key"));
            out.put("MID", str(cust, "mid"));
            out.put("mobno", str(cust, "mobile"));
            out.put("name", str(cust, "name"));
            out.put("isportal", str(cust, "isportal"));
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> a : list(cust, "accounts")) {
                data.add(obj("acno", str(a, "acno"), "mid", str(cust, "mid"), "seckey", str(d, "key")));
            }
            out.put("data", BankServer.GSON.toJson(data));
            out.put("BankID", str(c, "BankID"));
        }
        return out;
    }

    /** A new device for the customer, with a first mPIN sent by SMS. */
    static Map<String, Object> newDevice(BankServer s, BankServer.Req q, Map<String, Object> cust) {
        String id = q.get("macID", "mac_id", "UUID");
        Map<String, Object> d = s.find("devices", "id", id);
        if (d == null) {
            d = new LinkedHashMap<>();
            d.put("id", id);
            s.list("devices").add(d);
        }
        String pin = BankServer.pin4();
        d.put("customer", str(cust, "id"));
        d.put("pin", pin);
        d.put("pinChanged", false);
        d.put("fails", 0.0);
        d.put("locked", false);
        d.put("active", true);
        d.put("key", BankServer.hex(16));
        d.put("serverKey", q.get("ServerKey"));
        s.sendSms(str(cust, "mobile"), "Your mPIN for mobile banking is " + pin);
        return d;
    }

    static Object register(BankServer s, BankServer.Req q, boolean upgrade) {
        String acno = q.get("accountno");
        String dob = q.get("dob");
        Map<String, Object> cust = null;
        for (Map<String, Object> c : s.list("customers")) {
            for (Map<String, Object> a : list(c, "accounts")) {
                if (str(a, "acno").equals(acno) && str(c, "dob").equals(dob)) cust = c;
            }
        }
        if (cust == null || !upgrade && !q.get("mobileno").endsWith(str(cust, "mobile"))) {
            return obj("status", "false");
        }
        Map<String, Object> d;
        if (upgrade) {
            // the non-customer registered on this device becomes the customer
            d = s.device(q);
            if (d == null) return obj("status", "false");
            d.put("customer", str(cust, "id"));
            d.put("key", BankServer.hex(16));
        } else {
            d = newDevice(s, q, cust);
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> a : list(cust, "accounts")) {
            data.add(obj("AcNo", str(a, "acno"), "MID", str(cust, "mid"), "SecKey", str(d, "key"),
                    "ProductName", str(a, "productName")));
        }
        return obj("status", "true", "Key", str(d, "key"), "MID", str(cust, "mid"), "mobno", str(cust, "mobile"),
                "name", str(cust, "name"), "isportal", str(cust, "isportal"), "email", str(cust, "email"),
                "data", BankServer.GSON.toJson(data));
    }

    static Object publicUser(BankServer s, BankServer.Req q) {
        String mobile = q.get("mobileNo", "mobileno", "mobile");
        if (q.get("firstName", "first_name").isEmpty() || mobile.isEmpty()) {
            return obj("status", "false", "error", "First name and mobile number are required");
        }
        Map<String, Object> cust = new LinkedHashMap<>();
        cust.put("id", "P" + (s.list("customers").size() + 1));
        cust.put("isCustomer", false);
        cust.put("firstName", q.get("firstName", "first_name"));
        cust.put("lastName", q.get("lastName", "last_name"));
        cust.put("name", q.get("firstName", "first_name") + " " + q.get("lastName", "last_name"));
        cust.put("mobile", mobile);
        cust.put("email", q.get("email", "emailId"));
        cust.put("flags", new LinkedHashMap<>(map(s.state, "publicFlags")));
        s.list("customers").add(cust);
        newDevice(s, q, cust);
        return obj("status", "true", "error", "");
    }

    static String decodePin(String b64) {
        try {
            return new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Checks the device's mPIN: counts wrong ones and locks after {@link #MAX_FAILS}. */
    static String pinCheck(Map<String, Object> d, String pin) {
        if (d == null) return "6";
        if (!Boolean.TRUE.equals(d.get("active"))) return "4";
        if (Boolean.TRUE.equals(d.get("locked"))) return "1";
        if (!str(d, "pin").equals(pin)) {
            int fails = (int) Double.parseDouble(str(d, "fails").isEmpty() ? "0" : str(d, "fails")) + 1;
            d.put("fails", (double) fails);
            if (fails >= MAX_FAILS) {
                d.put("locked", true);
                return "1";
            }
            return "0";
        }
        d.put("fails", 0.0);
        return null;
    }

    static Object validate(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        String locked = pinCheck(d, decodePin(q.get("PIN")));
        if (locked != null) return obj("status", "false", "is_locked", locked);
        Map<String, Object> cust = s.find("customers", "id", str(d, "customer"));
        s.list("activity").add(obj("device", str(d, "id"), "what", "Login", "when", Home.now()));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", "true");
        boolean customer = Boolean.TRUE.equals(cust.get("isCustomer"));
        out.put("is_customer", customer);
        Map<String, Object> flags = map(cust, "flags");
        out.put("IsNRIAccOpen", Integer.parseInt(str(flags, "IsNRIAccOpen").isEmpty() ? "0" : str(flags, "IsNRIAccOpen")));
        for (Map.Entry<String, Object> e : flags.entrySet()) {
            if (!e.getKey().equals("IsNRIAccOpen")) out.put(e.getKey(), e.getValue() instanceof Double ? str(flags, e.getKey()) : e.getValue());
        }
        out.put("PAYMENT_GATEWAY", Integer.parseInt(str(flags, "PAYMENT_GATEWAY").isEmpty() ? "0" : str(flags, "PAYMENT_GATEWAY")));
        out.put("IS_DEPOSIT_ACTIVE_IN_SB", Integer.parseInt(str(flags, "IS_DEPOSIT_ACTIVE_IN_SB").isEmpty() ? "0" : str(flags, "IS_DEPOSIT_ACTIVE_IN_SB")));
        out.put("loan_config", map(s.state, "loan_config"));
        out.put("IsPCAActive", str(flags, "IsPCAActive").isEmpty() ? "0" : str(flags, "IsPCAActive"));
        out.put("isportal", str(cust, "isportal"));
        if (customer) {
            out.put("accounts", accounts(cust));
            List<Object> keys = new ArrayList<>();
            for (Map<String, Object> a : list(cust, "accounts")) {
                keys.add(obj("uuid", str(d, "id"), "seckey", str(d, "key"), "mid", str(cust, "mid"),
                        "MobNo", str(cust, "mobile"), "Name", str(cust, "name"), "isportal", str(cust, "isportal"),
                        "AcNo", str(a, "acno"), "ProductName", str(a, "productName")));
            }
            out.put("insertkey_details", keys);
            out.put("isPinchanged", Boolean.TRUE.equals(d.get("pinChanged")));
        } else {
            out.put("first_name", str(cust, "firstName"));
            out.put("last_name", str(cust, "lastName"));
            out.put("isPinChanged", Boolean.TRUE.equals(d.get("pinChanged")));
        }
        return out;
    }

    /** The customer's accounts as the login reply lists them, with their latest transactions. */
    static List<Object> accounts(Map<String, Object> cust) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : list(cust, "accounts")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("acno", str(a, "acno"));
            m.put("MobileNo", str(cust, "countryCode") + str(cust, "mobile"));
            m.put("IsPCA", Boolean.TRUE.equals(a.get("IsPCA")));
            m.put("productName", str(a, "productName"));
            m.put("balAmt", Home.money(Home.balance(a)));
            m.put("ProductShortName", str(a, "ProductShortName"));
            for (String k : new String[]{"IsAllowTransaction", "IsAllowChequeBook", "IsATMActive", "IsThroughMyBank"}) {
                m.put(k, Boolean.TRUE.equals(a.get(k)));
            }
            m.put("AccountDetails", str(a, "AccountDetails"));
            m.put("DueDate", str(a, "DueDate"));
            m.put("AccType", str(a, "AccType"));
            m.put("InstCount", str(a, "InstCount"));
            m.put("AmountOD", str(a, "AmountOD"));
            m.put("IsCertificateAvailable", Boolean.TRUE.equals(a.get("IsCertificateAvailable")) ? 1 : 0);
            List<Object> trs = new ArrayList<>();
            List<Map<String, Object>> all = list(a, "transactions");
            for (int i = Math.max(0, all.size() - 10); i < all.size(); i++) {
                Map<String, Object> t = all.get(i);
                trs.add(obj("crordr", str(t, "crordr"), "trnamount", Home.money(Double.parseDouble(str(t, "amount"))),
                        "particulars", str(t, "particulars"), "trndate", str(t, "date")));
            }
            m.put("transactions", trs);
            out.add(m);
        }
        return out;
    }

    static Object changePin(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        if (d == null || !str(d, "pin").equals(q.get("oldPIN")) || q.get("newPIN").length() < 4) {
            return obj("status", "false");
        }
        d.put("pin", q.get("newPIN"));
        d.put("pinChanged", true);
        return obj("status", "true");
    }

    static Object resetPin(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        if (d == null || q.get("newPIN").length() < 4) return obj("status", "false", "is_locked", "0");
        if (!Boolean.TRUE.equals(d.get("active"))) return obj("status", "false", "is_locked", "4");
        d.put("pin", q.get("newPIN"));
        d.put("pinChanged", true);
        d.put("locked", false);
        d.put("fails", 0.0);
        return obj("status", "true", "is_locked", "0");
    }

    static Object forgotPin(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        Map<String, Object> cust = s.customer(q);
        if (d == null || cust == null || !q.get("mobileNo").endsWith(str(cust, "mobile"))) {
            return obj("status", "false", "is_locked", "0");
        }
        if (Boolean.TRUE.equals(cust.get("isCustomer"))) {
            Map<String, Object> a = s.account(q.get("acPart"));
            if (a == null || !list(cust, "accounts").contains(a) || !sameDate(str(cust, "dob"), q.get("dob"))) {
                return obj("status", "false", "is_locked", Boolean.TRUE.equals(d.get("locked")) ? "1" : "0");
            }
        }
        String pin = BankServer.pin4();
        d.put("pin", pin);
        d.put("pinChanged", false);
        d.put("locked", false);
        d.put("fails", 0.0);
        s.sendSms(str(cust, "mobile"), "Your new mPIN for mobile banking is " + pin);
        return obj("status", "true", "is_locked", "0");
    }

    /** Dates typed as d/M/yyyy or dd/MM/yyyy are the same date. */
    static boolean sameDate(String a, String b) {
        String[] x = a.split("/");
        String[] y = b.split("/");
        if (x.length != 3 || y.length != 3) return false;
        for (int i = 0; i < 3; i++) {
            try {
                if (Integer.parseInt(x[i].trim()) != Integer.parseInt(y[i].trim())) return false;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return true;
    }

    static Object deactivate(BankServer s, BankServer.Req q) {
        Map<String, Object> d = s.device(q);
        if (d == null) return obj("status", "false", "data", "This device is not registered");
        int n = 0;
        for (Map<String, Object> other : s.list("devices")) {
            if (other != d && str(other, "customer").equals(str(d, "customer")) && Boolean.TRUE.equals(other.get("active"))) {
                other.put("active", false);
                n++;
            }
        }
        return obj("status", "true", "data", n + " other registration(s) deactivated");
    }

    static Object profile(BankServer s, BankServer.Req q) {
        Map<String, Object> cust = s.customer(q);
        if (cust == null) return obj("status", "False");
        if (!q.get("firstName").isEmpty()) {
            Map<String, Object> p = map(cust, "profile");
            p.putAll(q.f);
            return obj("status", "True", "message", "Profile saved");
        }
        Map<String, Object> p = map(cust, "profile");
        Map<String, Object> view = obj("firstName", str(p, "firstName").isEmpty() ? str(cust, "firstName") : str(p, "firstName"),
                "lastName", str(p, "lastName").isEmpty() ? str(cust, "lastName") : str(p, "lastName"),
                "DOB", str(p, "DOB") + str(p, "dob"), "profession", str(p, "profession"),
                "monthlyIncome", str(p, "monthlyIncome") + str(p, "monthIncome"),
                "gender", str(p, "gender"), "city", str(p, "city"), "postalCode", str(p, "postalCode") + str(p, "postCode"));
        return obj("status", "True", "custProfile", BankServer.GSON.toJson(view));
    }

    static Object categories(BankServer s) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : s.list("contacts")) out.add(obj("fields", c));
        return out;
    }
}
