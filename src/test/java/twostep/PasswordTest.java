package twostep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.messenger.TestAccounts;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.TwoStepVerificationActivity;

import business.Ui;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    LaunchActivity activity;
    TwoStepVerificationActivity screen;

    @Before
    public void setUp() throws Exception {
        TestAccounts.login(0, 1001L);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        screen = new TwoStepVerificationActivity();
    }

    boolean check(String password) {
        PasswordStep step = new PasswordStep(screen);
        step.submit(password);
        TestAccounts.idle();
        return step.passed;
    }

    @Test
    public void theServerChecksTheCurrentPassword() {
        assertFalse(check("wrong"));
        assertTrue(check("hunter2"));
    }

    @Test
    public void savingSetsTheNewPasswordAndDiscardingDropsIt() {
        SetPasswordFragment fragment = new SetPasswordFragment(screen, "hunter2");
        fragment.newPassword = "s3cret";
        fragment.askSave(activity);
        Ui.tapDialog("Save password");
        TestAccounts.idle();
        assertTrue(fragment.saved);
        assertTrue(check("s3cret"));
        fragment.askSave(activity);
        Ui.tapDialog("Discard");
        assertNull(fragment.newPassword);
    }
}
