/*
 * Runs the bill payment and recharge flows: fetching and paying a biller's bill, a registered
 * biller's past payments and complaints, prepaid, postpaid, DTH, data card and landline recharges,
 * an electricity bill form, then the checks those jobs rest on. Most tests sign in, work the
 * screens through the host, and end by reading the bank server's state: the bbps lists, the
 * recharge done list and account transactions, so each check sees what was actually posted. Waits
 * advance the host's clock instead of sleeping, and OTPs come from the bank's last SMS, so the
 * step that sends it must run first. The helpers cast the bank's untyped state maps to lists of
 * records.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The bill payment (BBPS) and recharge jobs. */
public class BillsTest extends AppTest {
    /** Lets the app's timers run for this long, as a person would wait. */
    private void waitFor(int seconds) {
        // Advances the host's timers rather than real time, so a 21-second wait costs nothing; it
        // overloads AppTest's polling waitFor by taking an int.
        host.elapse(seconds * 1000L);
    }

    /** Home, BBPS, a category and a biller: ends on the biller's fields. */
    private void openBiller(int category, int biller) {
        // category and biller are row indexes in the two lists; every caller here passes 0 and 0,
        // the biller whose field takes a 13-digit consumer number.
        signIn();
        host.tap("buttonaddbiller");
        host.row("billercategoryrecyclerview", category);
        host.row("billertypesrecyclerview", biller);
        assertEquals("BillerFieldsActivity", activity());
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> bbps(String name) {
        // bbps is a map of named lists in the bank state, such as fetches and complaints; a list
        // may be absent, which is why billerFieldChecks allows null.
        return (List<Map<String, Object>>) ((Map<String, Object>) bank.state.get("bbps")).get(name);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> transactions(String acno) {
        // Callers take the last entry as the newest posting on that account.
        return (List<Map<String, Object>>) bank.account(acno).get("transactions");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> recharges() {
        // The bank's record of finished recharges, each with service, operator code, account and
        // status; may be null before any recharge.
        return (List<Map<String, Object>>) ((Map<String, Object>) bank.state.get("recharge")).get("done");
    }

    private String lastToast() {
        // Throws if no toast has been shown; tests call it right after an action that shows one.
        return host.toasts.get(host.toasts.size() - 1);
    }

    /**
     * Fails on an empty list, which in these tests means the expected record was never written.
     */
    private static Map<String, Object> last(List<Map<String, Object>> l) {
        return l.get(l.size() - 1);
    }

    private void otp(String code) {
        // The bill OTP screen has four one-digit boxes, etOTP1 to etOTP4; the code is split one
        // character per box, so it needs at least four characters, for example 4821 fills 4, 8, 2
        // and 1.
        for (int i = 0; i < 4; i++) host.type("etOTP" + (i + 1), code.substring(i, i + 1));
        host.tap("btVerify");
    }

    /**
     * Submits the consumer number, waits for the fetched bill of 1240.50, pays it from the second
     * account, and checks the posted transaction with crordr 2 and the receipt's share going out
     * as a chooser around an image intent.
     */
    @Test
    public void fetchAndPayABill() {
        openBiller(0, 0);
        host.type("edittextfielddata", "1156789012345").tap("buttonsubmit");
        assertEquals("BillRequestSubmittedActivity", activity());
        // 21 seconds of device time carry the test past the request screen to the fetched bill.
        waitFor(21);
        assertEquals("PayBillActivity", activity());
        assertTrue(screen().contains("tvPayAmount AppCompatTextView \"1240.50\""));
        host.pick("spDebitAccount", "CA - 100200300400502").tap("btnPayBill");
        assertEquals("BillConfirmation", activity());
        host.tap("btnconfirm");
        assertEquals("BillOTPVerificationActivity", activity());
        otp(lastSms());
        assertEquals("ReceiptActivity", activity());
        Map<String, Object> debit = last(transactions("100200300400502"));
        assertEquals("2", debit.get("crordr"));
        assertEquals(1240.5, (Double) debit.get("amount"), 0.001);
        host.tap("txtshare");
        // host.outside collects intents sent out of the app; the newest is the one the share tap
        // produced.
        Intent share = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("image/*", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** Home, BBPS, My bills, the registered KSEB biller: its payments are listed. */
    private void openRegisteredBiller() {
        signIn();
        host.tap("buttonaddbiller");
        host.row("registeredbillerrecyclerview", 0);
        assertEquals("BillerAccountsActivity", activity());
    }

    /**
     * Reaches a past receipt two ways, through the status check dialog and through the first
     * payment row, then opens that payment's complaint status from the receipt menu.
     */
    @Test
    public void pastPaymentsOfARegisteredBiller() {
        openRegisteredBiller();
        assertTrue(screen().contains("billeraccountrecyclerview RecyclerView (2 rows)"));
        host.tap("ivCheckStatus");
        assertTrue(screen().contains("Payment successful"));
        host.tap("btnok");
        assertEquals("ReceiptActivity", activity());
        assertTrue(screen().contains("tvtransId AppCompatTextView \"BB4100000087\""));
        // buttonDone leaves the receipt, so the registered biller is opened again to reach its
        // first row.
        host.tap("buttonDone").tap("buttonaddbiller").row("registeredbillerrecyclerview", 0);
        host.row("billeraccountrecyclerview", 0);
        assertEquals("ReceiptActivity", activity());
        host.menu("Complaint status");
        assertEquals("ComplaintStatusActivity", activity());
        assertTrue(screen().contains("tvcomplaintstatus AppCompatTextView \"RESOLVED\""));
    }

    @Test
    public void checkANewBillOfARegisteredBiller() {
        openRegisteredBiller();
        // Checking a new bill first asks for a permission, granted by allow, and then waits for
        // the fetch as a new biller does.
        host.tap("btncheckbill").allow();
        waitFor(21);
        assertEquals("PayBillActivity", activity());
        assertTrue(screen().contains("tvBillNumber AppCompatTextView \"EB-2612-0513\""));
    }

    @Test
    public void raiseAComplaintFromAReceiptAndSeeItsStatus() {
        openRegisteredBiller();
        // The second payment has no complaint yet, so the bank accepts one of type 2 with that
        // payment's TxnId; it then shows as the second row of the complaint list, ASSIGNED.
        host.row("billeraccountrecyclerview", 1);
        assertEquals("ReceiptActivity", activity());
        host.menu("Raise complaint");
        host.pick("spReason", "Amount deducted, biller account not credited");
        host.type("etDescription", "Bill still shown as due").tap("btSubmit");
        assertEquals("HomePageGridActivity", activity());
        Map<String, Object> complaint = last(bbps("complaints"));
        assertEquals("BB4100000101", complaint.get("TxnId"));
        assertEquals("2", complaint.get("type"));
        host.tap("buttonaddbiller");
        host.tapText("Complaint list");
        assertTrue(screen().contains("complaintlistrecyclerview RecyclerView (2 rows)"));
        host.row("complaintlistrecyclerview", 1);
        assertEquals("ComplaintStatusActivity", activity());
        // Matches the ComplaintID the bank assigned, read back from the stored record rather than
        // fixed in the test.
        assertTrue(screen().contains("tvcomplaintId AppCompatTextView \"" + complaint.get("ComplaintID") + "\""));
        assertTrue(screen().contains("tvcomplaintstatus AppCompatTextView \"ASSIGNED\""));
    }

    @Test
    public void aRefusedComplaintGoesBackToTheFilledReceipt() {
        // The first payment already carries a complaint, so the bank refuses; going back must land
        // on the receipt with its transaction id still filled.
        openRegisteredBiller();
        host.row("billeraccountrecyclerview", 0);
        host.menu("Raise complaint");
        host.pick("spReason", "Amount deducted, biller account not credited");
        host.type("etDescription", "Bill still shown as due").tap("btSubmit");
        assertTrue(lastToast().startsWith("A complaint is already registered for this payment"));
        host.back();
        assertEquals("ReceiptActivity", activity());
        assertTrue(screen().contains("tvtransId AppCompatTextView \"BB4100000087\""));
    }

    @Test
    public void prepaidRecharge() {
        signIn();
        host.tap("buttonprepaid");
        assertEquals("RechargeActivity", activity());
        // Typing the number alone fills operator and circle; with no account picked, the first
        // account, 100200300400501, is debited, and the bank records the operator by code 2.
        host.type("txtRcMobile", "9123412345");
        assertTrue(screen().contains("spinRcoprtr AppCompatSpinner \"Vodafone\""));
        assertTrue(screen().contains("spinRccircle AppCompatSpinner \"Karnataka\""));
        host.type("txtRcAmount", "149").tap("btn_recharge");
        assertEquals("Successful", lastToast());
        assertEquals("HomePageGridActivity", activity());
        Map<String, Object> done = last(recharges());
        assertEquals("prepaid", done.get("service"));
        assertEquals("2", done.get("operator"));
        assertEquals(149.0, (Double) last(transactions("100200300400501")).get("amount"), 0.001);
    }

    @Test
    public void postpaidBillOfTheNumbersOperator() {
        // Here the second account is picked, so the 450 debit lands there; the bill account number
        // is kept on the recharge record with operator code 31.
        signIn();
        host.tap("buttonpostpaid");
        host.type("txtRcMobile", "9876543210");
        assertTrue(screen().contains("spinRcoprtr AppCompatSpinner \"Airtel\""));
        host.type("txtacbill", "1200345678").type("txtRcAmount", "450").pick("spinRcAccnt", "CA - 100200300400502");
        host.tap("btn_recharge");
        assertEquals("Successful", lastToast());
        Map<String, Object> done = last(recharges());
        assertEquals("31", done.get("operator"));
        assertEquals("1200345678", done.get("account"));
        assertEquals(450.0, (Double) last(transactions("100200300400502")).get("amount"), 0.001);
    }

    @Test
    public void dthRechargeWithAPickedPlan() {
        signIn();
        host.tap("buttondth");
        host.type("txtRcMobile", "01234567890");
        assertTrue(screen().contains("spinRcoprtr AppCompatSpinner \"Dish TV DTH\""));
        // Browsing plans opens a sheet; picking its second row fills the amount with 299, which is
        // then debited from the first account.
        host.tap("txtbrowseplans");
        assertTrue(screen().contains("Family pack, 180 channels"));
        // the plan sheet covers the form under it
        assertTrue(((android.view.View) host.find("tab_layout").getParent()).getBackground() != null);
        host.row("plans_recycler", 1);
        assertTrue(screen().contains("txtRcAmount AppCompatEditText \"299\""));
        host.tap("btn_recharge");
        assertEquals("Successful", lastToast());
        assertEquals("dth", last(recharges()).get("service"));
        assertEquals(299.0, (Double) last(transactions("100200300400501")).get("amount"), 0.001);
    }

    @Test
    public void datacardRechargeWithAPickedPlan() {
        signIn();
        host.tap("buttondatacard");
        // The operator is picked before the number is typed; the first plan fills 198 and the
        // record carries operator code 9.
        host.pick("spinRcoprtr", "Tata Photon Whiz").type("txtRcMobile", "9447012345");
        host.tap("txtbrowseplans").row("plans_recycler", 0);
        assertTrue(screen().contains("txtRcAmount AppCompatEditText \"198\""));
        host.tap("btn_recharge");
        assertEquals("Successful", lastToast());
        Map<String, Object> done = last(recharges());
        assertEquals("datacard", done.get("service"));
        assertEquals("9", done.get("operator"));
    }

    @Test
    public void landlineBill() {
        signIn();
        host.tap("buttonlandline");
        // A landline bill takes the bill account and amount on the same form as recharges,
        // recorded under service landline with operator code 37.
        host.pick("spinRcoprtr", "BSNL Landline").type("txtRcMobile", "04712345678");
        host.type("txtacbill", "9000123").type("txtRcAmount", "620").tap("btn_recharge");
        assertEquals("Successful", lastToast());
        Map<String, Object> done = last(recharges());
        assertEquals("landline", done.get("service"));
        assertEquals("37", done.get("operator"));
    }

    @Test
    public void ksebBillAndThePaidConsumerOfferedAgain() {
        // After paying 780 from the first account, reopening the form and typing the start of the
        // consumer number must offer that single number; picking it refills the name and section
        // from the earlier payment.
        signIn();
        host.tap("buttonelectricity");
        host.type("txtConName", "Anil Kumar").type("txtMobNo", "9876543210").type("txtConNo", "1155678901234");
        host.type("Pref_Sec_no", "Pattom").type("txtBillNo", "KB2610001").type("txtBillAmt", "780");
        host.tap("btn_paybill");
        assertEquals("Payment successful", lastToast());
        assertEquals(780.0, (Double) last(transactions("100200300400501")).get("amount"), 0.001);
        host.tap("buttonelectricity");
        AutoCompleteTextView conNo = (AutoCompleteTextView) host.find("txtConNo");
        host.type("txtConNo", "1155");
        assertEquals(1, conNo.getAdapter().getCount());
        // Compared after trim so only the number itself counts.
        assertEquals("1155678901234", String.valueOf(conNo.getAdapter().getItem(0)).trim());
        host.pick("txtConNo", "1155678901234");
        assertTrue(screen().contains("txtConName AppCompatEditText \"Anil Kumar\""));
        assertTrue(screen().contains("Pref_Sec_no AppCompatAutoCompleteTextView \"Pattom\""));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void billerFieldChecks() {
        // Checks the messages in their order: empty, a non-digit, then wrong length (8 of 13
        // digits); none may start a fetch, so fetches stays null or empty.
        openBiller(0, 0);
        host.tap("buttonsubmit");
        assertEquals("Please enter the details", lastToast());
        host.type("edittextfielddata", "11567890A").tap("buttonsubmit");
        assertEquals("Please enter digits only", lastToast());
        host.type("edittextfielddata", "11567890").tap("buttonsubmit");
        assertEquals("Consumer Number must have 13 characters", lastToast());
        assertEquals("BillerFieldsActivity", activity());
        assertTrue(bbps("fetches") == null || bbps("fetches").isEmpty());
    }

    @Test
    public void wrongBillOtpIsRefused() {
        openBiller(0, 0);
        host.type("edittextfielddata", "1156789012345").tap("buttonsubmit");
        waitFor(21);
        host.tap("btnPayBill").tap("btnconfirm");
        String code = lastSms();
        // Sends a code that cannot match the texted one: 2222 if the real code is 1111, else 1111.
        otp(code.equals("1111") ? "2222" : "1111");
        assertEquals("Invalid OTP", lastToast());
        assertEquals("BillOTPVerificationActivity", activity());
        // Nothing may be posted: the first account's last transaction is still the seed's 899.
        assertEquals(899.0, (Double) last(transactions("100200300400501")).get("amount"), 0.001);
    }

    /**
     * Amounts must lie from 10 to 9999: 9 and 10000 fail on either side, and an 11-digit amount is
     * still reported as above the maximum; no recharge reaches the bank.
     */
    @Test
    public void rechargeAmountLimits() {
        signIn();
        host.tap("buttonpostpaid");
        host.type("txtRcMobile", "9876543210").type("txtacbill", "1200345678");
        host.type("txtRcAmount", "9").tap("btn_recharge");
        assertEquals("Minimum amount should be 10", lastToast());
        host.type("txtRcAmount", "10000").tap("btn_recharge");
        assertEquals("Maximum amount should be 9999", lastToast());
        host.type("txtRcAmount", "12345678901").tap("btn_recharge");
        assertEquals("Maximum amount should be 9999", lastToast());
        assertEquals("PostpaidActivity", activity());
        assertTrue(recharges() == null || recharges().isEmpty());
    }

    /**
     * The two mobile numbers are ones the bank answers with failed and pending: a failed recharge
     * leaves the balance as it was, a pending one has already taken the 100.
     */
    @Test
    public void failedAndPendingRechargeOutcomes() {
        signIn();
        double before = balance("100200300400501");
        host.tap("buttonprepaid");
        host.type("txtRcMobile", "9004012345").type("txtRcAmount", "100").tap("btn_recharge");
        assertEquals("Recharge failed", lastToast());
        assertEquals("failed", last(recharges()).get("status"));
        assertEquals(before, balance("100200300400501"), 0.001);
        host.tap("buttonprepaid");
        host.type("txtRcMobile", "9039012345").type("txtRcAmount", "100").tap("btn_recharge");
        assertEquals("Recharge pending", lastToast());
        assertEquals("pending", last(recharges()).get("status"));
        assertEquals(before - 100, balance("100200300400501"), 0.001);
    }

    @Test
    public void ksebAmountMustBeTheBillAmount() {
        signIn();
        host.tap("buttonelectricity");
        host.type("txtConName", "Anil Kumar").type("txtMobNo", "9876543210").type("txtConNo", "1155678901234");
        host.type("Pref_Sec_no", "Pattom").type("txtBillNo", "KB2610001").type("txtBillAmt", "700");
        // 700 against a bill of 780 is refused with the bill amount in the message; the balance
        // 50000 + 12000 - 2500 - 899 = 58601 shows no debit was made.
        host.tap("btn_paybill");
        assertEquals("The amount must be the bill amount 780.00", lastToast());
        assertEquals("KSEBActivity", activity());
        assertEquals(50000 + 12000 - 2500 - 899, balance("100200300400501"), 0.001);
    }
}
