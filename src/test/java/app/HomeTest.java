/*
 * Drives the home screen, its Others menu and the screens they open, taps them and checks the
 * results on the screen dump, the toasts, the intents sent outside the app and the bank object's
 * state and request log. The helpers read that state: the visible text view with a given text,
 * whether a view is on screen, whether the bank's picture has replaced the placeholder. The
 * helpers also change it, adding a transaction to an account. Each test signs in first, since
 * every later step depends on the session. An after-hook waits for background tasks to finish so
 * that one test's work does not spill into the next. A failure rule prints the screen, the toasts
 * and the bank log.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home screen and the account views. */
public class HomeTest extends AppTest {

    /** No background work of this test may run on into the next one. */
    @org.junit.After
    public void quiet() {
        // AsyncTask.THREAD_POOL_EXECUTOR is typed as Executor, and the cast gives access to the
        // active count and the queue. The condition holds only when no task is running and none is
        // waiting, so a task queued behind a running one still counts as pending work.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /**
     * JUnit calls failed() only when a test throws, and this runs before the after-hook. The dump
     * therefore shows the screen as the failing step left it.
     */
    @org.junit.Rule
    public org.junit.rules.TestWatcher onFailure = new org.junit.rules.TestWatcher() {
        @Override
        protected void failed(Throwable e, org.junit.runner.Description d) {
            System.out.println("FAILED AT\n" + screen() + "TOASTS " + host.toasts + "\nLOG " + bank.log);
        }
    };

    /**
     * Every caller lands on the Others menu before tapping its entries, so each one fails here if
     * the tap opened some other screen.
     */
    private void others() {
        host.tap("moreLabelNew");
        assertEquals("OthersActivity", activity());
    }

    /** Whether some of this view lies on the screen, not scrolled off it with a page of its pager. */
    private boolean onScreen(String id) {
        screen();
        // getGlobalVisibleRect returns false when no part of the view is inside the window. A
        // pager page that has been scrolled aside is rejected even though its view still exists.
        return host.find(id).getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** The text view showing exactly this text on the screen. */
    private TextView textView(String text) {
        // Walks the view tree breadth-first, using the list as a queue whose end grows while the
        // loop index moves forward. The first matching view in that order is returned.
        List<View> all = new ArrayList<>();
        all.add(host.top().getWindow().getDecorView());
        for (int i = 0; i < all.size(); i++) {
            View v = all.get(i);
            // The match is on the whole text. For example, "₹ 899.00" matches only a view whose
            // text is exactly that, not one reading "Balance: ₹ 899.00".
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
            if (v instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) all.add(((ViewGroup) v).getChildAt(k));
            }
        }
        // This is reached only after every view under the decor view has been visited without a
        // match.
        throw new AssertionError("no text " + text + " on\n" + screen());
    }

    @SuppressWarnings("unchecked")
    private void addTransaction(String acno, String crordr, double amount, String particulars) {
        // Adds to the account's own transaction list in the bank state, so the change is seen by
        // any later request for that account.
        List<Map<String, Object>> ts = (List<Map<String, Object>>) bank.account(acno).get("transactions");
        Map<String, Object> t = new HashMap<>();
        t.put("crordr", crordr);
        t.put("amount", amount);
        t.put("particulars", particulars);
        // LocalDate.toString gives the ISO form yyyy-MM-dd, so the entry always carries today's
        // date.
        t.put("date", LocalDate.now().toString());
        ts.add(t);
    }

    /** Whether the first row's picture is the one the bank served, not the placeholder. */
    private boolean bankPicture() {
        Drawable d = ((ImageView) host.find("image_member")).getDrawable();
        // Drawables loaded from the same resource share one ConstantState, so a different state
        // means a different image is shown. A null drawable counts as no bank picture.
        return d != null && d.getConstantState() != host.top().getDrawable(R.drawable.member_img_placeholder).getConstantState();
    }

    // ---- the jobs ----

    @Test
    public void homeAndOthersShowTheControlsTheFlagsAllow() {
        signIn();
        String home = screen();
        for (String id : new String[]{"button_pps", "buttonaddbiller", "button_PCA_monthly_statement", "button_Dnmdprocs",
                "button_requestChequeBook", "button_ac_NRI", "button_fixed_deposit"}) {
            // The trailing space in the match keeps an id from being found as the start of a
            // longer id in the screen dump.
            assertTrue(id, home.contains(id + " "));
        }
        host.tap("atmLocatorButton");
        assertTrue(screen().contains("locatorHeadingTextView AppCompatTextView \"ATM Locator\""));
        host.back();
        others();
        String menu = screen();
        for (String id : new String[]{"complaints", "atmblocking", "atmLocator", "branchLocator", "tdsExemption", "ll_coopaisa"}) {
            assertTrue(id, menu.contains(id + " "));
        }
        // This customer's flags show the MMID cancel entry only to the other customer, who is
        // checked in the next test.
        assertFalse(menu.contains("cancelMMID "));
        host.tap("branchLocator");
        assertEquals("LocatorTabbedActivity", activity());
        assertTrue(screen().contains("locatorHeadingTextView AppCompatTextView \"Branch Locator\""));
    }

    @Test
    public void customerWithFewerFlagsSeesFewerControls() {
        // This customer's flags turn off most of the controls the default customer sees. Each id
        // below must be absent.
        signIn("100200300400601", "02/03/1990", "9123456780");
        String home = screen();
        assertTrue(home.contains("txtname AppCompatTextView \"Meera Nair\""));
        for (String id : new String[]{"button_pps", "buttonaddbiller", "button_Dnmdprocs", "button_fixed_deposit", "iv_scanner"}) {
            assertFalse(id, home.contains(id + " "));
        }
        // The Scan QR label is matched by its line in the dump rather than by an id.
        assertFalse(home.contains("- AppCompatTextView \"Scan QR\""));
        others();
        String menu = screen();
        for (String id : new String[]{"atmblocking", "atmLocator", "branchLocator", "tdsExemption", "ll_coopaisa"}) {
            assertFalse(id, menu.contains(id + " "));
        }
        // This is the reverse of the first test: this customer sees the MMID cancel entry.
        assertTrue(menu.contains("cancelMMID "));
    }

    @Test
    public void accountsAreRefreshedAndARowOpensDetailsTransactionsAndSlabs() {
        signIn();
        // The credit is added after sign-in. The balance asserted on the account list can
        // therefore include it only if the list screen asks the bank again.
        addTransaction("100200300400501", "1", 1000, "Cash deposit");
        host.tap("button_psbk");
        assertEquals("Pasbk_AllacountsActivity", activity());
        assertTrue(screen().contains("txtvwAccBalance AppCompatTextView \"₹ 59601.00\""));
        host.row("listvwallaccount", 0);
        assertEquals("AccountAndTransactionDetailsTabbedActivity", activity());
        String s = screen();
        assertTrue(s.contains("\"Cash deposit\"") && s.contains("txtvwLastupdate AppCompatTextView \"Last updated on:"));
        assertTrue(s.contains("\"Savings account, Main branch\""));
        host.tapText("Account");
        // Tapping the tab must also scroll its page into view, not just select the tab.
        assertTrue(onScreen("detailsTableLayout")); // the tab's page is the one on the screen
        host.back();
        // Row 2 is an account that has slab details, and all 12 rows of them must be listed and
        // visible.
        host.row("listvwallaccount", 2);
        host.tapText("Slab details");
        assertTrue(screen().contains("slabDetails RecyclerView (12 rows)"));
        assertTrue(onScreen("slabDetails"));
    }

    @Test
    public void statementForTwoDatesOnlineOfflineAndItsPdf() throws Exception {
        signIn();
        host.tap("button_mini_stmnt");
        // The range starts on 2 November, so the Salary credit checked below, which appears once
        // the From date moves to 1 November, must be left out here.
        host.type("editFrom", "2026-11-02").type("editTo", "2026-11-30").tap("btnOk");
        assertEquals("Pasbk_trnscnHistoryActivity", activity());
        String online = screen();
        assertTrue(online.contains("\"ATM withdrawal\"") && online.contains("\"Electricity bill\""));
        assertFalse(online.contains("Salary credit"));
        host.back();

        // Back on the date screen with the same dates, the download writes the PDF in the
        // background. The test waits until the newest outside intent is the viewer before reading
        // it.
        host.tap("downloadStatementButton");
        waitFor(() -> Intent.ACTION_VIEW.equals(host.outside.get(host.outside.size() - 1).getAction()));
        Intent view = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        // The content URI's last segment names the file in the app's external Documents folder, so
        // the saved bytes can be read back directly.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS),
                uri.getLastPathSegment());
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text = new String(bytes, "US-ASCII");
        assertTrue(text.startsWith("%PDF-1.4"));
        // the binary comment line is saved as sent, not decoded as text
        assertEquals("E2E3CFD3", String.format("%02X%02X%02X%02X", bytes[10], bytes[11], bytes[12], bytes[13]));
        assertTrue(text.contains("ATM withdrawal") && !text.contains("Salary credit"));

        // Offline, no request may reach the bank, so the log size must not change. Yet the wider
        // range from 1 November now shows the Salary credit, which the earlier online query never
        // returned, so these rows come from what the app already holds.
        host.network(false);
        int before = bank.log.size();
        host.type("editFrom", "2026-11-01").tap("btnOk");
        String offline = screen();
        assertTrue(offline.contains("\"Salary credit\"") && offline.contains("\"Electricity bill\""));
        assertEquals(before, bank.log.size());
    }

    @Test
    public void quitAsksFirst() {
        home();
        // Back on the home screen asks for confirmation before quitting, and No must leave the
        // home screen in place.
        host.back();
        assertTrue(screen().contains("popup_title AppCompatTextView \"Quit\""));
        host.tap("btn_no");
        assertEquals("HomePageGridActivity", activity());
    }

    @Test
    public void transactionHistoryDetailsAndShare() {
        signIn();
        // The recharge gives the Recharge filter exactly one row. Its time must not show as
        // 00:00:00, which would mean the time part was lost.
        host.tap("buttonprepaid").type("txtRcMobile", "9123412345").type("txtRcAmount", "149").tap("btn_recharge");
        host.tap("historyLabelNew");
        assertEquals("TransactionHistoryActivity", activity());
        host.pick("spCategory", "Recharge");
        assertTrue(screen().contains("rvTransactionHistory RecyclerView (1 rows)"));
        assertFalse(screen().contains("00:00:00"));
        host.pick("spCategory", "All");
        // With the category reset to All, the month filter leaves one row, and that row opens as
        // an 899 Bill Payment, not the recharge.
        host.pick("spMonth", "Nov 2026");
        assertTrue(screen().contains("rvTransactionHistory RecyclerView (1 rows)"));
        host.row("rvTransactionHistory", 0);
        assertEquals("TransactionHistoryDetailsActivity", activity());
        String s = screen();
        assertTrue(s.contains("tvAmount AppCompatTextView \"₹ 899.00\"") && s.contains("typeTv AppCompatTextView \"Bill Payment\""));
        host.tap("txtshare");
        Intent chooser = host.outside.get(host.outside.size() - 1);
        // The share button sends a chooser. The actual ACTION_SEND intent is wrapped inside it as
        // EXTRA_INTENT, and it must carry the file as a URI stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    @Test
    public void recentActivityListsTheLoginsOfThisDevice() {
        signIn();
        others();
        host.tap("my_activity");
        assertEquals("RecentActivity", activity());
        String s = screen();
        // The list must show exactly as many rows as the bank records. Asking for at least 2 makes
        // sure the count is not met trivially by a single login.
        int logins = bank.list("activity").size();
        assertTrue(logins >= 2);
        assertTrue(s.contains("listvwrecent ListView (" + logins + " items)"));
        assertTrue(s.contains("recentTID AppCompatTextView \"host-device-0001\""));
    }

    @Test
    public void newsHeadingOpensItsText() {
        signIn();
        others();
        host.tap("news");
        assertTrue(screen().contains("\"Deposit rates revised\""));
        // Row 1 is the second heading, and opening it must show that item's full text.
        host.row("listvwnewsheading", 1);
        assertEquals("news_contentActivity", activity());
        assertTrue(screen().contains("content AppCompatTextView \"Fixed deposits of one year and above now earn 7.25% a year.\""));
    }

    @Test
    public void aboutAndContactShowTheBanksPeopleAndOffices() {
        signIn();
        others();
        host.tap("about");
        assertTrue(screen().contains("about_title TextView \"K. Raman, Chairman\""));
        assertTrue(bankPicture());
        host.back();
        host.tap("contact");
        // The contact screen loads behind a dialog. The dump is taken only after the dialog
        // closes, so it reflects the loaded offices.
        waitFor(() -> host.dialog() == null);
        String s = screen();
        assertTrue(s.contains("\"Main Branch\"") && s.contains("phone_number AppCompatTextView \"1800-000-000\""));
        // The contact screen must not still show the people from the about screen it came back
        // from.
        assertFalse(s.contains("Chairman"));
        assertTrue(bankPicture());
    }

    @Test
    public void atmLocatorListsTheTypedPlace() {
        signIn();
        others();
        host.tap("atmLocator");
        host.type("placeSearchEditText", "Pattom").tap("searchImageButton");
        // The search fills the results, and the List tab shows them as rows. Exactly one place
        // matches the typed name.
        host.tapText("List");
        String s = screen();
        assertTrue(s.contains("placeListRecyclerView RecyclerView (1 rows)"));
        assertTrue(s.contains("placeNameTextView AppCompatTextView \"MyBank ATM, Pattom Plaza, Pattom\""));
    }

    @Test
    public void positivePayChequeIsRegisteredAndListed() {
        signIn();
        host.tap("button_pps").tap("layoutReqest");
        assertEquals("PPS_RequestActivity", activity());
        host.pick("spAccount", "CA - 100200300400502");
        host.type("etChequePrefix", "CHQ").type("etChequeNo", "000122").type("etChequeDate", "20/12/2026")
                .type("etInFavour", "Ravi Menon").type("etAmount", "2500").tap("btnSubmit");
        assertEquals("HomePageGridActivity", activity());
        // Index 1 is read because the bank already holds one request, which is also why the status
        // list below expects 2 rows.
        Map<String, Object> p = bank.list("ppsRequests").get(1);
        assertEquals("100200300400502", p.get("AcNo"));
        // The typed "2500" is sent as a two-decimal string.
        assertEquals("2500.00", p.get("Amount"));
        host.tap("button_pps").tap("layoutStatus");
        String s = screen();
        assertTrue(s.contains("rvRequests RecyclerView (2 rows)"));
        assertTrue(s.contains("chequeNo AppCompatTextView \"Cheque No: CHQ 000122\"") && s.contains("\"Pending\""));
    }

    @Test
    public void tdsExemptionIsSavedWithOtpAndShownInHistory() {
        signIn();
        others();
        host.tap("tdsExemption");
        assertTrue(screen().contains("titleTv AppCompatTextView \"TDS Exemption - Form 15G\""));
        host.tap("btnSave");
        assertEquals("OTPVerificationActivity", activity());
        // A wrong OTP keeps the OTP screen open and shows a toast. Only the OTP texted by the bank
        // moves on.
        host.type("txtpaymntOTP", "000000").tap("btn_paymntotpSubmit");
        assertEquals("OTPVerificationActivity", activity());
        assertEquals("Invalid OTP", host.toasts.get(host.toasts.size() - 1));
        // Moves the Robolectric clock on by two seconds before the second submission.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(2));
        host.type("txtpaymntOTP", lastSms()).tap("btn_paymntotpSubmit");
        assertEquals("TDSLandingActivity", activity());
        // The request date must be today in dd/MM/yyyy form, the same pattern formatted here.
        assertTrue(screen().contains("filedDate AppCompatTextView \"Request Date : "
                + LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "\""));
        host.tap("btnView");
        // Two rows: the request just saved plus one the bank already held.
        assertTrue(screen().contains("list RecyclerView (2 rows)"));
    }

    @Test
    public void pcaStatementForAChosenMonth() {
        signIn();
        host.tap("button_PCA_monthly_statement");
        assertEquals("MonthlyStatementActivity", activity());
        // The available amount is shown with a leading space before the rupee sign, and the match
        // includes it.
        assertTrue(screen().contains("ac_available AppCompatTextView \" ₹ 47210.00\""));
        host.tap("txtmonthandyear");
        host.pick("picker_month", "November");
        // Confirming the picker with its positive button and then pressing Go limits the list to
        // November. November's rows appear and a purchase from another month does not.
        host.button("positive").tap("btn_go");
        String s = screen();
        assertTrue(s, s.contains("\"Purchase - Grocery Mart\"") && s.contains("\"Payment received\""));
        assertFalse(s.contains("Purchase - Fuel"));
    }

    @Test
    public void notificationsWithTheirBadgeAndQuit() {
        signIn();
        host.push(Map.of("title", "Salary", "message", "Your salary is credited"));
        host.tap("iv_notification");
        assertEquals("NotificationDisplayActivity", activity());
        assertTrue(screen().contains("\"Your salary is credited\""));
        host.back();
        // The badge on the home screen still counts the one pushed notification after it has been
        // opened.
        assertTrue(screen().contains("count AppCompatTextView \"1\""));

        host.tap("iv_logout").tap("btn_no");
        assertEquals("HomePageGridActivity", activity());
        SecurityManager was = System.getSecurityManager();
        // Quitting calls System.exit. This manager turns the exit into a SecurityException that
        // carries the status, so the test JVM keeps running. The empty checkPermission allows
        // every other check so that nothing else is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            host.tap("iv_logout").tap("btn_yes");
            // The AssertionError is not a SecurityException, so if the app does not exit, this
            // error escapes the catch and fails the test.
            throw new AssertionError("the app did not quit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The previous manager is restored even when the assertion fails, so later tests run
            // under it.
            System.setSecurityManager(was);
        }
        assertTrue(host.top().isFinishing());
    }

    // ---- the rules they rest on ----

    @Test
    public void statementRefusesEmptyFutureAndReversedDates() {
        signIn();
        host.tap("button_mini_stmnt");
        // Each bad input must leave a toast explaining the refusal, checked one case at a time: an
        // empty date, then a date after today, then a From date after the To date.
        host.type("editFrom", "").tap("btnOk");
        assertEquals("All fields are required", host.toasts.get(host.toasts.size() - 1));
        host.type("editFrom", LocalDate.now().minusDays(3).toString()).type("editTo", LocalDate.now().plusDays(1).toString()).tap("btnOk");
        assertEquals("The dates cannot be later than today", host.toasts.get(host.toasts.size() - 1));
        host.type("editFrom", "2026-11-30").type("editTo", "2026-11-01").tap("btnOk");
        assertEquals("The From date cannot be later than the To date", host.toasts.get(host.toasts.size() - 1));
        // The fields still hold the reversed dates from the previous step, 30 to 1 November, so
        // the download must be refused too. The test stays on the date screen and no viewer intent
        // is sent.
        host.tap("downloadStatementButton");
        assertEquals("Pasbk_trnscnFromToActivity", activity());
        assertTrue(host.outside.stream().noneMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
        // Equal From and To dates are accepted, so a range of a single day is allowed.
        host.type("editFrom", "2026-11-30").type("editTo", "2026-11-30").tap("btnOk");
        assertEquals("Pasbk_trnscnHistoryActivity", activity());
    }

    @Test
    public void transactionRowsTellCreditFromDebitAndTheBalanceSide() {
        signIn();
        host.tap("button_psbk").row("listvwallaccount", 0);
        // The 899 debit is shown in red and the 12000 credit in green. The colours are compared as
        // packed ARGB integers.
        assertEquals(Color.parseColor("#FF0000"), textView("₹ 899.00").getCurrentTextColor());
        assertEquals(Color.parseColor("#088A08"), textView("₹ 12000.00").getCurrentTextColor());
        String s = screen();
        assertTrue(s.contains("\"Credit\"") && s.contains("\"Debit\""));
        assertTrue(s.contains("\"Balance: ₹ 58601.00 Cr\"") && s.contains("\"Balance: ₹ 62000.00 Cr\""));
        // Row 3 is an account whose running balance is marked Dr, while the first account's
        // balances are marked Cr.
        host.back().row("listvwallaccount", 3);
        assertTrue(screen().contains("\"Balance: ₹ 114050.00 Dr\""));
    }
}
