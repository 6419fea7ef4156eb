/*
 * Exercises the payment flows started from the home screen for the first seeded customer: loan
 * repayment, gold-loan renewal and closure, chitty and RD instalments, gateway deposits,
 * daily-deposit withdrawals, QR and MID payments, a pushed payment request, wallet top-up and QR
 * onboarding. Tests read balances from the bank state before and after each flow. They also change
 * that state (flags, gold value, order status, transactions) to steer the app into a branch. The
 * helpers click buttons inside list rows found by their rendered text, settle the host while a
 * progress dialog shows, and pause 1.1 s before taps the app would otherwise drop.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Loan repayments, deposits and payments, each from the start. */
public class PaymentsTest extends AppTest {
    /**
     * Account numbers several tests share: the default debit account, a loan and the DD account.
     */
    static final String SB = "100200300400501";
    static final String LOAN = "100200300400510";
    static final String DD = "100200300400540";

    /** A person's pause between taps (the app ignores a second tap within a second). */
    private void later() {
        // 1100 ms, just over the one-second window, so the tap that follows is not ignored.
        host.elapse(1100);
    }

    /** Waits while a progress dialog shows: the app is still talking to the bank. */
    private void waitForBank() {
        // Settles at most 20 times. If the dialog is still up after that the loop stops, and the
        // next assertion reports the failure.
        for (int i = 0; i < 20 && host.dialog() instanceof ProgressDialog; i++) host.settle();
    }

    /**
     * Concatenates the text of every TextView under a view, depth first, each followed by "|". A
     * Button is a TextView, so its label counts too.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** Taps a view (by id) in the list row that shows the text. */
    private void inRow(String list, String text, int id) {
        // Builds each row fresh from the adapter (convertView null), so rows that are off-screen
        // or not yet laid out are still searched.
        ListView lv = (ListView) host.find(list);
        for (int i = 0; i < lv.getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (texts(row).contains(text)) {
                // Clicks in the first row that matches only. Settling and waiting let the
                // resulting screen and any bank request finish before the caller asserts.
                row.findViewById(id).performClick();
                host.settle();
                waitForBank();
                return;
            }
        }
        // Fails the test when no row contains the text.
        throw new AssertionError("no row with " + text);
    }

    /** From the home screen: the accounts list, and the payment button of the account's row. */
    private void payButton(String acno) {
        host.tap("button_psbk");
        inRow("listvwallaccount", acno, R.id.btnAccPay);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> customer() {
        // Always the first customer in the bank state. The balances, flags and favourites these
        // tests check belong to it.
        return ((List<Map<String, Object>>) bank.state.get("customers")).get(0);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> account(String acno) {
        // Searches only that customer's accounts and returns null when the number is not among
        // them.
        for (Map<String, Object> a : (List<Map<String, Object>>) customer().get("accounts")) {
            if (acno.equals(a.get("acno"))) return a;
        }
        return null;
    }

    /**
     * Writes a flag into the customer's flags map. Every call here comes before signIn.
     */
    @SuppressWarnings("unchecked")
    private void flag(String name, String value) {
        ((Map<String, Object>) customer().get("flags")).put(name, value);
    }

    /**
     * Pauses, taps, then waits out any progress dialog, so the next step sees the bank's reply.
     */
    private void tapLater(String id) {
        later();
        host.tap(id);
        waitForBank();
    }

    /** Own-account payment in the payment dialog, then the OTP the bank texted. */
    private void payOwnWithOtp(String otp) {
        // The spinner label for the default debit account is "SB - " followed by its number.
        payOwnWithOtp(otp, "SB - " + SB);
    }

    private void payOwnWithOtp(String otp, String from) {
        host.tap("rbOwnBanks");
        host.pick("spDebitAccount", from);
        tapLater("btPayAmount");
        // Null means the real OTP from the last SMS. Any other value is typed as given, for
        // example "000000" to force a refusal.
        host.type("txtpaymntOTP", otp == null ? lastSms() : otp);
        tapLater("btn_paymntotpSubmit");
    }

    private void loanOption(String acno, String option) {
        payButton(acno);
        // The repayment option is chosen in the dialog that the loan row's pay button opens.
        host.pick("spRepaymentOption", option);
    }

    // ---- 1. loans ----

    @Test
    public void loanCurrentDuePaidFromOwnAccountWithOtp() {
        signIn();
        double sb = balance(SB);
        loanOption(LOAN, "Pay Current Due");
        // The seeded loan shows a current due of 1950.00 and a minimum of 1000.00. Paying the due
        // debits exactly 1950 and leaves AmountOD at "0.00".
        assertTrue(screen().contains("tvCurrentDue AppCompatTextView \"1950.00\""));
        assertTrue(screen().contains("minAmt AppCompatTextView \"1000.00\""));
        tapLater("btPay");
        payOwnWithOtp(null);
        assertEquals("SummaryActivity", activity());
        assertTrue(screen().contains("tvAmount AppCompatTextView \"1950.00\""));
        assertEquals(sb - 1950, balance(SB), 0.001);
        assertEquals("0.00", account(LOAN).get("AmountOD"));
        host.tap("btnDone");
        host.tap("button_psbk");
        waitForBank();
        // After Done the accounts list is reloaded, and the balance shows with two decimals: sb -
        // 1950 formatted with "%.2f".
        assertTrue(screen().contains("txtvwAccBalance AppCompatTextView \"₹ " + String.format("%.2f", sb - 1950) + "\""));
    }

    @Test
    public void goldLoanRenewedFromOwnAccount() {
        signIn();
        double sb = balance(SB);
        loanOption("100200300400511", "Renewal");
        // The renewal screen shows the eligible amount, and paying renews the loan, debits 1350
        // and shows the new due date.
        assertTrue(screen().contains("eligibleAmountTv AppCompatTextView \"₹ 68400.00\""));
        tapLater("btPay");
        payOwnWithOtp(null);
        assertTrue(screen().contains("Gold loan renewed"));
        assertTrue(screen().contains("btPayAmount AppCompatButton \"Home\""));
        assertTrue(screen().contains("due AppCompatTextView \"01-12-2027\""));
        assertEquals(sb - 1350, balance(SB), 0.001);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void goldRenewalAboveTheEligibleAmountAsksForACustomPayFirst() {
        signIn();
        ((Map<String, Object>) account("100200300400511").get("gold")).put("marketValuePerGram", 5000.0);
        loanOption("100200300400511", "Renewal");
        tapLater("btPay");
        String alert = "Loan amount exceeds eligible limit. Please remit \u20B9 4350.00 through custom pay before renewal";
        assertTrue(screen().contains(alert));
        // the phone turned: the alert is made again (the reload then shows and closes its own progress dialog)
        host.stack.get(host.stack.size() - 1).controller.recreate();
        host.settle();
        // The restored alert is found by its fragment tag, "CommonAlertBoxTag".
        Dialog again = ((DialogFragment) ((FragmentActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag("CommonAlertBoxTag")).getDialog();
        assertTrue(again.isShowing());
        assertEquals(alert, ((TextView) again.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void loanAmountRulesAndWrongOtp() {
        signIn();
        double sb = balance(SB);
        loanOption(LOAN, "Pay Custom amount");
        // 100 is below the 500.00 minimum, and 200000 draws a message mentioning closure. Only 700
        // goes through to the OTP step.
        host.type("etCustomAmount", "100");
        tapLater("btPay");
        assertEquals("Transaction amount should not be less than 500.00", host.toasts.get(host.toasts.size() - 1));
        host.type("etCustomAmount", "200000");
        tapLater("btPay");
        assertTrue(host.toasts.get(host.toasts.size() - 1).contains("closure"));
        host.type("etCustomAmount", "700");
        tapLater("btPay");
        // A wrong OTP keeps the verification screen with "Invalid OTP" and leaves the debit
        // balance as it was.
        payOwnWithOtp("000000");
        assertEquals("NewOtpVerificationActivity", activity());
        assertTrue(screen().contains("Invalid OTP"));
        assertEquals(sb, balance(SB), 0.001);
    }

    @Test
    public void loanClosedFromOwnAccount() {
        signIn();
        loanOption(LOAN, "Close Loan");
        // The total due is 114050.00. It is paid from the account that held 150000, leaving 150000
        // - 114050 = 35950, and the loan is left at 0 and marked closed.
        assertTrue(screen().contains("tvTotalDue AppCompatTextView \"114050.00\""));
        tapLater("btPay");
        payOwnWithOtp(null, "CA - 100200300400502");
        assertEquals("SummaryActivity", activity());
        assertEquals(150000 - 114050, balance("100200300400502"), 0.001);
        assertEquals(0, balance(LOAN), 0.001);
        assertEquals(true, account(LOAN).get("closed"));
    }

    // ---- 2. chitty and RD ----

    @Test
    public void chittyInstalmentsCountedAndPaid() {
        signIn();
        double sb = balance(SB);
        payButton("100200300400520");
        host.pick("spinnerInstlmtCount", "2");
        // 2 x 2500, two late: fine 2 x 50, discount 400 forfeited; charges 10
        assertTrue(screen().contains("tvTotal AppCompatTextView \"5110.00\""));
        tapLater("btPay");
        payOwnWithOtp(null);
        assertEquals("SummaryActivity", activity());
        assertEquals(sb - 5110, balance(SB), 0.001);
    }

    @Test
    public void rdInstalmentsCountedAndPaid() {
        signIn();
        double sb = balance(SB);
        payButton("100200300400530");
        // For RD the instalment count is typed, and btSubmit computes the 2020.00 total before Pay
        // is offered.
        host.type("edit_payable_installment", "2");
        tapLater("btSubmit");
        assertTrue(screen().contains("tvTotal AppCompatTextView \"2020.00\""));
        tapLater("btPay");
        payOwnWithOtp(null);
        assertEquals("SummaryActivity", activity());
        assertEquals(sb - 2020, balance(SB), 0.001);
    }

    // ---- 3. gateway ----

    @Test
    public void depositByGatewayUnpaidShowsFailure() {
        signIn();
        double sb = balance(SB);
        payButton(SB);
        host.type("etCustomAmount", "500");
        // The first tap opens the payment dialog for 500.00 with no debit-from choice. The second
        // tap, after a pause, opens the gateway chooser.
        host.tap("btPayAmount");
        assertTrue(screen().contains("tvPaymentDialogHeading AppCompatTextView \"Pay ₹ 500.00\""));
        assertTrue(!screen().contains("tvDebitFrom"));
        tapLater("btPayAmount");
        // Choosing row 0 of the chooser ends unpaid, so the deposit is not credited.
        host.row("select_dialog_listview", 0);
        assertEquals("Transaction was not completed", host.toasts.get(host.toasts.size() - 1));
        assertEquals(sb, balance(SB), 0.001);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void depositByGatewayPaidIsCredited() throws Exception {
        signIn();
        double sb = balance(SB);
        payButton(SB);
        host.type("etCustomAmount", "500");
        host.tap("btPayAmount");
        tapLater("btPayAmount");
        // the customer pays at the gateway: the gateway records the order paid and reports it
        ((List<Map<String, Object>>) bank.state.get("orders")).get(0).put("status", "PAID");
        // Sets the gateway service class's static paymentSucceeds field through reflection, so the
        // next gateway call reports success. The finally block sets it back to false for later
        // tests.
        java.lang.reflect.Field paid = com.cashfree.pg.api.CFPaymentGatewayService.class.getDeclaredField("paymentSucceeds");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            host.row("select_dialog_listview", 1);
            waitForBank();
        } finally {
            paid.set(null, false);
        }
        assertEquals("HomePageGridActivity", activity());
        assertEquals(sb + 500, balance(SB), 0.001);
    }

    @Test
    public void loanByHostedPageUnpaidShowsFailure() throws Exception {
        // With this flag the other-banks option opens PaymentGatewayActivity, which the test then
        // drives through its WebView.
        flag("PAYMENT_GATEWAY", "2");
        signIn();
        double loan = balance(LOAN);
        loanOption(LOAN, "Pay Current Due");
        tapLater("btPay");
        host.tap("rbOtherBanks");
        tapLater("btPayAmount");
        assertEquals("PaymentGatewayActivity", activity());
        // the WebView: load the page and follow its redirect, as a browser would
        WebView web = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        String page;
        // Reads the page at the URL the WebView last loaded.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the redirect target from "url=" up to the next double quote. It is then handed to
        // the client's onPageFinished, as if the browser had arrived there.
        Matcher m = Pattern.compile("url=([^\"]+)").matcher(page);
        assertTrue(m.find());
        shadowOf(web).getWebViewClient().onPageFinished(web, m.group(1));
        host.settle();
        // The failure layout shows, the success layout does not, and the loan balance is
        // unchanged.
        assertTrue(screen().contains("ll_fail"));
        assertTrue(!screen().contains("ll_success"));
        assertEquals(loan, balance(LOAN), 0.001);
    }

    // ---- 4. daily deposit ----

    @Test
    public void dailyDepositPartialWithdrawal() {
        signIn();
        double sb = balance(SB);
        payButton(DD);
        // The eligible amount is 8000.00. Withdrawing 3000 credits it to the debit account and
        // leaves 7000 in DD.
        assertTrue(screen().contains("amountTv AppCompatTextView \"8000.00\""));
        host.type("withdrawalAmountEt", "3000");
        tapLater("button_pay");
        // Confirms the dialog, and then the withdrawal still needs the OTP.
        host.button("positive");
        waitForBank();
        host.type("txtpaymntOTP", lastSms());
        tapLater("btn_paymntotpSubmit");
        assertEquals("HomePageGridActivity", activity());
        assertEquals(sb + 3000, balance(SB), 0.001);
        assertEquals(7000, balance(DD), 0.001);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void dailyDepositRefusedOverEligibleAndBeforeDaysLimit() {
        signIn();
        payButton(DD);
        // 8000.50 is above the 8000.00 eligible amount by half a rupee, so it is refused.
        host.type("withdrawalAmountEt", "8000.50");
        tapLater("button_pay");
        assertEquals("Withdrawal amount should be less than Eligible amount!", host.toasts.get(host.toasts.size() - 1));
        // Back on the accounts list, a collection dated three days ago is added to DD, which makes
        // the next withdrawal fall within the days limit.
        host.back();
        ((List<Object>) account(DD).get("transactions")).add(Map.of("crordr", "1", "amount", 100.0,
                "particulars", "Collection", "date", java.time.LocalDate.now().minusDays(3).toString()));
        inRow("listvwallaccount", DD, R.id.btnAccPay);
        host.type("withdrawalAmountEt", "100");
        tapLater("button_pay");
        assertTrue(host.toasts.get(host.toasts.size() - 1).startsWith("Partial withdrawal will be permitted only after"));
        // The refusal comes before any confirm dialog opens.
        assertEquals(null, host.dialog());
    }

    // ---- 5, 6. QR, shops, favourites, history ----

    private void scan(String text) {
        // Grants the camera permission so the scanner opens, then hands the text to the host as
        // the scan result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.tap("iv_scanner");
        host.scan(text);
        waitForBank();
    }

    @Test
    public void shopQrPaidAddedToFavouritesAndItsHistoryShown() {
        signIn();
        double sb = balance(SB);
        // A shop code naming MID 5001 opens PaymentAcno. Paying 250 debits the default account by
        // that amount.
        scan("<ShoppeData Name=\"Green Grocers\" id=\"5001\" AcNo=\"100200300400601\" Mobile=\"9123456780\"/>");
        assertEquals("PaymentAcno", activity());
        host.type("txtpaymentamt", "250").tap("btn_amtSubmit");
        host.button("positive");
        waitForBank();
        assertTrue(screen().contains("Payment completed successfully"));
        assertTrue(screen().contains("\"Reference No:\""));
        assertEquals(sb - 250, balance(SB), 0.001);
        host.button("positive");
        // Closing the success dialog leads to BeneficiaryActivity, where the shop is fetched and
        // added as a favourite before the favourites screen opens.
        assertEquals("BeneficiaryActivity", activity());
        host.tap("btn_getdetails");
        waitForBank();
        host.tap("btn_add_beneficiary");
        waitForBank();
        host.tap("button_favourate");
        waitForBank();
        assertEquals("PaymentBenefActivity", activity());
        // Tapping the favourite's row content opens its payment history, which shows the 250.
        inRow("listvwallaccount", "MID : 5001", R.id.lay_Content);
        assertEquals("PaymentHistoryActivity", activity());
        assertTrue(screen().contains("250"));
        host.back();
        // Removing the favourite and confirming empties the customer's favourites list in the bank
        // state.
        inRow("listvwallaccount", "MID : 5001", R.id.btnremovebenef);
        host.button("positive");
        waitForBank();
        assertTrue(((List<?>) customer().get("favourites")).isEmpty());
    }

    @Test
    public void upiQrOfABankCustomerOpensPaymentToThem() {
        flag("QR_TYPE", "2");
        signIn();
        // With QR_TYPE "2", a UPI code whose payee handle belongs to a bank customer opens
        // PaymentAcno with that customer's full name.
        scan("upi://pay?pa=meera@mybank&pn=Meera");
        assertEquals("PaymentAcno", activity());
        assertTrue(screen().contains("name AppCompatTextView \"Meera Nair\""));
    }

    // ---- 7. a notification's payment request ----

    @Test
    public void notificationPaymentRequestPaid() {
        signIn();
        double sb = balance(SB);
        // the bank's push: Green Grocers asks this customer for 180 against bill B-77
        host.push(Map.of("title", "Green Grocers", "message", "Payment request of 180.00", "notificationType", "1",
                        "sendermid", "5001", "refcaption", "Bill No", "postamount", "180",
                        "referencenos", "[{\"MID\":\"5001\",\"ReferenceNo\":\"B-77\"}]"));
        // Opens the notification list, which shows the pushed request.
        host.tap("iv_notification");
        assertTrue(screen().contains("messagedesgntv AppCompatTextView \"Payment request of 180.00\""));
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) host.find("dueslistrecyclerview");
        View root = host.root();
        // Measures the root at 1080 px wide and at most 2400 px high, then lays it out, so the
        // RecyclerView binds row 0. Without a layout pass, findViewHolderForAdapterPosition(0)
        // would return null.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notificationbtnpay).performClick();
        host.settle();
        waitForBank();
        assertEquals("NotifiactionPaymentAcno", activity());
        // The reference field joins the push's caption and its reference number as "Bill No :
        // B-77".
        assertTrue(screen().contains("txtRefID AppCompatEditText \"Bill No : B-77\""));
        host.tap("btn_amtSubmit");
        host.button("positive");
        waitForBank();
        assertTrue(screen().contains("Payment completed successfully"));
        assertEquals(sb - 180, balance(SB), 0.001);
        // Closing the result dialog returns to the notification list, where the paid request no
        // longer shows.
        host.button("negative");
        assertEquals("NotificationDisplayActivity", activity());
        assertTrue(!screen().contains("Payment request of 180.00"));
    }

    // ---- 8. UPI QR by mPIN ----

    @Test
    public void upiQrPaymentByMpinWrongPinRefused() {
        flag("QR_TYPE", "2");
        signIn();
        scan("upi://pay?pa=ravi@otherbank&pn=Ravi%20Stores");
        assertEquals("PaymentQRActivity", activity());
        host.type("txtpaymentamt", "120").tap("btn_amtSubmit");
        assertEquals("MpinValidationActivity", activity());
        // A wrong PIN on the keypad sends the app back to the home grid with a toast.
        keypad("1111");
        assertEquals("HomePageGridActivity", activity());
        assertTrue(host.toasts.get(host.toasts.size() - 1).startsWith("You entered an invalid PIN"));
        scan("upi://pay?pa=ravi@otherbank&pn=Ravi%20Stores");
        host.type("txtpaymentamt", "120").tap("btn_amtSubmit");
        // Notes the log size, so the first request after the right PIN sits at that index and must
        // be the passbook validate call.
        int requests = bank.log.size();
        keypad(PIN);
        waitForBank();
        assertTrue(bank.log.get(requests).startsWith("/passbook/validate/"));
        // the right mPIN goes on to the prepaid kit, whose service answers that it is not available here
        assertEquals("Prepaid service not available", host.toasts.get(host.toasts.size() - 1));
    }

    // ---- 9. top-up, my QR, MID, onboarding ----

    @Test
    public void topUpAndTopDown() {
        signIn();
        double sb = balance(SB);
        // Topping up 400 debits 400. Topping down 150 gives 150 back, for a net of sb - 250. A
        // later top-down of 1000 exceeds the wallet's 250.
        host.tap("button_topup");
        host.tap("radio_topup");
        host.type("tpamount", "400").tap("btnSubmit");
        host.button("positive");
        waitForBank();
        assertTrue(screen().contains("Request Initiated Successfully"));
        host.button("negative");
        assertEquals(sb - 400, balance(SB), 0.001);
        host.tap("button_topup");
        host.tap("radio_topdown");
        host.type("tpamount", "150").tap("btnSubmit");
        host.button("positive");
        waitForBank();
        host.button("negative");
        assertEquals(sb - 250, balance(SB), 0.001);
        host.tap("button_topup");
        host.tap("radio_topdown");
        host.type("tpamount", "1000").tap("btnSubmit");
        host.button("positive");
        waitForBank();
        assertEquals("Insufficient wallet balance", host.toasts.get(host.toasts.size() - 1));
        // The wallet holds 400 - 150 = 250 after the refused top-down.
        assertEquals(250, ((Number) ((Map<?, ?>) customer().get("wallet")).get("balance")).doubleValue(), 0.001);
    }

    @Test
    public void myQrShownAndPayByMid() {
        signIn();
        host.tap("button_show");
        waitForBank();
        assertEquals("AddActivity", activity());
        assertTrue(screen().contains("tvMid AppCompatTextView \"1001\""));
        host.back();
        // with no key stored, Others' entry fetches the keys before it shows the code
        new com.norriria.DB.DatabaseHelper(RuntimeEnvironment.getApplication()).deletetblEnckeyTables();
        // This second way to the code shows the same MID 1001.
        host.tap("moreLabelNew").tap("show");
        waitForBank();
        assertTrue(screen().contains("tvMid AppCompatTextView \"1001\""));
        host.back();
        host.back();
        host.tap("button_ceft");
        // Typing MID 5002 opens PaymentAcno with the shop found for that MID.
        host.type("txtMID", "5002").tap("btn_submit");
        waitForBank();
        assertEquals("PaymentAcno", activity());
        assertTrue(screen().contains("name AppCompatTextView \"City Pharmacy\""));
    }

    @Test
    public void qrOnboardingAndDefaultAccount() {
        flag("QR_TYPE", "2");
        signIn();
        // Tapping the default-account button first onboards the customer, who gets qrUserId
        // "QR1001", and then asks for the default account.
        host.tap("btDefaultAcc");
        waitForBank();
        assertEquals("QR1001", customer().get("qrUserId"));
        assertTrue(screen().contains("popup_title AppCompatTextView \"Select the default account\""));
        host.tapText("CA - 100200300400502");
        // Confirming the chosen account goes to the prepaid kit, whose refusal is the last toast.
        host.tap("dBtConfirm");
        waitForBank();
        // the prepaid kit answers that its service is not available here: the bank is not asked
        assertEquals("Prepaid service not available", host.toasts.get(host.toasts.size() - 1));
    }
}
