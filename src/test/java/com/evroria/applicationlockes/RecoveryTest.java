/*
 * Robolectric tests of the two ways to recover a forgotten PIN from the lock screen.
 * chooseRecovery() opens the login menu, picks its first item, then the recovery option in the
 * dialog that follows. The question path runs on Activity_Security_Question_Forget; the e-mail
 * path fills in the dialog that mailPinTo() finds. The e-mail test runs a GreenMail SMTP server on
 * the loopback address, points the mail settings at it through system properties and clears them
 * afterwards.
 */
package com.evroria.applicationlockes;

import static com.evroria.applicationlockes.SetupAndUnlockTest.click;
import static com.evroria.applicationlockes.SetupAndUnlockTest.setUp;
import static com.evroria.applicationlockes.SetupAndUnlockTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.evroria.applicationlockes.activities.Activity_Security_Question_Forget;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;

/** Job 3: a forgotten PIN, recovered by the security question or by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {

    /** The lock screen's menu -> "forgot password" -> recovery option 0 (e-mail) or 1 (question). */
    static void chooseRecovery(Activity login, int option) {
        // TextView01 opens a popup menu whose first item is the forgot-password entry; that item
        // opens a support AlertDialog listing the recovery options.
        click(login, R.id.TextView01);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, option, option);
    }

    @Test
    public void securityQuestionShowsThePinForTheRightAnswerOnly() {
        setUp();
        Activity login = Screens.settle(Screens.launch());
        chooseRecovery(login, 1);
        Activity forget = Screens.next(login);
        assertEquals(Activity_Security_Question_Forget.class, forget.getClass());
        // The screen shows the stored question in editText1.
        assertEquals("Pet?", ((EditText) forget.findViewById(R.id.editText1)).getText().toString());

        type(forget, R.id.editText2, "Tom");
        click(forget, R.id.TextView02);
        assertEquals("Answer not match, please try again.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The answer is accepted in lower case, so this match does not depend on case.
        type(forget, R.id.editText2, "rex");
        click(forget, R.id.TextView02);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your PIN is: 1234", shadowOf(shown).getMessage());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK button posted, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forget.isFinishing());
    }

    /** Asks for the PIN by e-mail, typing the given address into the recovery dialog. */
    static void mailPinTo(Activity login, String address) {
        chooseRecovery(login, 0);
        // The recovery dialog: editTextFolderName holds the address, and laySubmit sends the
        // request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextFolderName)).setText(address);
        dialog.findViewById(R.id.laySubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emailRecoveryMailsThePinToTheStoredAddressOnly() throws Exception {
        GreenMail server = new GreenMail(ServerSetupTest.SMTP.createCopy("127.0.0.1").dynamicPort());
        server.setUser("lock@example.org", "secret"); // the account Activity_Login sends from, a setting
        server.start();
        // User, password, host and port aim the send at this local server, which speaks plain
        // SMTP, hence SSL off.
        System.setProperty("mail.smtp.user", "lock@example.org");
        System.setProperty("mail.smtp.password", "secret");
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(server.getSmtp().getPort()));
        System.setProperty("mail.smtp.ssl.enable", "false");
        try {
            setUp();
            // The mail task's background part runs at once, on this thread
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Activity login = Screens.settle(Screens.launch());

            mailPinTo(login, "other@example.com");
            // An address other than the stored one gets the not-match toast and, as the count
            // below shows, sends no mail.
            assertEquals(login.getString(R.string.email_not_match_try_again), ShadowToast.getTextOfLatestToast());

            mailPinTo(login, "me@example.com");
            assertEquals("Please check email", ShadowToast.getTextOfLatestToast());

            MimeMessage[] sent = server.getReceivedMessages();
            // Exactly one message, so only the matching address produced a send.
            assertEquals(1, sent.length);
            assertEquals("me@example.com", sent[0].getAllRecipients()[0].toString());
            assertEquals("lock@example.org", sent[0].getFrom()[0].toString());
            // The mail goes to the stored address, from the account set above, with the PIN 1234
            // in its body.
            assertTrue(GreenMailUtil.getBody(sent[0]).contains("your password is 1234."));

            // With the server gone nothing is sent, and the screen says so
            server.stop();
            mailPinTo(login, "me@example.com");
            assertEquals("Unable to send email, please try again", ShadowToast.getTextOfLatestToast());
        } finally {
            server.stop();
            // Clearing the properties keeps these mail settings out of later tests in the same
            // JVM.
            System.clearProperty("mail.smtp.user");
            System.clearProperty("mail.smtp.password");
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            System.clearProperty("mail.smtp.ssl.enable");
        }
    }
}
