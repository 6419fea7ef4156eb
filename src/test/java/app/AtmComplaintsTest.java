/*
 * Drives the app through ATM card blocking and unblocking, complaint filing and the loan demand
 * screens, each test starting from AppTest's fresh bank state and new host. A test signs a
 * customer in, walks menus by view id through the host, then checks both the screen dump and what
 * the bank server recorded: a card's blocked flag, the complaints list, the request log. OTPs are
 * read back from the bank's last SMS, so the step that makes the bank text one must run before
 * lastSms. Pictures for complaints are generated here as random-dot PNGs sized to fall in chosen
 * size bands.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/** ATM card blocking and unblocking, complaints and loan demands. */
public class AtmComplaintsTest extends AppTest {
    // ---- ATM cards ----

    private void atmScreen(String option) {
        // Opens the ATM dialog from the top menu, selects the radio option passed in
        // (rbatmblocking or rbatmunblocking) and confirms; the current screen must carry menuTop,
        // which is why the tests call it from home or after a flow that returns there.
        host.tap("menuTop").tap("atmblocking").tap(option).tap("btnatmfunctions");
    }

    /**
     * Types the OTP and submits it, a few seconds on as a person reading the SMS would be (the
     * screen ignores a submit within its first second of the device clock).
     */
    private void otp(String code) {
        // The 3000 ms step on the host's device clock is what carries the submit past the screen's
        // one-second guard; without it the code would be ignored and the test would stay on the
        // OTP screen.
        host.elapse(3000);
        host.type("txtpaymntOTP", code).tap("btn_paymntotpSubmit");
    }

    /**
     * Reads the card record from the bank's cards collection by its masked number, so assertions
     * check the bank's own state rather than only what the screen says.
     */
    private Map<String, Object> card(String no) {
        return bank.find("cards", "cardNo", no);
    }

    /**
     * Blocks C1's one card on the first account end to end: reason, remarks, OTP from the SMS,
     * then the toast, the bank's blocked flag and the card now offered for unblocking.
     */
    @Test
    public void blockCardFromTheHomeAtmDialog() {
        home();
        atmScreen("rbatmblocking");
        assertEquals("ATMBlockActivity", activity());
        assertTrue(screen().contains("spAtmCardNolist AppCompatSpinner \"6071XXXXXXXX4321\" (1 items)"));
        host.pick("spBlockingReason", "Stolen").type("etBlockRemarks", "Taken with my wallet").tap("fabSubmit");
        assertEquals("OTPVerificationActivity", activity());
        otp(lastSms());
        assertEquals("HomePageGridActivity", activity());
        assertTrue(screen().contains("toast: ATM card 6071XXXXXXXX4321 blocked"));
        assertEquals(true, card("6071XXXXXXXX4321").get("blocked"));
        // Reopening the dialog on the unblock option shows the block is visible in the app too,
        // not just in the bank record.
        atmScreen("rbatmunblocking");
        assertTrue(screen().contains("card_number AppCompatTextView \"6071XXXXXXXX4321\""));
    }

    /**
     * Relies on the seed holding card 6071XXXXXXXX8765 already blocked: the unblock list starts
     * with that one row, which this test unblocks through the OTP screen.
     */
    @Test
    public void unblockCardAndSeePreviousRequests() {
        home();
        atmScreen("rbatmunblocking");
        assertTrue(screen().contains("rvBlockedatm RecyclerView (1 rows)"));
        host.row("rvBlockedatm", 0).tap("btnok");
        otp(lastSms());
        assertTrue(screen().contains("toast: ATM card 6071XXXXXXXX8765 unblocked"));
        assertEquals(false, card("6071XXXXXXXX8765").get("blocked"));
        atmScreen("rbatmblocking");
        host.tap("tvPreviousRequest");
        String s = screen();
        assertTrue(s, s.contains("rvBlockHistory RecyclerView (2 rows)"));
        // The history holds two rows; the index comparison checks that the Unblocked entry is
        // listed above the Blocked one.
        assertTrue(s.indexOf("status AppCompatTextView \"Unblocked\"") < s.indexOf("status AppCompatTextView \"Blocked\""));
    }

    /**
     * Two refusals in one test: a submit with empty remarks must stay on the form with no
     * atm-block-request in the bank log, then a wrong OTP must keep the OTP screen and leave the
     * card unblocked.
     */
    @Test
    public void blockIsRefusedWithoutRemarksOrWithAWrongOtp() {
        home();
        atmScreen("rbatmblocking");
        host.tap("fabSubmit");
        assertEquals("ATMBlockActivity", activity());
        assertFalse(bank.log.toString().contains("atm-block-request"));
        host.type("etBlockRemarks", "Lost").tap("fabSubmit");
        String otp = lastSms();
        // Sends a code that cannot match the texted one: if the real OTP happens to be 000000,
        // 111111 is used instead.
        otp(otp.equals("000000") ? "111111" : "000000");
        assertEquals("OTPVerificationActivity", activity());
        assertTrue(screen().contains("toast: Invalid OTP"));
        assertEquals(false, card("6071XXXXXXXX4321").get("blocked"));
    }

    @Test
    public void anAccountWithoutCardsKeepsNoCardOfTheAccountBefore() {
        // Turns ATM on for the second account in the bank before sign-in, so that account is
        // offered in the list even though it has no card.
        bank.account("100200300400502").put("IsATMActive", true);
        home();
        atmScreen("rbatmblocking");
        host.pick("spAtmAccountlist", "CA - 100200300400502");
        // The card list reloads in the background after the account is picked, so the test polls
        // until the empty-card message shows before checking that the spinner is empty.
        waitFor(() -> screen().contains("No active ATM card for this account"));
        assertTrue(screen(), screen().contains("spAtmCardNolist AppCompatSpinner \"\" (0 items)"));
        // Submitting now must be refused inside the app, with no block request reaching the bank.
        host.type("etBlockRemarks", "Lost").tap("fabSubmit");
        assertEquals("ATMBlockActivity", activity());
        assertTrue(screen().contains("toast: You have no ATM card to block"));
        assertFalse(bank.log.toString().contains("atm-block-request"));
    }

    // ---- complaints ----

    private static String text(int id) {
        // Reads a string resource of the app under test, so the toast checks follow the app's own
        // wording.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A PNG of random dots, w x h: about 3 bytes a dot, as such pictures barely compress. */
    private static byte[] png(int w, int h) {
        // Seed 7 makes the picture, and so its byte size, the same on every run. Worked sizes:
        // 60x40 is 2,400 dots, a few kilobytes; 700x500 is 350,000 dots, about 1,050,000 bytes,
        // just over 1 MB (1,048,576); 1300x1100 is 1,430,000 dots, about 4,290,000 bytes, over 4
        // MB (4,194,304).
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(7);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) img.setRGB(x, y, r.nextInt(0x1000000));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            // Writing to memory leaves no file to fail on; an IOException is still rethrown
            // unchecked so the helper stays usable inside expressions.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * Returns the newest complaint the bank stored, or null when there is none, which lets tests
     * prove that nothing was sent.
     */
    private Map<String, Object> lastComplaint() {
        List<Map<String, Object>> all = bank.list("complaints");
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Asserting the screen here makes a wrong menu path fail at once, not at a later tap on a
     * missing view.
     */
    private void complaints() {
        host.tap("menuTop").tap("complaints");
        assertEquals("ComplaintHomeActivity", activity());
    }

    /**
     * Picks the third category, Recharge, and its first sub-issue, adds a mobile number and a
     * gallery picture; the bank's complaint text must join category, sub-issue and mobile, and
     * docSize must be positive for the attachment.
     */
    @Test
    public void rechargeComplaintByCategoryWithMobileAndPicture() {
        signIn();
        complaints();
        host.row("complaint_recyclerView", 2);
        assertTrue(screen().contains("problem_heading AppCompatTextView \"Recharge\""));
        host.row("subIssueRecyclerView", 0);
        host.type("phone_number", "9812345678").tap("add_screenshots");
        host.gallery("bill.png", png(60, 40));
        assertTrue(screen().contains("screenshot_name AppCompatTextView \"bill.png\""));
        host.tap("send_complaint_button");
        assertEquals("ComplaintHomeActivity", activity());
        assertTrue(screen().contains("toast: " + text(com.talreria.mybank.bankpassbook.R.string.complaint_success_message)));
        Map<String, Object> c = lastComplaint();
        assertEquals("Recharge: Recharge not credited, mobile 9812345678", c.get("complaint"));
        assertEquals("bill.png", c.get("fileName"));
        assertTrue((Double) c.get("docSize") > 0);
    }

    /**
     * Three refusals in order, each with its own message: empty number, a five-digit number, and a
     * ten-digit number the app still rejects; afterwards the form is still open and the bank holds
     * no complaint.
     */
    @Test
    public void rechargeComplaintNeedsAValidMobileNumber() {
        signIn();
        complaints();
        host.row("complaint_recyclerView", 2).row("subIssueRecyclerView", 0);
        host.tap("send_complaint_button");
        assertTrue(screen().contains("toast: " + text(com.talreria.mybank.bankpassbook.R.string.recharge_empty_phone_no)));
        host.type("phone_number", "98123").tap("send_complaint_button");
        assertTrue(screen().contains("toast: " + text(com.talreria.mybank.bankpassbook.R.string.enter_valid_mobile_number)));
        host.type("phone_number", "1234567890").tap("send_complaint_button");
        assertTrue(screen().contains("toast: " + text(com.talreria.mybank.bankpassbook.R.string.complaint_error_message_invalid_mobile_no)));
        assertEquals("SubmitComplaintActivity", activity());
        assertEquals(null, lastComplaint());
    }

    /**
     * Runs the missing-field messages (both, subject, description) before one valid submit, then
     * finds that complaint under My requests as subject and description joined by a colon.
     */
    @Test
    public void freeComplaintNeedsTitleAndDescriptionAndShowsInMyRequests() {
        signIn();
        complaints();
        host.tap("fab_add_complaint").tap("submit_complaint_button");
        assertTrue(screen().contains("toast: " + text(com.talreria.mybank.bankpassbook.R.string.both_tiltle_and_description_missing)));
        host.type("contentEditText", "Passbook not updated since May").tap("submit_complaint_button");
        assertTrue(screen().contains("toast: " + text(com.talreria.mybank.bankpassbook.R.string.fill_title)));
        // Clearing the description while filling the subject isolates the missing-description
        // case.
        host.type("contentEditText", "").type("subjectEditText", "Passbook").tap("submit_complaint_button");
        assertTrue(screen().contains("toast: " + text(com.talreria.mybank.bankpassbook.R.string.fill_description)));
        assertEquals(null, lastComplaint());
        host.type("contentEditText", "Passbook not updated since May").tap("submit_complaint_button");
        assertEquals("ComplaintHomeActivity", activity());
        host.back().back();
        host.tap("button_myrequests").tapText("Complaints");
        assertTrue(screen().contains("txtvwRequest TextView \"Passbook: Passbook not updated since May\""));
    }

    /**
     * Three size bands: at 4 MB or more the picture is refused with a toast and the complaint goes
     * with docSize 0; between 1 and 4 MB it goes shorter than its own Base64 text; under 1 MB it
     * goes unchanged, so docSize equals its Base64 length.
     */
    @Test
    public void attachedPictureIsSentAsIsUnder1MbCompressedUnder4MbAndRefusedAbove() {
        signIn();
        complaints();
        byte[] big = png(1300, 1100);
        // Guards the generated size, so the test fails here if the encoder ever yields a picture
        // outside the band it is meant to hit.
        assertTrue(big.length >= 4 * 1024 * 1024);
        host.tap("fab_add_complaint").tap("add_screenshots");
        host.gallery("big.png", big);
        assertTrue(screen().contains("toast: Selected file should be less than 4 MB."));
        host.type("subjectEditText", "Big").type("contentEditText", "Too big a picture").tap("submit_complaint_button");
        assertEquals(0.0, lastComplaint().get("docSize"));

        byte[] mid = png(700, 500);
        assertTrue(mid.length > 1024 * 1024 && mid.length < 4 * 1024 * 1024);
        host.tap("fab_add_complaint").tap("add_screenshots");
        host.gallery("mid.png", mid);
        host.type("subjectEditText", "Mid").type("contentEditText", "A picture of 1 to 4 MB").tap("submit_complaint_button");
        double sent = (Double) lastComplaint().get("docSize");
        assertTrue(sent > 0 && sent < Base64.encodeToString(mid, Base64.DEFAULT).length());

        byte[] small = png(200, 100);
        host.tap("fab_add_complaint").tap("add_screenshots");
        host.gallery("small.png", small);
        host.type("subjectEditText", "Small").type("contentEditText", "A small picture").tap("submit_complaint_button");
        assertEquals("small.png", lastComplaint().get("fileName"));
        assertEquals((double) Base64.encodeToString(small, Base64.DEFAULT).length(), lastComplaint().get("docSize"));
    }

    // ---- loan demands ----

    @Test
    public void monthsDemandsAndADemandsDetails() {
        // Month index 2 of spinnerDate holds one vehicle loan demand; its detail total 3950.00 is
        // principal 3000.00 plus interest 950.00.
        signIn();
        host.tap("button_Dnmdprocs");
        assertEquals("DemandRecoveryActivityTest", activity());
        host.pick("spinnerDate", "2");
        assertTrue(screen().contains("rvdemandprocessing RecyclerView (1 rows)"));
        assertTrue(screen().contains("tvproduct AppCompatTextView \"Vehicle Loan\""));
        host.row("rvdemandprocessing", 0);
        String s = screen();
        assertTrue(s.contains("tvAccNo AppCompatTextView \"100200300400510\""));
        assertTrue(s.contains("tvDemandPrincipals AppCompatTextView \"3000.00\""));
        assertTrue(s.contains("tvDemandInterest AppCompatTextView \"950.00\""));
        assertTrue(s.contains("tvTotal AppCompatTextView \"3950.00\""));
        // three months back nothing was repaid; the last month's part payment is not this month's
        assertTrue(s.contains("tvRecoveryTotal AppCompatTextView \"0.00\""));
    }

    /**
     * Totals follow the filter: index 0 lists two demands summing to 12750.00, index 2 the single
     * 3950.00 demand the detail test also opens.
     */
    @Test
    public void monthFilterListsAndTotalsOnlyThatMonthsDemands() {
        signIn();
        host.tap("button_Dnmdprocs");
        host.pick("spinnerDate", "0");
        assertTrue(screen().contains("rvdemandprocessing RecyclerView (2 rows)"));
        assertTrue(screen().contains("totalDemand AppCompatTextView \"12750.00\""));
        host.pick("spinnerDate", "2");
        assertTrue(screen().contains("rvdemandprocessing RecyclerView (1 rows)"));
        assertTrue(screen().contains("totalDemand AppCompatTextView \"3950.00\""));
    }
}
