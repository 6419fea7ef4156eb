/*
 * Drives fund transfers by IMPS through two sets of screens, picked by customer: C1 gets the older
 * screens and C2 the newer ones. The test first writes senders, beneficiaries and extra accounts
 * straight into the customer maps inside bank.state, then taps through the screens. It then checks
 * the screens, the toasts, the texts sent, the bank log and the balances. A before-hook empties
 * every customer's senders and beneficiaries, so each test builds only the parties it needs. OTPs
 * are read from the last text the bank sent. The resend clock of an OTP screen is wound back by
 * reflection so that resending is allowed without waiting a minute.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talreria.mybank.bankpassbook.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Fund transfers by IMPS: the imps screens (IMPS_key "1", customer C1) and the IMPS-new
 * (sarvatra) screens (IMPS_key "2", customer C2), from the home screen's IMPS button.
 */
public class ImpsTest extends AppTest {
    /**
     * The savings account of customer C1, used for the default sign-in and as the C1 sending
     * account.
     */
    static final String C1_SB = "100200300400501";
    /**
     * The C2 savings account. It also serves as C2's user id for signing in and as the sarvatra
     * sender account.
     */
    static final String C2_SB = "100200300400601";

    void signInC2() {
        signIn(C2_SB, "02/03/1990", "9123456780");
    }

    /** Home's IMPS button, then the debit account chooser's Continue. */
    void openImps() {
        host.tap("button_imdt").tap("btPayAmount");
    }

    String text(int id) {
        // Resolving the resource here keeps the assertions in step with the app's own strings.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    String toast() {
        // An empty string when there are no toasts, so an equality check fails on its message
        // instead of on an index error.
        return host.toasts.isEmpty() ? "" : host.toasts.get(host.toasts.size() - 1);
    }

    // ---- the bank stand-in's state ----

    @SuppressWarnings("unchecked")
    Map<String, Object> customer(String id) {
        // A linear search of bank.state's customers by their "id" entry. An unknown id throws, so
        // a mistyped customer fails fast.
        for (Object c : (List<Object>) bank.state.get("customers")) {
            if (id.equals(((Map<String, Object>) c).get("id"))) return (Map<String, Object>) c;
        }
        throw new IllegalArgumentException(id);
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> m, String k) {
        // A missing key gets a new empty list stored in the map. What a caller adds then goes
        // straight into the bank state.
        return (List<Map<String, Object>>) m.computeIfAbsent(k, x -> new ArrayList<>());
    }

    /**
     * Takes alternating keys and values. For example, obj("id", "900", "verified", true) gives
     * {id=900, verified=true} in that order. An odd count fails on the missing last value, and a
     * key that is not a String fails the cast.
     */
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    Map<String, Object> account(String acno) {
        // Searches C1's accounts before C2's and returns the map itself, so changes made by
        // callers go into the bank state.
        for (String c : new String[]{"C1", "C2"}) {
            for (Map<String, Object> a : list(customer(c), "accounts")) {
                if (acno.equals(a.get("acno"))) return a;
            }
        }
        throw new IllegalArgumentException(acno);
    }

    /** These tests start from customers with no senders and no beneficiaries yet (the seed holds some for NEFT). */
    @Before
    public void noTransferPartiesYet() {
        for (String c : new String[]{"C1", "C2"}) {
            // These lists are cleared in place, so the same list objects stay shared with the bank
            // state.
            list(customer(c), "senders").clear();
            list(customer(c), "beneficiaries").clear();
        }
    }

    /** A sender already registered and verified for IMPS (sarvatra: for the account). */
    void registeredSender(String cust, String acno) {
        // For the older screens the sender is stored with an empty acno. The newer screens tie the
        // sender to an account number.
        list(customer(cust), "senders").add(obj("id", "900", "mode", "IMPS", "acno", acno, "verified", true));
    }

    /** An approved beneficiary: kind IMPS (imps) or SARVATRA (sarvatra, kept per sender account). */
    void beneficiary(String cust, String id, String kind, String name, String acno, String ifsc, String senderAcno) {
        // Mobile and type are fixed. "approved" is true, so the beneficiary is usable without an
        // OTP step.
        list(customer(cust), "beneficiaries").add(obj("id", id, "kind", kind, "name", name, "acno", acno,
                "ifsc", ifsc, "mobile", "9000000000", "type", "1", "senderAcno", senderAcno, "approved", true));
    }

    /** A minute passes on the OTP screen: its resend clock started a minute earlier. */
    static void minutePasses(stub.Host host) throws Exception {
        // getDeclaredField looks only at the top activity's own class. This must be called while
        // an OTP screen that declares timeStart is on top.
        Field f = host.top().getClass().getDeclaredField("timeStart");
        f.setAccessible(true);
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Parses the stored start, takes 61 seconds off and writes it back in the same pattern.
        // For example, 12:00:30 becomes 11:59:29 on the same day, which is strictly more than a
        // minute ago.
        f.set(host.top(), fmt.format(fmt.parse((String) f.get(host.top())).getTime() - 61_000));
    }

    void fillSenderForm(String first, String last, String dob, String mobile) {
        // Email and pincode are fixed. Only the fields the tests vary are parameters, and the form
        // is submitted in the same chain.
        host.type("txtFname", first).type("txtLname", last).type("txtDOB", dob).type("txtEmail", "me@example.com")
                .type("txtpincode", "695001").type("txtMobileNo", mobile).tap("btn_srsubmit");
    }

    void fillBeneficiaryForm(String name, String acno, String ifsc) {
        // The mobile is fixed to the same number the seeded beneficiaries use. Only the name,
        // account and IFSC vary.
        host.type("txtrcvrname", name).type("txtrcvracno", acno).type("txtrcvrifsc", ifsc)
                .type("txtrcvrmobno", "9000000000").tap("btn_ifsubmit");
    }

    // ---- imps (C1) ----

    @Test
    public void impsSenderRegistersWithOtp() throws Exception {
        signIn();
        openImps();
        assertEquals("IMPSSndrRegtnActivity", activity());
        fillSenderForm("Anil", "Kumar", "15/08/1985", "9876543210");
        assertEquals("IMPSOTPVerifcnSndrRegActivity", activity());
        // The first OTP is kept so the one sent on resend can be shown to differ.
        String first = lastSms();

        host.type("txtOTP", "000000").tap("btn_otpSubmit");
        assertEquals("IMPSOTPVerifcnSndrRegActivity", activity());
        assertEquals("OTP verification failed", toast());

        int texts = bank.sms.size();
        // A resend within the first minute is refused with a toast and must not send a text.
        host.tap("btn_otprsnd");
        assertEquals(text(R.string.please_try_after_one_minute), toast());
        assertEquals(texts, bank.sms.size());
        minutePasses(host);
        host.tap("btn_otprsnd");
        // After the clock is wound back, exactly one new text is sent, and it carries a new OTP.
        assertEquals(texts + 1, bank.sms.size());
        String second = lastSms();
        assertNotEquals(first, second);

        host.type("txtOTP", second).tap("btn_otpSubmit");
        assertEquals("IMPSActivity", activity());
        // Only the right OTP marks the stored sender verified, so the screen moves on to the
        // transfer screen.
        assertEquals(Boolean.TRUE, list(customer("C1"), "senders").get(0).get("verified"));
    }

    @Test
    public void impsAddsBeneficiaryByIfscWithOtp() {
        // A verified sender makes openImps skip registration and land on the beneficiary list.
        registeredSender("C1", "");
        signIn();
        openImps();
        assertEquals("IMPSActivity", activity());
        fillBeneficiaryForm("Ravi Menon", "3344556677", "CSBK0000101");
        assertEquals("IMPSOTPVerifcnAddBenefActivity", activity());
        // The beneficiary is stored at once but stays unapproved until its OTP is entered.
        assertEquals(Boolean.FALSE, list(customer("C1"), "beneficiaries").get(0).get("approved"));
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        assertEquals("IMPSActivity", activity());
        assertTrue(screen().contains("listvwBeneficry ListView (1 items)"));
        assertTrue(screen().contains("\"Ravi Menon\""));
        assertEquals(Boolean.TRUE, list(customer("C1"), "beneficiaries").get(0).get("approved"));
    }

    @Test
    public void impsListsBeneficiaries() {
        registeredSender("C1", "");
        beneficiary("C1", "901", "IMPS", "Meera Nair", C2_SB, "MYBK0000001", "");
        beneficiary("C1", "902", "IMPS", "Ravi Menon", "3344556677", "CSBK0000101", "");
        signIn();
        openImps();
        String s = screen();
        assertTrue(s, s.contains("listvwBeneficry ListView (2 items)"));
        assertTrue(s.contains("\"Meera Nair\"") && s.contains("\"" + C2_SB + "\""));
        assertTrue(s.contains("\"Ravi Menon\"") && s.contains("\"3344556677\""));
        // The list shows the bank name for the IFSC as well as the IFSC itself.
        assertTrue(s, s.contains("\"Coastal State Bank\"") && s.contains("ifsc TextView \"CSBK0000101\""));
    }

    @Test
    public void impsTransfersWithMpinAndOtp() {
        registeredSender("C1", "");
        beneficiary("C1", "901", "IMPS", "Meera Nair", C2_SB, "MYBK0000001", "");
        signIn();
        double before = balance(C1_SB);
        openImps();
        // Choosing a beneficiary first asks for the MPIN, then opens the amount screen.
        host.row("listvwBeneficry", 0);
        assertEquals("IMPSFundTransferMPINActivity", activity());
        host.type("txtMPIN", PIN).tap("btn_Submit");
        assertEquals("IMPSFundTrnsfrActivity", activity());
        host.type("txtbAmount", "1500").tap("btn_itrnsubmit");
        assertEquals("IMPSOTPVerfcnFndTrnsfrActivity", activity());
        // Submitting the amount only sends an OTP. No money moves before it is confirmed.
        assertEquals(before, balance(C1_SB), 0.001);
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
        assertEquals("IMPSActivity", activity());
        assertEquals(text(R.string.fund_successfully_transfered), toast());
        assertEquals(before - 1500, balance(C1_SB), 0.001);
        // C2's savings balance starts at 8000, so receiving 1500 gives 9500.
        assertEquals(8000 + 1500, balance(C2_SB), 0.001);
        assertEquals("done", list(customer("C1"), "payments").get(0).get("status"));
    }

    @Test
    public void impsDeletesBeneficiaryWithOtpAndTextsForgottenMpin() {
        registeredSender("C1", "");
        beneficiary("C1", "901", "IMPS", "Meera Nair", C2_SB, "MYBK0000001", "");
        signIn();
        openImps();
        host.row("listvwBeneficry", 0);
        host.tap("btn_forgotMPIN");
        // Forgot-MPIN texts the MPIN itself, so the text ends with the PIN after a space.
        assertTrue(bank.sms.get(bank.sms.size() - 1).endsWith(" " + PIN));
        host.type("txtMPIN", PIN).tap("btn_Submit");
        host.tap("btn_recdelete");
        assertEquals("IMPSOTPVerfcnDeleteBenefActivity", activity());
        // Tapping delete only starts OTP verification, and the beneficiary stays stored until
        // then.
        assertEquals(1, list(customer("C1"), "beneficiaries").size());
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
        assertEquals("IMPSActivity", activity());
        assertEquals(text(R.string.sorry_no_beneficiaries), toast());
        assertTrue(list(customer("C1"), "beneficiaries").isEmpty());
    }

    @Test
    public void impsTransferOverTheBalanceIsRefused() {
        registeredSender("C1", "");
        beneficiary("C1", "901", "IMPS", "Meera Nair", C2_SB, "MYBK0000001", "");
        signIn();
        double before = balance(C1_SB);
        openImps();
        host.row("listvwBeneficry", 0);
        host.type("txtMPIN", PIN).tap("btn_Submit");
        // Truncating and adding one always gives a whole amount above the balance. For example,
        // 58601.50 becomes 58602.
        host.type("txtbAmount", String.valueOf((long) before + 1)).tap("btn_itrnsubmit");
        assertEquals("IMPSFundTrnsfrActivity", activity());
        assertEquals("Insufficient balance", toast());
        assertTrue(list(customer("C1"), "payments").isEmpty());
        assertEquals(before, balance(C1_SB), 0.001);
    }

    // ---- IMPS-new, sarvatra (C2) ----

    @Test
    public void sarvatraSenderRegistersWithOtp() throws Exception {
        signInC2();
        openImps();
        assertEquals("IMPSNEWSndrRegtnActivity", activity());
        // (?s) lets .* cross the dump's line breaks. The second spinner must show a line ending in
        // C2's savings account number, whatever its view class.
        assertTrue(screen(), screen().matches("(?s).*spinRcAccnt2 \\w+ \"[^\"]*" + C2_SB + "\".*"));
        fillSenderForm("Meera", "Nair", "02/03/1990", "9123456780");
        assertEquals("IMPSNEWOTPVerifcnSndrRegActivity", activity());
        String first = lastSms();

        host.type("txtOTP", "000000").tap("btn_otpSubmit");
        assertEquals("IMPSNEWOTPVerifcnSndrRegActivity", activity());
        // The newer screens report a wrong OTP in a dialog on screen, not in a toast, and closeBtn
        // dismisses it before the next tap.
        assertTrue(screen(), screen().contains("Invalid OTP"));
        host.tap("closeBtn");

        host.tap("btn_otprsnd");
        assertEquals(text(R.string.please_try_after_one_minute), toast());
        minutePasses(host);
        host.tap("btn_otprsnd");
        String second = lastSms();
        assertNotEquals(first, second);

        host.type("txtOTP", second).tap("btn_otpSubmit");
        assertEquals("IMPSNEWActivity", activity());
        Map<String, Object> snd = list(customer("C2"), "senders").get(0);
        assertEquals(Boolean.TRUE, snd.get("verified"));
        // Registration on these screens ties the sender to the chosen account.
        assertEquals(C2_SB, snd.get("acno"));
    }

    @Test
    public void sarvatraAddsAndListsBeneficiary() {
        registeredSender("C2", C2_SB);
        beneficiary("C2", "901", "SARVATRA", "Ravi Menon", "3344556677", "CSBK0000101", C2_SB);
        signInC2();
        openImps();
        assertEquals("IMPSNEWActivity", activity());
        assertTrue(screen().contains("listvwBeneficry ListView (1 items)"));
        // Adding a beneficiary here needs no OTP, and the screen returns straight to a list that
        // is one longer.
        fillBeneficiaryForm("Anil Kumar", C1_SB, "MYBK0000001");
        assertEquals("IMPSNEWActivity", activity());
        String s = screen();
        assertTrue(s, s.contains("listvwBeneficry ListView (2 items)"));
        assertTrue(s.contains("\"Ravi Menon\"") && s.contains("\"Anil Kumar\"") && s.contains("\"" + C1_SB + "\""));
        assertTrue(s.contains("\"CSBK0000101\"") && s.contains("\"MYBK0000001\""));
        Map<String, Object> b = list(customer("C2"), "beneficiaries").get(1);
        assertEquals("MYBK0000001", b.get("ifsc"));
        // The new beneficiary is kept under the sender's account, in the same way as the seeded
        // one.
        assertEquals(C2_SB, b.get("senderAcno"));
    }

    @Test
    public void sarvatraChecksPayeeNameAndTransfersWithOtp() throws Exception {
        registeredSender("C2", C2_SB);
        beneficiary("C2", "901", "SARVATRA", "Anil", C1_SB, "MYBK0000001", C2_SB);
        // A copy of C2's savings account becomes a current account with a new number and balance
        // 8000. Its transactions list is replaced so the two accounts do not share one list.
        Map<String, Object> current = new LinkedHashMap<>(account(C2_SB));
        current.put("acno", "100200300400602");
        current.put("ProductShortName", "CA");
        current.put("transactions", new ArrayList<>());
        list(customer("C2"), "accounts").add(current);
        signInC2();
        double payee = balance(C1_SB);
        openImps();
        host.row("listvwBeneficry", 0);
        assertEquals("IMPSNEWFundTrnsfrActivity", activity());
        host.pick("spinRemitrAccnt", "CA - 100200300400602");
        // Asking for the verified name shows the name the bank holds for the payee account, which
        // is longer than the name stored with the beneficiary.
        host.tap("verifiedNameHint");
        assertTrue(screen().contains("verifiedName AppCompatTextView \"Anil Kumar\""));
        host.type("txtbAmount", "1500").tap("btn_itrnsubmit");
        assertEquals("IMPSNEWOTPVerfcnFndTrnsfrActivity", activity());
        assertTrue(screen().contains("txtmsg AppCompatTextView \"" + text(R.string.fund_transfer_confirm_with_OTP)));
        int texts = bank.sms.size();
        minutePasses(host);
        host.tap("btn_paymntotprsnd");
        assertEquals(texts + 1, bank.sms.size());
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
        assertEquals("IMPSNEWActivity", activity());
        // The CA account was chosen as the remitter, so only it is debited: 8000 minus 1500 gives
        // 6500, and the savings account stays at 8000.
        assertEquals(8000, balance(C2_SB), 0.001);
        assertEquals(8000 - 1500, balance("100200300400602"), 0.001);
        assertEquals(payee + 1500, balance(C1_SB), 0.001);
        assertTrue(screen().contains("listvwBeneficry ListView (1 items)"));
    }

    @Test
    public void sarvatraDeletesBeneficiary() {
        registeredSender("C2", C2_SB);
        beneficiary("C2", "901", "SARVATRA", "Anil", C1_SB, "MYBK0000001", C2_SB);
        beneficiary("C2", "902", "SARVATRA", "Ravi Menon", "3344556677", "CSBK0000101", C2_SB);
        signInC2();
        openImps();
        host.row("listvwBeneficry", 0);
        // Deleting here needs no OTP. The first row, id 901, goes, and 902 stays.
        host.tap("btn_recdelete");
        assertEquals("IMPSNEWActivity", activity());
        assertEquals(text(R.string.successfully_deleted), host.toasts.get(host.toasts.size() - 1));
        assertTrue(screen().contains("listvwBeneficry ListView (1 items)"));
        assertEquals(1, list(customer("C2"), "beneficiaries").size());
        assertEquals("902", list(customer("C2"), "beneficiaries").get(0).get("id"));
    }

    @Test
    public void sarvatraAmountOutsideTheLimitsOrOverTheBalanceIsRefused() {
        registeredSender("C2", C2_SB);
        beneficiary("C2", "901", "SARVATRA", "Anil", C1_SB, "MYBK0000001", C2_SB);
        signInC2();
        openImps();
        host.row("listvwBeneficry", 0);
        // 99 is below the minimum of 100, and 100001 is over the maximum. Both are refused on the
        // phone, so no newpaymentRequest appears in the log.
        host.type("txtbAmount", "99").tap("btn_itrnsubmit");
        assertEquals(text(R.string.minimum_amount_should_be_100), toast());
        host.type("txtbAmount", "100001").tap("btn_itrnsubmit");
        assertEquals(text(R.string.imps_maximum_amount), toast());
        assertFalse(String.join("\n", bank.log).contains("newpaymentRequest"));
        // 9000 passes the limits but exceeds the 8000 balance, so it is refused with this screen's
        // own capitalised message and nothing is debited or recorded.
        host.type("txtbAmount", "9000").tap("btn_itrnsubmit");
        assertEquals("IMPSNEWFundTrnsfrActivity", activity());
        assertEquals("Insufficient Balance", toast());
        assertTrue(list(customer("C2"), "payments").isEmpty());
        assertEquals(8000, balance(C2_SB), 0.001);
    }

    @Test
    public void cancelsMmidWithOtp() {
        signInC2();
        host.tap("button_cancel_mid");
        assertEquals("IMPSCancelMMIDActivity", activity());
        // C2 starts with one MMID listed, and cancelling it leaves no rows.
        assertTrue(screen(), screen().contains("(1 rows)"));
        host.tap("btnCancelMmid");
        assertEquals("IMPSCancelMMID_OTPActivity", activity());
        assertTrue(screen().contains("txtmsg AppCompatTextView \"" + text(R.string.imps_cancel_mmid_with_otp)));
        // A wrong OTP shows a dialog and leaves the MMID active. Only the texted OTP cancels it.
        host.type("txtpaymntOTP", "000000").tap("btn_paymntotpSubmit");
        assertTrue(screen().contains("Invalid OTP"));
        host.tap("closeBtn");
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
        assertEquals("IMPSCancelMMIDActivity", activity());
        assertEquals(text(R.string.mmid_cancelled_successfully), toast());
        assertTrue(screen(), screen().contains("(0 rows)"));
        // The cancel is written to the account's mmidStatus in the bank state.
        assertEquals("Cancelled", account(C2_SB).get("mmidStatus"));
    }
}
