/*
 * Drives the app's account-opening, request and online-deposit screens end to end against a stub
 * bank, checking both what the screens show and what the bank recorded. Each test signs in or
 * registers, taps, types and picks through views by id with the host helper, then reads the bank's
 * lists of applications, requests, accounts and texts. The private helpers bundle repeated
 * gestures (camera captures, switch flips, the deposit terms screens, OTP entry) and lookups of
 * the latest toast and of a new deposit. Every test expects reference AO100001 and deposit account
 * 100200300900001 as the first numbers issued, so each relies on a bank with no earlier
 * applications or deposits.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stub.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Account opening: applications with KYC photos, profile, my requests, cheque book, PCA and online deposits. */
public class AccountOpeningTest extends AppTest {
    /**
     * The signed-in customer's savings and current accounts, matched against spinner labels such
     * as "SB - " + SB and against the bank's records.
     */
    private static final String SB = "100200300400501", CA = "100200300400502";

    /** Captures a photo: the person allows the camera, taps the screen's button and the camera hands its picture back. */
    private void photo(String button) {
        // The grant comes before the tap, so the screen goes straight to the camera instead of
        // stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.tap(button).photo();
    }

    /** A person's tap on a switch or check box: it turns over once. */
    private Host flip(String id) {
        // performClick toggles the view exactly once, as a real tap would, and settle lets the
        // resulting work finish before the test reads any state.
        host.find(id).performClick();
        return host.settle();
    }

    private List<Map<String, Object>> applications() {
        return bank.list("applications");
    }

    private String toast() {
        // Only the latest toast matters to the assertions; with none shown, the empty string makes
        // an equality check fail instead of throwing.
        return host.toasts.isEmpty() ? "" : host.toasts.get(host.toasts.size() - 1);
    }

    /** The deposit the bank opened under this account number, or null. */
    private Map<String, Object> deposit(String acno) {
        Map<String, Object> a = bank.account(acno);
        // The bank stores the deposit's details under "deposit" on the new account's record; an
        // unknown account number gives null instead of a lookup error.
        return a == null ? null : (Map<String, Object>) a.get("deposit");
    }

    /** From the home screen through the scheme and the tenure of an online deposit, to the bank's rate and maturity. */
    private void depositTerms(String homeButton, String scheme, String amount, String count, String unit) {
        // Stops on the terms screen with amount and tenure filled in, so each test can check the
        // rate or press forward itself.
        host.tap(homeButton).pick("scheme_spinner", scheme).tap("btn_forward");
        host.type("edt_amount", amount).type("edt_years", count).pick("spinner_duration", unit);
    }

    /** The OTP the bank texted, typed on the OTP screen. */
    private void confirmOtp(String otp) {
        // The OTP is passed in rather than read here, so a test can type a wrong code.
        host.type("txtpaymntOTP", otp).tap("btn_paymntotpSubmit");
    }

    // ---- applications ----

    @Test
    public void customerAppliesForASavingsAccount() {
        signIn();
        // The reference number shows exactly one application was filed, and closing the popup must
        // return to the signed-in home grid.
        host.tap("button_Deposit").tap("button_ac_SBCDCC");
        host.type("Pref_branch", "Kochi Main").tap("btnnext");
        assertEquals("Ac_openAlertActivity", activity());
        assertTrue(screen().contains("Reference No: AO100001"));
        Map<String, Object> a = applications().get(0);
        assertEquals("Savings Bank Account", a.get("ProductScheme"));
        assertEquals("Kochi Main", a.get("PreferedBranch"));
        host.tap("btn_close_popup");
        assertEquals("HomePageGridActivity", activity());
    }

    @Test
    public void customerAppliesForAnNriAccountWithPassportAndVisaPhotos() {
        signIn();
        host.tap("button_ac_NRI");
        // The address page must be submitted before the document pages; Country is later checked
        // against the value typed here.
        host.type("txtaddr1", "12 Palm Street").type("txtaddr2", "Deira").type("txtcity", "Dubai").type("txtstate", "Dubai")
                .type("txtcountry", "UAE").type("txtpostalcode", "00000").tap("btn_submit");
        host.tap("btnnext3");
        assertEquals("Ac_openPassportActivity", activity());
        // The same button id is used twice: once on the passport page and once on the visa page
        // that the next btnnext3 opens.
        photo("button1");
        host.tap("btnnext3");
        photo("button1");
        host.tap("btnnext3");
        host.type("Pref_branch", "Kochi Main").tap("btnnext");
        assertTrue(screen().contains("Reference No: AO100001"));
        Map<String, Object> a = applications().get(0);
        assertEquals("NRI", a.get("ProductScheme"));
        assertEquals("UAE", a.get("Country"));
        assertTrue(((String) a.get("Passport")).startsWith("/9j/"));
        assertTrue(((String) a.get("Visa")).startsWith("/9j/"));
    }

    @Test
    public void customerAppliesForAVehicleLoanWithEveryRequiredField() {
        signIn();
        host.tap("button_ac_Loan").tap("btn_loan_vehicle");
        // the phone turned: the form's pages are made again, with the vehicle loan's purposes
        host.stack.get(host.stack.size() - 1).controller.recreate();
        host.settle();
        // The first submit leaves out the company name, so it must be refused with a toast and
        // nothing filed; the second adds it and goes through.
        host.type("no_years", "5").pick("spinpurpose", "1").pick("spinresidencetype", "1")
                .type("Pref_branch_ln", "Kochi").type("amount", "500000").type("timeperiod", "60").tap("btnnext");
        assertEquals("Enter company name", toast());
        assertTrue(applications().isEmpty());
        host.type("cmpny", "Infopark").tap("btnnext");
        assertTrue(screen().contains("Reference No: AO100001"));
        Map<String, Object> a = applications().get(0);
        assertEquals("Vehicle Loan", a.get("ProductScheme"));
        assertEquals("Salaried", a.get("Profession"));
        assertEquals("500000", a.get("IntendedAmount"));
    }

    @Test
    public void customerAppliesForATermDeposit() {
        signIn();
        host.tap("button_Deposit").tap("button_ac_TD");
        // "-500" is refused with a toast; a lone "-" is refused too, keeping the screen on
        // TermDepositsActivity with no application filed.
        host.type("txt_intended_amt", "-500").type("txt_time_period", "12").type("Pref_branch", "Kochi").tap("btnnext");
        assertEquals("Enter amount greater than zero", toast());
        host.type("txt_intended_amt", "-").tap("btnnext");
        assertEquals("TermDepositsActivity", activity());
        assertTrue(applications().isEmpty());
        host.type("txt_intended_amt", "50000").tap("btnnext");
        assertTrue(screen().contains("Reference No: AO100001"));
        Map<String, Object> a = applications().get(0);
        // ProductType and Duration are stored as strings, so they are compared with "3" and "12",
        // not numbers.
        assertEquals("3", a.get("ProductType"));
        assertEquals("50000", a.get("IntendedAmount"));
        assertEquals("12", a.get("Duration"));
    }

    @Test
    public void newCustomerSavesAProfileAndAppliesWithKycPhotos() {
        // Registration path: the bank texts a first PIN, typed on the keypad and then as the old
        // PIN, before the customer sets PIN as the new one.
        host.launch(com.norriria.registration.Reg_SplashActivity.class);
        host.tap("buttonaccept").tap("btn_newcustomer");
        host.type("txtFirstName", "Ravi").type("txtLastName", "Menon").type("txtmobileNo", "9445566778")
                .type("txtUserMail", "ravi@example.com").tap("btn_submit").tap("btn_accept").button("positive");
        String first = lastSms();
        keypad(first);
        host.type("edit_oldPin", first).type("edit_newPin", PIN).type("edit_cnfrmPin", PIN).tap("btn_changePin");
        keypad(PIN);
        assertEquals("Reg_HomePageNewCustomerActivity", activity());

        // For a new customer the Deposit button first opens a profile form; the saved profile is
        // then read back from the bank's customer record by name.
        host.tap("button_Deposit");
        host.type("txtdob", "5/6/1990").pick("spinprofession", "1").type("txtmonthllyincome", "40000").type("txtcity", "Kochi")
                .type("txtpostalcode", "682011").tap("btn_submit");
        Map<String, Object> profile = (Map<String, Object>) bank.find("customers", "name", "Ravi Menon").get("profile");
        assertEquals("5/6/1990", profile.get("dob"));
        assertEquals("682011", profile.get("postCode"));

        host.tap("button_ac_SBCDCC").type("Pref_branch", "Kochi Main").tap("btnnext");
        host.tap("btnnext3");
        assertEquals("Ac_openSelfieActivity", activity());
        // Three capture pages, each with its own button id, feed the three image fields checked
        // below.
        photo("button1");
        host.tap("btnnext3");
        photo("button2");
        host.tap("btnnext4");
        photo("button3");
        host.tap("btnnext5");
        assertTrue(screen().contains("Reference No: AO100001"));
        Map<String, Object> a = applications().get(0);
        assertEquals("Ravi Menon", a.get("applicant"));
        for (String img : new String[]{"Photo", "IDProof", "PANCardImage"}) assertTrue(((String) a.get(img)).startsWith("/9j/"));
        host.tap("btn_close_popup");
        assertEquals("Reg_HomePageNewCustomerActivity", activity());
    }

    // ---- requests ----

    @Test
    public void myRequestsListApplicationsComplaintsAndChequeBooks() {
        // Seeds a complaint straight into the bank so that the complaints list shows one row
        // without filing it through the app.
        bank.list("complaints").add(new java.util.LinkedHashMap<>(Map.of("customer", "C1", "complaint", "ATM card not received",
                "status", "Open", "complaintId", 1001.0, "complaintDate", "10/12/2026")));
        signIn();
        host.tap("button_Deposit").tap("button_ac_SBCDCC").type("Pref_branch", "Kochi Main").tap("btnnext").tap("btn_close_popup");
        host.tap("button_requestChequeBook").tap("btn_chequeBook_submit");
        host.tap("button_myrequests");
        String s = screen();
        // screen() renders each ListView with its item count, so these checks pin both the count
        // and a row's text; the screen dump is the failure message.
        assertTrue(s, s.contains("listViewFeedbackStatus ListView (1 items)") && s.contains("AO100001"));
        assertTrue(s, s.contains("listViewComplaint ListView (1 items)") && s.contains("ATM card not received"));
        // The cheque book list is reached by tapping its label, not by a view id.
        host.tapText("Cheque Book");
        s = screen();
        assertTrue(s, s.contains("listViewChequeBook ListView (1 items)") && s.contains(SB));
    }

    @Test
    public void chequeBookRequestIsRecordedAndASecondIsRefusedWhilePending() {
        signIn();
        host.tap("button_requestChequeBook").tap("btn_chequeBook_submit");
        assertEquals("HomePageGridActivity", activity());
        assertEquals(1, bank.list("chequeBookRequests").size());
        assertEquals(SB, bank.list("chequeBookRequests").get(0).get("AccID"));
        // A second request while the first is pending must keep the request screen open, show the
        // toast and leave the bank's list at one entry.
        host.tap("button_requestChequeBook").tap("btn_chequeBook_submit");
        assertEquals("RequestChequeBookActivity", activity());
        assertEquals("Sorry, one of your requests is already pending", toast());
        assertEquals(1, bank.list("chequeBookRequests").size());
    }

    @Test
    public void customerRequestsAPcaAccount() {
        // Signs in with a different account, date of birth and mobile number from the default
        // customer.
        signIn("100200300400601", "02/03/1990", "9123456780");
        host.tap("button_PCA_monthly_statement").tap("btn_Accept");
        assertEquals("HomePageGridActivity", activity());
        assertEquals("PCA", applications().get(0).get("ProductType"));
        host.tap("button_PCA_monthly_statement");
        assertEquals("Your request has already been submitted and is being processed", toast());
        assertEquals(1, applications().size());
    }

    // ---- online deposits ----

    @Test
    public void fixedDepositWithInterestTransferNomineeCertificateAndHardCopy() throws Exception {
        signIn();
        // Both balances are read first, to show that only the chosen current account is debited.
        double sb = balance(SB), before = balance(CA);
        host.tap("button_fixed_deposit").pick("account_spinner", "CA - " + CA).pick("scheme_spinner", "Fixed Deposit").tap("btn_forward");
        host.type("edt_amount", "10000").type("edt_years", "2").pick("spinner_duration", "Year(s)");
        // The rate and maturity amount come from the bank and must match screen() output exactly,
        // quotes included.
        assertTrue(screen().contains("tv_roi AppCompatTextView \"7.0\""));
        assertTrue(screen().contains("edt_maturity_amount AppCompatTextView \"11401.92\""));
        host.tap("btn_forward").tap("btn_forward");
        // Interest every 3 months goes to the savings account; the bank stores the 3 as the string
        // interestEveryMonths.
        host.pick("Spinner_transferto", "SB - " + SB).type("et_frequency", "3").tap("btn_forward");
        host.type("nominee", "Lakshmi").pick("relationship_spinner", "Spouse").type("current_age", "40").tap("btn_forward_next");
        assertEquals("OTPVerificationActivity", activity());
        confirmOtp(lastSms());
        String acno = "100200300900001";
        assertTrue(screen().contains("Account no: " + acno));
        Map<String, Object> d = deposit(acno);
        assertEquals("FD", d.get("type"));
        assertEquals("Lakshmi", d.get("nomineeName"));
        assertEquals("3", d.get("interestEveryMonths"));
        // the account chosen is debited, not the one the interest goes to
        assertEquals(before - 10000, balance(CA), 0.001);
        assertEquals(sb, balance(SB), 0.001);

        // The certificate is saved under the app's documents folder and then offered to a viewer
        // through an outside intent of PDF type.
        host.tap("download_certificate");
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals("application/pdf", view.getType());
        File[] pdfs = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).listFiles();
        // The file is read back as raw bytes; the header, the account number and four fixed bytes
        // at offsets 10 to 13 show the PDF was written byte for byte, which the ISO-8859-1 read in
        // APIRequests.execute keeps intact.
        byte[] bytes = Files.readAllBytes(pdfs[0].toPath());
        String pdf = new String(bytes, "US-ASCII");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains(acno));
        assertEquals("E2E3CFD3", String.format("%02X%02X%02X%02X", bytes[10], bytes[11], bytes[12], bytes[13]));

        // d is the map fetched earlier; its hardCopy flag is set by the bank after the popup
        // closes, so it is read only after the close.
        flip("checkbox_download");
        host.tap("btn_close_popup");
        assertEquals(Boolean.TRUE, d.get("hardCopy"));
        assertEquals("HomePageGridActivity", activity());
    }

    @Test
    public void recurringDepositWithStandingInstructionAndNoNominee() {
        signIn();
        // Three forwards pass the maturity and interest screens unchanged; the nominee switch is
        // then flipped once, and the deposit is stored with an empty nominee name.
        depositTerms("button_recurring_deposit", "Recurring Deposit", "1000", "12", "Month(s)");
        host.tap("btn_forward").tap("btn_forward").tap("btn_forward");
        flip("sNomineeDetailsStatus").tap("btn_forward_next");
        confirmOtp(lastSms());
        assertTrue(screen().contains("Account no: 100200300900001"));
        Map<String, Object> d = deposit("100200300900001");
        assertEquals("RD", d.get("type"));
        assertEquals("1", d.get("standingInstruction"));
        assertEquals("", d.get("nomineeName"));
    }

    @Test
    public void cumulativeDepositCreditedToAnAccountOnMaturity() {
        signIn();
        depositTerms("button_cumulative_deposit", "Cumulative Deposit", "5000", "1", "Year(s)");
        // The transfer-to pick is where the maturity amount goes; with no account picked on the
        // first screen, the deposit is funded from SB.
        host.tap("btn_forward").pick("Spinner_transferto", "CA - 100200300400502").tap("btn_forward");
        assertEquals("NomineeDetailsActivity", activity());
        flip("sNomineeDetailsStatus").tap("btn_forward_next");
        confirmOtp(lastSms());
        Map<String, Object> d = deposit("100200300900001");
        assertEquals("CC", d.get("type"));
        assertEquals("100200300400502", d.get("toAccNo"));
        assertEquals(SB, d.get("fromAccNo"));
    }

    // ---- rules ----

    @Test
    public void aWrongOtpOpensNoDepositAndMovesNoMoney() {
        signIn();
        double before = balance(SB);
        depositTerms("button_cumulative_deposit", "Cumulative Deposit", "5000", "1", "Year(s)");
        host.tap("btn_forward").tap("btn_forward");
        flip("sNomineeDetailsStatus").tap("btn_forward_next");
        String otp = lastSms();
        // Types a code sure to differ from the one texted: 111111 when the text was 000000,
        // otherwise 000000.
        confirmOtp(otp.equals("000000") ? "111111" : "000000");
        assertEquals("OTPVerificationActivity", activity());
        assertEquals("Invalid OTP", toast());
        // A refused OTP must leave no new account and no change to the savings balance.
        assertNull(bank.account("100200300900001"));
        assertEquals(before, balance(SB), 0.001);
    }

    @Test
    public void aDepositOverTheBalanceIsRefused() {
        signIn();
        // 100000 is more than the savings account holds, so the nominee screen stays open with an
        // insufficient-balance toast.
        depositTerms("button_cumulative_deposit", "Cumulative Deposit", "100000", "1", "Year(s)");
        host.tap("btn_forward").tap("btn_forward");
        flip("sNomineeDetailsStatus").tap("btn_forward_next");
        assertEquals("NomineeDetailsActivity", activity());
        assertTrue(toast().startsWith("Insufficient balance"));
        // A deposit that reached the OTP step would add a text, so a count of one shows none was
        // sent for this deposit.
        assertEquals(1, bank.sms.size());
    }

    @Test
    public void theChosenSchemesMinimumsApplyNotTheLastSchemes() {
        signIn();
        // Senior Fixed Deposit refuses 6 months as under 365 days; after backing out twice, plain
        // Fixed Deposit with the same 6 months must be accepted, so the earlier scheme's minimum
        // is not kept.
        depositTerms("button_fixed_deposit", "Senior Fixed Deposit", "20000", "6", "Month(s)");
        host.tap("btn_forward");
        assertEquals("Duration should not be less than 365 day(s)", toast());
        host.back().back();
        depositTerms("button_fixed_deposit", "Fixed Deposit", "2000", "6", "Month(s)");
        assertTrue(screen().contains("tv_roi AppCompatTextView \"6.25\""));
        host.tap("btn_forward");
        assertEquals("MaturityInstructionTermDeposit", activity());
    }

    @Test
    public void aTenYearDepositTakesYearlyInterestTransfers() {
        signIn();
        depositTerms("button_fixed_deposit", "Fixed Deposit", "10000", "10", "Year(s)");
        host.tap("btn_forward").tap("btn_forward");
        // 121 months is refused and the screen stays on FDInterestTransfer; 12 months is accepted
        // for this ten-year deposit.
        host.type("et_frequency", "121").tap("btn_forward");
        assertEquals("FDInterestTransfer", activity());
        host.type("et_frequency", "12").tap("btn_forward");
        assertEquals("NomineeDetailsActivity", activity());
    }

    @Test
    public void aMinorNomineeNeedsAGuardian() {
        signIn();
        depositTerms("button_cumulative_deposit", "Cumulative Deposit", "5000", "1", "Year(s)");
        host.tap("btn_forward").tap("btn_forward");
        // Age 9 makes the nominee a minor, so the first submit, with no guardian, is refused with
        // a toast.
        host.type("nominee", "Anu").pick("relationship_spinner", "Daughter").type("current_age", "9");
        // The state, district and pin picks are stored as codes: Kerala as "1", Ernakulam as "12",
        // and the Kochi pin as "682001".
        host.pick("spinner_state", "Kerala").pick("spinner_district", "Ernakulam").pick("spinner_pin", "Kochi").tap("btn_forward_next");
        assertEquals("NomineeDetailsActivity", activity());
        assertEquals("A minor nominee needs a guardian", toast());
        host.type("et_guardianname", "Anil Kumar").tap("btn_forward_next");
        assertEquals("OTPVerificationActivity", activity());
        confirmOtp(lastSms());
        Map<String, Object> d = deposit("100200300900001");
        // Minor status is stored as the string "1", like the other flags of the deposit.
        assertEquals("1", d.get("nomineeIsMinor"));
        assertEquals("Anil Kumar", d.get("nomineeGuardian"));
        assertEquals("682001", d.get("nomineePost"));
        assertEquals("1", d.get("nomineeState"));
        assertEquals("12", d.get("nomineeDistrict"));
    }
}
