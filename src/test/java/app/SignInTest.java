package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start and the sign-in jobs. */
public class SignInTest extends AppTest {
    @Test
    public void customerRegistersAndReachesTheHomeScreen() {
        signIn();
        assertTrue(screen().contains("txtname AppCompatTextView \"Anil Kumar\""));
    }

    @Test
    public void wrongDateOfBirthIsRefused() {
        host.launch(com.norriria.registration.Reg_SplashActivity.class);
        host.tap("buttonaccept").tap("btn_existingcustomer");
        host.type("edit_accno", "100200300400501").type("edit_dob", "16/08/1985").type("edit_mobileNo", "9876543210");
        host.tap("btn_submit").tap("btn_accept");
        assertEquals("RegistrationActivity", activity());
        assertTrue(bank.sms.isEmpty());
    }
}
