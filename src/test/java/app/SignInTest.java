/*
 * Runs the app's start, registration and mPIN sign-in flows under Robolectric. Each test drives
 * screens through host by view id (launch, tap, type, keypad) and then checks the top activity's
 * name, the rendered screen text, toasts, and the records the bank object keeps (devices,
 * customers, config, request log, SMS). Tests that need a second start of the app call relaunch,
 * which restarts the host and answers the phone-permission request. Config entries are written
 * before Reg_SplashActivity is launched or restarted, so that start already sees them. The idle
 * and touch helpers age the stored last-activity time to test the session timeout without moving
 * the clock.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;

import com.norriria.DB.DatabaseHelper;
import com.norriria.firebase.NotificationDisplayActivity;
import com.norriria.registration.Reg_SplashActivity;
import com.talreria.mybank.bankpassbook.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import stub.Host;

/** The start and the sign-in jobs. */
public class SignInTest extends AppTest {
    /**
     * The Robolectric application. It supplies string resources, the shared preferences the app
     * writes, and the lifecycle callbacks that sim registers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void customerRegistersAndReachesTheHomeScreen() {
        signIn();
        // screen() renders each view as `id Class "text"`, so this matches the name label on the
        // home screen of the signed-in customer.
        assertTrue(screen().contains("txtname AppCompatTextView \"Anil Kumar\""));
    }

    @Test
    public void wrongDateOfBirthIsRefused() {
        host.launch(Reg_SplashActivity.class);
        host.tap("buttonaccept").tap("btn_existingcustomer");
        // The same account is entered with 15/8/1985 in forgotMpinSendsANewOneToSet, so 16/08/1985
        // is the mismatching date here.
        host.type("edit_accno", "100200300400501").type("edit_dob", "16/08/1985").type("edit_mobileNo", "9876543210");
        host.tap("btn_submit").tap("btn_accept");
        // The registration is refused: the app stays on this screen and the bank sends no SMS.
        assertEquals("RegistrationActivity", activity());
        assertTrue(bank.sms.isEmpty());
    }

    // ---- helpers ----

    /** The next start of the app on this device; Android asks once for the phone permission and the person allows it. */
    private void relaunch() {
        host.restart();
        // The permission answer is given only when a screen is on top and it asked for a
        // permission. A restart that asks for nothing gets no answer.
        if (host.top() != null && shadowOf(host.top()).getLastRequestedPermission() != null) host.allow();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> config() {
        // Tests write into the returned map to change the config the bank serves to the app.
        return (Map<String, Object>) bank.state.get("config");
    }

    private Map<String, Object> device() {
        // The bank's record for this test device. Tests read customer, pin, locked and active from
        // it.
        return bank.find("devices", "id", Host.DEVICE_ID);
    }

    /** Registers a non-customer from the start and signs in up to the new-customer home. */
    private void publicUser() {
        host.launch(Reg_SplashActivity.class);
        host.tap("buttonaccept").tap("btn_newcustomer");
        host.type("txtFirstName", "Asha").type("txtLastName", "Menon").type("txtCountryCode", "+91")
                .type("txtmobileNo", "9000011111").type("txtUserMail", "asha@mail.example");
        host.tap("btn_submit").tap("btn_accept").button("positive");
        // The first SMS holds a temporary PIN. It is keyed in once, then used as the old PIN when
        // the test sets PIN as the new one.
        String first = lastSms();
        keypad(first);
        host.type("edit_oldPin", first).type("edit_newPin", PIN).type("edit_cnfrmPin", PIN).tap("btn_changePin");
        keypad(PIN);
        assertEquals("Reg_HomePageNewCustomerActivity", activity());
    }

    /**
     * Null until sim is first called. The lifecycle callback reads this field each time an
     * activity is created.
     */
    private String line;

    /** The SIM in the phone: the line number every screen's TelephonyManager reads. */
    private void sim(String number) {
        // The callback is registered only on the first call. Later calls only change the field, so
        // screens created afterwards get the new number while existing ones keep the old one.
        if (line == null) {
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(android.app.Activity a, android.os.Bundle b) {
                    shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(line);
                }

                public void onActivityStarted(android.app.Activity a) { }

                public void onActivityResumed(android.app.Activity a) { }

                public void onActivityPaused(android.app.Activity a) { }

                public void onActivityStopped(android.app.Activity a) { }

                public void onActivitySaveInstanceState(android.app.Activity a, android.os.Bundle b) { }

                public void onActivityDestroyed(android.app.Activity a) { }
            });
        }
        line = number;
    }

    // ---- jobs ----

    @Test
    public void registeredDeviceGoesStraightToMpinLoginOnTheNextStart() {
        signIn();
        relaunch();
        assertEquals("Reg_mPinActivity", activity());
        keypad(PIN);
        assertEquals("HomePageGridActivity", activity());
    }

    @Test
    public void newDeviceSeesConsentThenTheRegistrationOptions() {
        // With these two config values, the splash shows the consent screen and then the SIM and
        // normal registration choices.
        config().put("IsAcopenActive", "0");
        config().put("install_type", "2");
        host.launch(Reg_SplashActivity.class);
        assertTrue(screen().contains("buttonreject"));
        host.tap("buttonaccept");
        assertTrue(screen().contains("btSimRegistration"));
        host.tap("btNormalRegistration");
        assertEquals("RegistrationActivity", activity());
    }

    @Test
    public void remoteAccessAppStopsTheStart() {
        // With this package installed, the start lists it in rvAppsList and offers only exit. The
        // empty bank.log shows no request reached the bank.
        host.install("com.anydesk.anydeskandroid");
        host.launch(Reg_SplashActivity.class);
        assertTrue(screen().contains("rvAppsList RecyclerView (1 rows)"));
        host.tap("btn_exit");
        // An empty name means no activity is left on screen.
        assertEquals("", activity());
        assertTrue(bank.log.isEmpty());
    }

    @Test
    public void nonCustomerRegistersAndReachesTheirHome() {
        publicUser();
        assertTrue(screen().contains("txtname AppCompatTextView \"Asha Menon\""));
        // The device record's customer id leads to the customer record the registration created.
        Map<String, Object> c = bank.find("customers", "id", (String) device().get("customer"));
        assertEquals(false, c.get("isCustomer"));
        assertEquals("asha@mail.example", c.get("email"));
    }

    @Test
    public void simRegistrationStoresTheSimTheSplashChecks() {
        config().put("IsAcopenActive", "0");
        config().put("install_type", "2");
        host.launch(Reg_SplashActivity.class);
        host.tap("buttonaccept").tap("btSimRegistration").allow();
        // the app asks Play services for the number hint; the host has none and answers with a failure
        waitFor(() -> host.toasts.contains("An error occurred!"));
        assertTrue(host.toasts.contains("An error occurred!"));
        host.hint("+919123456780");
        assertTrue(screen().contains("txtMobileNo AppCompatTextView \"+91 9123456780\""));
        host.type("edit_accno", "100200300400601").type("edit_dob", "02/03/1990").tap("btn_submit").button("positive");
        assertEquals("Reg_mPinActivity", activity());
        // Account 100200300400601 with this birth date belongs to customer C2. The same pair is
        // used in nonCustomerUpgradesToCustomer.
        assertEquals("C2", device().get("customer"));
        // the phone can't read its line number; the bank now checks the SIM at every start
        config().put("install_type", "1");
        relaunch();
        assertEquals("Reg_mPinActivity", activity());
        // The SIM now reports a number other than the registered 9123456780. The next start must
        // stop with the SIM error.
        sim("9000000000");
        relaunch();
        assertTrue(screen().contains("SIM Error"));
    }

    @Test
    public void nonCustomerUpgradesToCustomer() {
        publicUser();
        host.tap("button_upgrade");
        host.type("edit_accno", "100200300400601").type("edit_dob", "02/03/1990");
        host.tap("btn_submit").tap("btn_accept").button("positive");
        assertEquals("C2", device().get("customer"));
        keypad(PIN);
        host.tap("btn_accept");
        assertEquals("HomePageGridActivity", activity());
        assertTrue(screen().contains("txtname AppCompatTextView \"Meera Nair\""));
    }

    @Test
    public void wrongMpinIsRefusedAndRepeatedFailuresLock() {
        signIn();
        relaunch();
        // Each wrong PIN gives the invalid-PIN toast. After the third, the toast changes to the
        // lock message and the device record is marked locked.
        keypad("0000");
        assertEquals(app.getString(R.string.sorry_your_pin_is_invalid), last());
        keypad("0000");
        keypad("0000");
        String locked = app.getString(R.string.your_account_has_been_locked_because_of_too_many_invalid_login_attempts);
        assertEquals(locked, last());
        assertEquals(true, device().get("locked"));
        // Once locked, even the correct PIN only repeats the lock message and the app stays on the
        // mPIN screen.
        keypad(PIN);
        assertEquals(locked, last());
        assertEquals("Reg_mPinActivity", activity());
    }

    @Test
    public void fingerprintAndOfflineLogin() {
        // Enrols a fingerprint on the device before sign-in, so the next start offers the
        // fingerprint prompt.
        host.fingerprints();
        home();
        relaunch();
        assertTrue(screen().contains("Touch the fingerprint sensor"));
        host.finger();
        assertEquals("HomePageGridActivity", activity());
        host.network(false);
        // The request count is taken with the network off. An equal count after the offline PIN
        // login proves the login sent nothing to the bank.
        int calls = bank.log.size();
        relaunch();
        keypad(PIN);
        assertEquals("HomePageGridActivity", activity());
        assertEquals(calls, bank.log.size());
    }

    @Test
    public void forgotMpinSendsANewOneToSet() {
        signIn();
        relaunch();
        host.tap("forgot_pin");
        host.type("forgot_pin_acno", "100200300400501").type("forgot_pin_dob", "15/8/1985").type("forgot_pin_mobile", "9876543210");
        host.tap("forgot_submit");
        assertEquals("Reg_mPinActivity", activity());
        // The SMS carries the new PIN. Entering it leads to the screen where the person sets their
        // own.
        keypad(lastSms());
        assertEquals("Setng_ChangemPinActivity", activity());
    }

    @Test
    public void changeMpinFromSettings() {
        home();
        // btn_changePincancel leaves the change-PIN screen and returns to settings. The second tap
        // on btn_Account then reopens it for the real change.
        host.tap("menuTop").tap("settings").tap("btn_Account").tap("btn_changePincancel");
        assertEquals("Setngs_HomeActivity", activity());
        host.tap("btn_Account");
        host.type("edit_oldPin", PIN).type("edit_newPin", "1357").type("edit_cnfrmPin", "1357").tap("btn_changePin");
        assertEquals("1357", device().get("pin"));
        keypad("1357");
        assertEquals("HomePageGridActivity", activity());
    }

    @Test
    public void resetMpinByFingerprint() {
        host.fingerprints();
        home();
        host.tap("menuTop").tap("settings").tap("btn_Resetmpin");
        assertEquals("FingerPrintValidationActivity", activity());
        host.finger();
        host.type("edit_newPin", "9753").type("edit_cnfrmPin", "9753").tap("btn_changePin");
        assertEquals("9753", device().get("pin"));
        assertEquals("Reg_mPinActivity", activity());
    }

    @Test
    public void languageChosenInSettingsAppliesToTheFollowingScreensAndEnglishReturns() {
        home();
        host.tap("menuTop").tap("settings").tap("languagechangebtn").tap("radio_hindi").tap("btnchange");
        assertEquals("Setngs_HomeActivity", activity());
        // The language is read from the top activity's configuration. It is checked again after
        // going back, so the change also holds for an earlier screen.
        assertEquals("hi", host.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        host.back();
        assertEquals("HomePageGridActivity", activity());
        assertEquals("hi", host.top().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(screen().contains("\"पासबुक\""));
        host.tap("menuTop").tap("settings").tap("languagechangebtn").tap("radio_english").tap("btnchange");
        assertTrue(screen().contains("\"Change mPIN\""));
    }

    @Test
    public void deactivateOtherDevicesFromTheFirstLoginAndFromSettings() {
        // A second active registration for customer C1 is added before sign-in, so the first login
        // finds one other device to offer to deactivate.
        Map<String, Object> old = new LinkedHashMap<>();
        old.put("id", "old-phone");
        old.put("customer", "C1");
        old.put("active", true);
        bank.list("devices").add(old);
        signIn();
        host.tap("dBtn_yes");
        assertEquals(false, old.get("active"));
        assertEquals("1 other registration(s) deactivated", last());
        // Reactivated so the settings path has a device to deactivate again.
        old.put("active", true);
        host.tap("menuTop").tap("settings").tap("deactivateBtn").button("positive");
        assertEquals(false, old.get("active"));
    }

    @Test
    public void newCustomerHomeOpensTheProfile() {
        publicUser();
        host.tap("button_Deposit");
        assertEquals("Ac_profileActivity", activity());
        assertTrue(screen().contains("\"Asha\""));
    }

    @Test
    public void pushMessageIsListedAndTheSecurityMessageLogsOut() {
        home();
        push("Credit", "Rs 500 credited to your account");
        host.launch(NotificationDisplayActivity.class);
        assertTrue(screen().contains("dueslistrecyclerview RecyclerView (1 rows)"));
        push("MyBank Security Notification", "Your registration was used on another device");
        // The security message alone clears the stored mPIN. The next open of the notification
        // screen then returns to the splash.
        assertEquals("", app.getSharedPreferences("mPin", 0).getString("mPin", ""));
        host.launch(NotificationDisplayActivity.class);
        assertEquals("Reg_SplashActivity", activity());
        assertTrue(screen().contains("buttonaccept"));
    }

    private void push(String title, String message) {
        // Map.of rejects null keys and values, so both title and message must be non-null.
        host.push(Map.of("title", title, "message", message));
    }

    @Test
    public void bankContactsAreDownloaded() {
        signIn();
        assertEquals("Main Branch", new DatabaseHelper(app).getBankCategoryDetails("1").get(0).getTitle());
        // The joined request log shows the app also fetched the branch's image file.
        assertTrue(String.join("\n", bank.log).contains("/media/branch_main.png"));
    }

    // ---- rules ----

    @Test
    public void sessionTimesOutAfterFiveMinutes() {
        home();
        // Four idle minutes still keep the session. At five, the next touch sends the app back to
        // the splash.
        idle(4);
        touch();
        assertEquals("HomePageGridActivity", activity());
        idle(5);
        touch();
        assertEquals("Reg_SplashActivity", activity());
    }

    /** The person last used the app this many minutes ago (the JVM's clock can't be moved). */
    private void idle(int minutes) {
        // Example: minutes = 5 subtracts 300000 ms from now and formats it in the app's pattern.
        // The L suffix keeps the product in long arithmetic.
        String t = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - minutes * 60000L));
        // commit writes synchronously, so the touch that follows already reads the aged time.
        app.getSharedPreferences("activeTime", 0).edit().putString("activeTime", t).commit();
    }

    private void touch() {
        long t = android.os.SystemClock.uptimeMillis();
        // A single down event at (10,10) goes through the top activity's own dispatchTouchEvent.
        // settle lets whatever it starts run to completion before the assertion.
        host.top().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.settle();
    }

    @Test
    public void loginAnswersForADeactivatedOrReplacedDevice() {
        signIn();
        relaunch();
        // With the device marked inactive, the PIN login gives the deactivated toast. With the
        // device record removed, it gives the new-device notice.
        device().put("active", false);
        keypad(PIN);
        assertEquals(app.getString(R.string.you_account_has_been_deactivated), last());
        bank.list("devices").remove(device());
        keypad(PIN);
        assertTrue(screen().contains("New Device Registered"));
        host.tap("closeBtn");
        assertEquals("RegistrationActivity", activity());
        // Closing the new-device notice clears the stored mPIN and returns to registration.
        assertEquals("", app.getSharedPreferences("mPin", 0).getString("mPin", ""));
    }

    @Test
    public void newerVersionOnTheServerAsksForAnUpdate() {
        // With AndroidVersionCode 2, the update prompt offers "Later" and registration goes on.
        // With 3, the button reads "Exit" and closes the app.
        config().put("AndroidVersionCode", "2");
        host.launch(Reg_SplashActivity.class);
        host.tap("buttonaccept");
        assertTrue(screen().contains("later AppCompatTextView \"Later\""));
        host.tap("later").tap("btn_existingcustomer");
        assertEquals("RegistrationActivity", activity());
        config().put("AndroidVersionCode", "3");
        host.restart();
        host.tap("buttonaccept");
        assertTrue(screen().contains("later AppCompatTextView \"Exit\""));
        host.tap("btn_existingcustomer");
        assertEquals("Reg_OptionsActivity", activity());
        host.tap("later");
        assertEquals("", activity());
    }

    private String last() {
        // Returns "" when no toast was shown, so assertions compare against an empty string
        // instead of failing on an index.
        return host.toasts.isEmpty() ? "" : host.toasts.get(host.toasts.size() - 1);
    }
}
