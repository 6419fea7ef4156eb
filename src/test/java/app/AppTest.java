package app;

import static org.junit.Assert.assertEquals;

import com.norriria.registration.Reg_SplashActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.BankServer;
import stub.Host;

/** Runs the app from its start against the bank stand-in, as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The mPIN each test customer sets for itself on the first login. */
    protected static final String PIN = "2468";
    protected BankServer bank;
    protected Host host;

    @Before
    public void startApp() {
        bank = BankServer.start();
        bank.reset();
        host = new Host();
    }

    protected String screen() {
        return host.screen();
    }

    protected String activity() {
        return host.top() == null ? "" : host.top().getClass().getSimpleName();
    }

    /** Lets the background work of a step finish (a slow machine), up to 15 s, until the condition holds. */
    protected void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            host.settle();
        }
    }

    /** The last code the bank texted: an mPIN (4 digits) or an OTP. */
    protected String lastSms() {
        String sms = bank.sms.get(bank.sms.size() - 1);
        Matcher m = Pattern.compile("(\\d{4,6})\\s*$").matcher(sms);
        m.find();
        return m.group(1);
    }

    /** From the start to the mPIN screen: consent, existing customer, the registration form. */
    protected void register(String acno, String dob, String mobile) {
        host.launch(Reg_SplashActivity.class);
        host.tap("buttonaccept").tap("btn_existingcustomer");
        host.type("edit_accno", acno).type("edit_dob", dob).type("edit_mobileNo", mobile);
        host.tap("btn_submit").tap("btn_accept").button("positive");
        assertEquals("Reg_mPinActivity", activity());
    }

    /**
     * The whole start for a customer: registration, the first login with the mPIN the bank
     * texted, setting the customer's own mPIN ({@link #PIN}), the second login and the licence;
     * it ends on the home screen.
     */
    protected void signIn(String acno, String dob, String mobile) {
        register(acno, dob, mobile);
        String first = lastSms();
        keypad(first);
        host.type("edit_oldPin", first).type("edit_newPin", PIN).type("edit_cnfrmPin", PIN).tap("btn_changePin");
        keypad(PIN);
        host.tap("btn_accept");
        assertEquals("HomePageGridActivity", activity());
    }

    /** Signs in the seed's first customer, C1, who has every area of the app turned on. */
    protected void signIn() {
        signIn("100200300400501", "15/08/1985", "9876543210");
    }

    /** Signs in C1 and answers "No" to the first login's offer to deactivate other devices. */
    protected void home() {
        signIn();
        host.tap("dBtn_no");
    }

    /** An account's balance as the bank holds it now. */
    protected double balance(String acno) {
        return bank.balance(acno);
    }

    /** Types an mPIN on the keypad of the mPIN screen. */
    protected void keypad(String pin) {
        for (char c : pin.toCharArray()) host.tap("button" + c);
    }
}
