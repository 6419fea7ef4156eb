/*
 * Drives the NEFT screens, and the same screens in IMPS mode, through AppTest's host and bank for
 * four seeded customers. Each test signs in with one customer's account number, date of birth and
 * mobile number. It then taps the NEFT or IMPS button and walks one flow: sender registration,
 * adding a beneficiary, IFSC search, a transfer typed directly or reached through an mPIN screen,
 * or a delete. Each OTP step reads the last SMS the bank sent. The assertions read the bank's
 * stored customer and account maps as well as the screen dump. MaximusTest reuses pause.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import stub.Host;

/** NEFT (NEFT_key 0/1/2, and IMPS_key 3/4 in IMPS mode): senders, beneficiaries, IFSC search, transfers, deletes. */
public class NeftTest extends AppTest {
    /**
     * Sign-in triples, in the order signIn(String, String, String) takes them: account number,
     * date of birth, mobile number. Each test picks the customer whose seeded beneficiaries and
     * balances fit its flow.
     */
    static final String[] C1 = {"100200300400501", "15/08/1985", "9876543210"};
    static final String[] C2 = {"100200300400601", "02/03/1990", "9123456780"};
    static final String[] C3 = {"100200300400701", "10/01/1980", "9988776655"};
    static final String[] C4 = {"100200300400801", "22/07/1992", "9012345678"};

    /**
     * The host, waiting for the app's background requests however long they take: on a loaded
     * machine a reply can come later than {@link Host#settle()} waits, or a task can sit between
     * the executors where the pool counts it as neither queued nor active.
     */
    /** A person's pause before the next tap (the transfer screens ignore taps within a second). */
    static void pause(Host host) {
        // Moves the host's clock on 1000 ms. The transfer tests call this before the tap that
        // follows a screen change.
        host.elapse(1000);
    }

    private void signIn(String[] c) {
        // Unpacks a triple positionally, so the array order must stay account number, date of
        // birth, mobile.
        signIn(c[0], c[1], c[2]);
    }

    private String toast() {
        return host.toasts.isEmpty() ? "" : host.toasts.get(host.toasts.size() - 1);
    }

    /**
     * Looks the customer up in the bank state by its id field, for example "C1".
     */
    Map<String, Object> customer(String id) {
        return bank.find("customers", "id", id);
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> list(String customer, String name) {
        // The unchecked cast expects the named entry of the customer map to be a list of maps.
        return (List<Map<String, Object>>) customer(customer).get(name);
    }

    /** The beneficiary of the customer with this account number, or null. */
    Map<String, Object> beneficiary(String customer, String acno) {
        for (Map<String, Object> b : list(customer, "beneficiaries")) {
            if (acno.equals(b.get("acno"))) return b;
        }
        return null;
    }

    /** The transactions the stand-in added to an account (the seed's own are counted too). */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> transactions(String acno) {
        // Falls back to a new empty list when the account has no transactions key, so the isEmpty
        // and size checks work on untouched accounts.
        return (List<Map<String, Object>>) bank.account(acno).getOrDefault("transactions", new java.util.ArrayList<>());
    }

    /**
     * Pauses first so the freshly opened OTP screen accepts the submit tap, then enters the code
     * from the last SMS.
     */
    private void verifyPayment() {
        pause(host);
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
    }

    @Test
    public void senderRegistersWithOtp() {
        signIn(C4);
        host.tap("button_eft");
        assertEquals("NEFTSndrRegtnActivity", activity());
        // The date of birth and mobile number typed here equal C4's sign-in values.
        host.type("txtFname", "Fatima").type("txtLname", "Sheikh").type("txtDOB", "22/07/1992")
                .type("txtEmail", "fatima@example.com").type("txtpincode", "682001").type("txtMobileNo", "9012345678");
        host.tap("btn_srsubmit");
        assertEquals("NEFTOTPVerifcnSndrRegActivity", activity());
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        assertEquals("NEFTActivity", activity());
        // Reading get(0) takes the new sender to be the first entry in C4's senders list.
        Map<String, Object> sender = list("C4", "senders").get(0);
        assertEquals("NEFT", sender.get("mode"));
        assertEquals(true, sender.get("verified"));
    }

    @Test
    public void addsInterAndIntraBeneficiariesWithOtpAfterTheIfscLookup() {
        signIn(C1);
        host.tap("button_eft");
        host.tapText("Add beneficiary");
        host.tap("radioInterBenef");
        // Typing the IFSC alone fills the bank-details view, which is checked before the rest of
        // the form is entered.
        host.type("txtrcvrifsc", "HCBK0000201");
        assertTrue(screen().contains("tv_bankdetails AppCompatTextView \"Hill Country Bank,Market Street\""));
        host.type("txtrcvrname", "Lakshmi Iyer").type("txtrcvracno", "99887766554433").type("txtcnfmrcvracno", "99887766554433")
                .type("txtlimit", "30000").tap("btn_ifsubmit");
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        assertEquals("NEFTActivity", activity());
        assertEquals("Beneficiary added successfully", toast());
        assertTrue(screen().contains("ifsc TextView \"HCBK0000201\""));

        host.tapText("Add beneficiary");
        host.tap("radioIntraBenef");
        host.type("txtrcvrname", "Fatima Sheikh").type("txtrcvracno", "100200300400801").type("txtcnfmrcvracno", "100200300400801")
                .type("txtlimit", "5000").tap("btn_ifsubmit");
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        Map<String, Object> inter = beneficiary("C1", "99887766554433");
        Map<String, Object> intra = beneficiary("C1", "100200300400801");
        assertEquals(true, inter.get("approved"));
        // The limit typed as the text "30000" is stored as a double, and the beneficiary type is
        // stored as "1" for inter-bank and "2" for intra-bank.
        assertEquals(30000.0, inter.get("limit"));
        assertEquals("1", inter.get("type"));
        assertEquals(true, intra.get("approved"));
        assertEquals("2", intra.get("type"));

        // Opening the form and cancelling leads back to the home grid, not to NEFTActivity.
        host.tapText("Add beneficiary");
        host.tap("btn_ifcancel");
        assertEquals("HomePageGridActivity", activity());
    }

    @Test
    public void keyTwoResendsTheBeneficiaryOtpForItsAccountNumber() throws Exception {
        signIn(C3);
        host.tap("button_eft");
        host.tapText("Add beneficiary");
        host.tap("radioIntraBenef");
        host.type("txtrcvrname", "Anil Kumar").type("txtrcvracno", "100200300400501").type("txtcnfmrcvracno", "100200300400501")
                .type("txtlimit", "5000").tap("btn_ifsubmit");
        // The resend button is tapped only after a minute has passed on the host's clock.
        ImpsTest.minutePasses(host);
        host.tap("btn_otprsnd");
        // The last request in the bank's log is the resend. It must carry the beneficiary's
        // account number and no sender id.
        String resend = bank.log.get(bank.log.size() - 1);
        assertTrue(resend, resend.startsWith("/imps/resendOtpBeneficiary/") && resend.contains("Acno=100200300400501"));
        assertFalse(resend, resend.contains("senderid"));
        // The OTP texted by the resend still approves the beneficiary.
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        assertEquals(true, beneficiary("C3", "100200300400501").get("approved"));
    }

    @Test
    public void searchesAnIfscByBankAndBranch() {
        signIn(C1);
        host.tap("button_eft");
        host.tapText("Add beneficiary");
        host.tap("radioInterBenef");
        host.tap("tv_searchifsc");
        host.type("edit_bankname", "Coastal");
        // Picks the first bank that matches the search text. Its branch list then has two rows,
        // and row 1 selects the branch whose IFSC the next check expects.
        host.row("recylerviw_bankname", 0);
        assertTrue(screen().contains("recylerviw_branchname RecyclerView (2 rows)"));
        host.row("recylerviw_branchname", 1);
        assertTrue(screen().contains("tvifsc_value AppCompatTextView \"CSBK0000102\""));
        host.tap("btn_submit");
        assertEquals("NEFTActivity", activity());
        // Submitting carries the IFSC, bank and branch back into the add form on NEFTActivity.
        assertTrue(screen().contains("txtrcvrifsc AppCompatEditText \"CSBK0000102\""));
        assertTrue(screen().contains("\"Coastal State Bank,Harbour\""));
    }

    @Test
    public void transfersThroughTheMpinScreenWithOtp() {
        signIn(C2);
        host.tap("button_eft");
        // C2's beneficiary list already shows a seeded inter-bank entry before any tap.
        assertTrue(screen().contains("ifsc TextView \"HCBK0000201\"") && screen().contains("\"Hill Country Bank\""));
        host.row("listvwBeneficry2", 0);
        // For C2 a beneficiary row opens the mPIN screen before the amount form.
        assertEquals("NEFTFundTransferMPINActivity", activity());
        host.type("txtMPIN", PIN).tap("btn_Submit");
        pause(host);
        // This path shows no purpose field, unlike the IMPS transfer in MaximusTest.
        assertFalse(screen().contains("lblPurpose"));
        host.type("txtbAmount", "1500").tap("btn_itrnsubmit");
        verifyPayment();
        assertEquals("TransactionSummaryActivity", activity());
        String s = screen();
        assertTrue(s, s.contains("tvReceiverName AppCompatTextView \"Lakshmi Iyer\""));
        // The summary shows the amount with the rupee sign and two decimals: 1500 becomes "₹
        // 1500.00".
        assertTrue(s, s.contains("tvAmount AppCompatTextView \"\u20B9 1500.00\""));
        assertTrue(s, s.contains("tvSenderAccNo AppCompatTextView \"100200300400601\""));
        assertTrue(s, s.contains("tvReceiverIFSC AppCompatTextView \"HCBK0000201\""));
        Map<String, Object> debit = transactions("100200300400601").get(0);
        // The payer's entry carries crordr "2". In transfersToATypedBeneficiaryWithOtp the
        // receiver's entry carries "1".
        assertEquals("2", debit.get("crordr"));
        assertEquals(1500.0, debit.get("amount"));
    }

    @Test
    public void transfersToATypedBeneficiaryWithOtp() throws Exception {
        signIn(C1);
        host.tap("button_eft");
        host.tap("radioIntraBenef");
        host.row("listvwBeneficry2", 0);
        assertTrue(screen().contains("txtbname AppCompatTextView \"Suresh Pillai\""));
        pause(host);
        host.type("txtbAmount", "2500").tap("btn_itrnsubmit");
        // Counts the texts before the resend, so the check can require exactly one new SMS.
        int texts = bank.sms.size();
        ImpsTest.minutePasses(host);
        host.tap("btn_paymntotprsnd");
        assertEquals(texts + 1, bank.sms.size());
        verifyPayment();
        assertEquals("TransactionSummaryActivity", activity());
        assertTrue(screen().contains("tvTransferType AppCompatTextView \"Own Bank\""));
        // The count is taken after the transfer, so index before - 1 is the newest entry in C1's
        // account, which must be the "2" side. The receiver's first entry must be a "1" for 2500.
        int before = transactions("100200300400501").size();
        Map<String, Object> credit = transactions("100200300400701").get(0);
        assertEquals("1", credit.get("crordr"));
        assertEquals(2500.0, credit.get("amount"));
        assertEquals("2", transactions("100200300400501").get(before - 1).get("crordr"));
    }

    @Test
    public void deletesABeneficiaryWithOtp() {
        signIn(C1);
        host.tap("button_eft");
        host.row("listvwBeneficry2", 0);
        host.tap("btn_recdelete");
        assertEquals("NEFTOTPVerfcnDeleteBenefActivity", activity());
        String otp = lastSms();
        // A wrong OTP keeps the delete screen open. The real OTP then still works, so one failed
        // try does not void the code.
        host.type("txtpaymntOTP", otp.equals("000000") ? "111111" : "000000").tap("btn_paymntotpSubmit");
        assertEquals("NEFTOTPVerfcnDeleteBenefActivity", activity());
        host.type("txtpaymntOTP", otp).tap("btn_paymntotpSubmit");
        assertEquals("Successfully deleted", toast());
        assertEquals("NEFTActivity", activity());
        assertEquals(null, beneficiary("C1", "3344556677"));
        // Only the chosen beneficiary goes; C1's other seeded beneficiary stays.
        assertTrue(beneficiary("C1", "100200300400701") != null);
    }

    @Test
    public void impsModeAddsABeneficiaryAndTransfersWithOtp() {
        signIn(C4);
        host.tap("button_imdt");
        // In IMPS mode C4 reaches the same NEFTActivity, and the beneficiary it adds is stored
        // with kind "IMPS".
        assertEquals("NEFTActivity", activity());
        host.tapText("Add beneficiary");
        host.tap("radioInterBenef");
        host.type("txtrcvrifsc", "CSBK0000101").type("txtrcvrname", "Ravi Menon").type("txtrcvracno", "3344556677")
                .type("txtcnfmrcvracno", "3344556677").type("txtlimit", "10000").tap("btn_ifsubmit");
        host.type("txtOTP", lastSms()).tap("btn_otpSubmit");
        assertEquals("IMPS", beneficiary("C4", "3344556677").get("kind"));
        assertEquals(true, beneficiary("C4", "3344556677").get("approved"));

        // Switches from the add form back to the beneficiary list before picking the new entry.
        host.tapText("Beneficiaries");
        host.row("listvwBeneficry2", 0);
        pause(host);
        host.type("txtbAmount", "4000").tap("btn_itrnsubmit");
        verifyPayment();
        assertEquals("TransactionSummaryActivity", activity());
        assertTrue(screen().contains("tvTransferType AppCompatTextView \"IMPS\""));
        Map<String, Object> debit = transactions("100200300400801").get(0);
        assertEquals(4000.0, debit.get("amount"));
        assertTrue(String.valueOf(debit.get("particulars")).startsWith("IMPS to Ravi Menon"));
    }

    @Test
    public void addBeneficiaryRefusesBadFormsAndAWrongOtp() {
        signIn(C1);
        host.tap("button_eft");
        host.tapText("Add beneficiary");
        // Submitting without choosing inter- or intra-bank is refused before any other field is
        // checked.
        host.type("txtrcvrname", "X").tap("btn_ifsubmit");
        assertEquals("Select beneficiary type", toast());
        host.tap("radioIntraBenef");
        // A 16-digit account number, one past the 15-digit bound, is refused.
        host.type("txtrcvrname", "Fatima Sheikh").type("txtrcvracno", "1002003004008011").type("txtcnfmrcvracno", "1002003004008011")
                .type("txtlimit", "5000").tap("btn_ifsubmit");
        assertEquals("The account number should not have more than 15 digits", toast());
        host.tap("radioInterBenef");
        host.type("txtrcvrifsc", "HCBK0000201").type("txtrcvrname", "Lakshmi Iyer").type("txtrcvracno", "99887766554433")
                .type("txtcnfmrcvracno", "99887766554434").type("txtlimit", "30000").tap("btn_ifsubmit");
        assertEquals("The account number and the confirmed account number do not match", toast());
        // None of the refused forms stored anything, so C1 still has its two seeded beneficiaries.
        assertEquals(2, list("C1", "beneficiaries").size());

        // With the confirmation fixed, the beneficiary is stored unapproved. A wrong OTP then
        // leaves approved false and keeps the OTP screen open.
        host.type("txtcnfmrcvracno", "99887766554433").tap("btn_ifsubmit");
        String otp = lastSms();
        host.type("txtOTP", otp.equals("000000") ? "111111" : "000000").tap("btn_otpSubmit");
        assertEquals("NEFTOTPVerifcnAddBenefActivity", activity());
        assertEquals("Invalid OTP", toast());
        assertEquals(false, beneficiary("C1", "99887766554433").get("approved"));
    }

    @Test
    public void typedTransferNeedsATransferTypeAndKeepsToTheLimit() {
        signIn(C1);
        host.tap("button_eft");
        host.row("listvwBeneficry2", 0);
        pause(host);
        // No transfer-type radio has been chosen yet, so the amount is refused before any limit
        // check.
        host.type("txtbAmount", "2500").tap("btn_itrnsubmit");
        assertEquals("Please select transfer type", toast());
        // RTGS is chosen and 25000 exceeds the 20000.00 limit.
        host.tap("radioRTGS").type("txtbAmount", "25000");
        pause(host);
        host.tap("btn_itrnsubmit");
        assertTrue(toast(), toast().contains("transfer limit of 20000.00"));
        assertEquals("NEFTFundTrnsfrActivity", activity());
        // The customer has no payments key, so neither refused attempt reached the bank as a
        // payment.
        assertFalse(customer("C1").containsKey("payments"));
    }

    @Test
    public void mpinTransferRefusesAWrongMpinAndAnAmountOverTheBalance() {
        signIn(C2);
        host.tap("button_eft");
        host.row("listvwBeneficry2", 0);
        // The wrong mPIN is not refused on this screen. The refusal shows only when the amount is
        // submitted.
        host.type("txtMPIN", "1357").tap("btn_Submit");
        pause(host);
        host.type("txtbAmount", "100").tap("btn_itrnsubmit");
        assertEquals("Invalid mPIN", toast());
        // Goes back to the list to restart the flow with the right mPIN.
        host.back();
        host.row("listvwBeneficry2", 0);
        host.type("txtMPIN", PIN).tap("btn_Submit");
        pause(host);
        // 9000 exceeds C2's balance, so the transfer is refused on the amount screen and the
        // account gets no entry.
        host.type("txtbAmount", "9000").tap("btn_itrnsubmit");
        assertEquals("Insufficient balance", toast());
        assertEquals("NEFTFundTrnsfrActivity", activity());
        assertTrue(transactions("100200300400601").isEmpty());
    }
}
