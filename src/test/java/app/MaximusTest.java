/*
 * Drives the app's IMPS screens for customer C5 through the host and bank inherited from AppTest,
 * then checks what the bank stored. Each test signs in and taps the IMPS button, which must land
 * on MaximusActivity. The tests then add beneficiaries, transfer funds and delete a beneficiary,
 * reading each OTP from the last SMS the bank sent. The helpers read the customer's lists and an
 * account's transactions straight from the bank state, so the assertions check persisted records
 * as well as the screen.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Maximus (IMPS_key 5): beneficiaries with OTP, transfers with OTP, deletes. */
public class MaximusTest extends AppTest {
    /**
     * Every test starts here. The activity check stops a test at once if the IMPS button leads to
     * another screen.
     */
    private void signInC5() {
        signIn("100200300400901", "05/12/1975", "9090909090");
        host.tap("button_imdt");
        assertEquals("MaximusActivity", activity());
    }

    /**
     * Returns the newest toast, or an empty string when none has shown, so an equality check fails
     * with a readable message instead of an index error.
     */
    private String toast() {
        return host.toasts.isEmpty() ? "" : host.toasts.get(host.toasts.size() - 1);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String name) {
        // Reads the named list from C5's record in the bank state. The unchecked cast expects a
        // list of maps.
        return (List<Map<String, Object>>) bank.find("customers", "id", "C5").get(name);
    }

    /**
     * Searches by account number and returns null when there is no match, which the delete test
     * relies on.
     */
    private Map<String, Object> beneficiary(String acno) {
        for (Map<String, Object> b : list("beneficiaries")) {
            if (acno.equals(b.get("acno"))) return b;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> transactions(String acno) {
        // Falls back to a new empty list when the account has no transactions key, so size and
        // isEmpty checks work before any transfer.
        return (List<Map<String, Object>>) bank.account(acno).getOrDefault("transactions", new java.util.ArrayList<>());
    }

    private void openAddForm(String type) {
        host.tapText("Add beneficiary");
        host.tap("btn_imps_uifsc");
        assertEquals("MaximusAddBeneficiaryByIFSCActivity", activity());
        host.tap(type);
    }

    @Test
    public void addsInterAndIntraBeneficiariesWithOtp() {
        signInC5();
        openAddForm("radioInterBenef");
        // The IFSC is typed in lower case, and the later check expects it stored upper-cased as
        // HCBK0000201.
        host.type("txtrcvrifsc", "hcbk0000201").type("txtrcvrname", "Lakshmi Iyer").type("txtrcvracno", "99887766554433")
                .type("txtlimit", "40000").type("txtaddr1", "12 Hill Road").tap("btn_ifsubmit");
        // The OTP is whatever the bank texted last, which here is the code for this add.
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        assertEquals("MaximusActivity", activity());
        openAddForm("radioIntraBenef");
        host.type("txtrcvrname", "Suresh Pillai").type("txtrcvracno", "100200300400701").type("txtcnfmrcvracno", "100200300400701")
                .type("txtlimit", "8000").tap("btn_ifsubmit");
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        assertEquals("MaximusActivity", activity());
        Map<String, Object> inter = beneficiary("99887766554433");
        assertEquals(true, inter.get("approved"));
        assertEquals("HCBK0000201", inter.get("ifsc"));
        assertEquals("12 Hill Road", inter.get("address1"));
        assertEquals(true, beneficiary("100200300400701").get("approved"));
        assertEquals("2", beneficiary("100200300400701").get("type"));
        assertTrue(screen().contains("\"Lakshmi Iyer\""));
    }

    @Test
    public void transfersByImpsAndWithinTheBankWithOtp() {
        signInC5();
        assertTrue(screen().contains("bank_name TextView \"Coastal State Bank\""));
        // Opens the first listed beneficiary. The pause lets the transfer screen accept the next
        // tap.
        host.row("listvwBeneficry2", 0);
        NeftTest.pause(host);
        host.type("txtbAmount", "3000").tap("btn_itrnsubmit");
        assertEquals("MaximusOTPVerificationFundTransfer", activity());
        // The transaction ID shown on the OTP screen must equal the txnid of the first payment the
        // bank recorded, which ties the screen to the stored state before the OTP is entered.
        assertTrue(screen(), screen().contains("txtmsg AppCompatTextView \"Your IMPS transaction ID is "
                + list("payments").get(0).get("txnid") + "\""));
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
        assertEquals("MaximusFundTransferActivity", activity());
        Map<String, Object> debit = transactions("100200300400901").get(0);
        assertEquals(3000.0, debit.get("amount"));
        assertTrue(String.valueOf(debit.get("particulars")).startsWith("IMPS to Ravi Menon"));

        // Returns from the transfer screen and switches the list to intra-bank beneficiaries
        // before picking row 0.
        host.back().tap("radioIntraBenef").row("listvwBeneficry2", 0);
        NeftTest.pause(host);
        host.type("txtbAmount", "1200").tap("btn_itrnsubmit");
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
        assertEquals("Fund successfully transferred", toast());
        List<Map<String, Object>> c1 = transactions("100200300400501");
        assertEquals(1200.0, c1.get(c1.size() - 1).get("amount"));
        assertEquals("1", c1.get(c1.size() - 1).get("crordr"));
        // The payer's account now holds two entries: the earlier IMPS debit and this transfer.
        assertEquals(2, transactions("100200300400901").size());
    }

    @Test
    public void deletesABeneficiary() {
        signInC5();
        host.row("listvwBeneficry2", 0);
        host.tap("btn_recdelete");
        assertEquals("Successfully deleted", toast());
        assertEquals("MaximusActivity", activity());
        // After deletion no beneficiary carries that account number, and exactly one is left.
        assertEquals(null, beneficiary("3344556677"));
        assertEquals(1, list("beneficiaries").size());
    }

    @Test
    public void transferNeedsAPurposeKeepsToTheLimitAndRefusesAWrongOtp() {
        signInC5();
        host.row("listvwBeneficry2", 0);
        host.pick("spinPurpose", "Others");
        NeftTest.pause(host);
        host.type("txtbAmount", "3000").tap("btn_itrnsubmit");
        assertEquals("Please enter purpose", toast());
        // With a purpose typed, 25000 passes the purpose check but exceeds the 20000.00 limit, so
        // the limit message shows.
        host.type("txtpurpose", "Rent").type("txtbAmount", "25000").tap("btn_itrnsubmit");
        assertTrue(toast(), toast().contains("transfer limit of 20000.00"));
        host.type("txtbAmount", "5000").tap("btn_itrnsubmit");
        String otp = lastSms();
        // Picks an OTP that is sure to differ from the real one: 111111 if the SMS held 000000,
        // otherwise 000000.
        host.type("txtpaymntOTP", otp.equals("000000") ? "111111" : "000000").tap("btn_paymntotpSubmit");
        assertEquals("Invalid OTP", toast());
        // A refused OTP leaves the payer's account with no transactions.
        assertTrue(transactions("100200300400901").isEmpty());
    }
}
