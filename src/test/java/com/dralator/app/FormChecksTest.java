/*
 * Drives the contact and comment forms through the AppTestBase helpers. Each check fills three
 * text fields, clicks the send view and compares the text of the error view with a string
 * resource. An empty name, a badly formed mail and an empty message are each refused before any
 * request, and so is a valid form while offline; the server's received list then stays empty.
 * Other tests stop the server to reach the send-problem text, or hold background tasks while a
 * screen is left, so the late answer arrives after that screen is gone.
 */
package com.dralator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.List;

import org.junit.Test;

/** The checks of the comment and contact forms, and their error paths. */
public class FormChecksTest extends AppTestBase {

    /**
     * values must hold at least three strings, in name, mail, message order; fewer throws
     * ArrayIndexOutOfBoundsException, and any extra strings are ignored.
     */
    private void fill(int name, int mail, int message, String... values) {
        ((EditText) view(name)).setText(values[0]);
        ((EditText) view(mail)).setText(values[1]);
        ((EditText) view(message)).setText(values[2]);
    }

    private void checkContact(int expected, String... values) {
        // The contact form shows its errors in the contactSendPB view, so that id is passed as the
        // error line.
        check(new int[] {R.id.contact_name, R.id.contact_mail, R.id.contact_message}, R.id.contact_send, R.id.contactSendPB, expected, values);
    }

    /** Fills the form's fields, sends it and reads the error line. */
    private void check(int[] fields, int send, int error, int expected, String... values) {
        fill(fields[0], fields[1], fields[2], values);
        view(send).performClick();
        // The error view must be visible before its text is compared, so a matching text left
        // hidden still fails.
        assertShown(error);
        assertEquals(activity.getString(expected), text(error));
    }

    @Test
    public void contactFormRefusesMissingOrBadFields() throws Exception {
        launchHome();
        drawer(R.string.menu_contact);
        // Each refusal is checked with the other two fields valid: an empty name, then a mail with
        // no dot after the at sign, then an empty message.
        checkContact(R.string.contact_send_name_empty, "", "mai@example.org", "Hello");
        checkContact(R.string.contact_send_mail_format, "Mai", "mai@example", "Hello");
        checkContact(R.string.contact_send_message_empty, "Mai", "mai@example.org", "");
        offline();
        checkContact(R.string.no_internet_message, "Mai", "mai@example.org", "Hello");
        assertShown(R.id.main_no_internet_message);
        until(() -> true);
        // None of the four refusals, the offline one included, may have reached the server's
        // contact endpoint.
        assertEquals(0, received("contact").size());
    }

    @Test
    public void aContactTheServerRefusesShowsTheProblem() throws Exception {
        launchHome();
        drawer(R.string.menu_contact);
        server.stop();
        fill(R.id.contact_name, R.id.contact_mail, R.id.contact_message, "Mai", "mai@example.org", "Hello");
        view(R.id.contact_send).performClick();
        // With the server stopped the send fails; the same contactSendPB view must show the
        // problem text, and the typed name stays in its field.
        until(() -> shown(R.id.contactSendPB));
        assertEquals(activity.getString(R.string.contact_send_problem), text(R.id.contactSendPB));
        assertEquals("Mai", text(R.id.contact_name));
    }

    private void checkComment(int expected, String... values) {
        check(new int[] {R.id.commentName, R.id.commentMail, R.id.commentMessage}, R.id.commentSend, R.id.commentPB, expected, values);
    }

    @Test
    public void commentFormRefusesMissingOrBadFields() throws Exception {
        launchHome();
        // Tapping the third grid item, at index 2, opens the screen that holds the comment form,
        // so the test waits for its send view.
        tap(R.id.publicationsGridView, 2);
        until(() -> shown(R.id.commentSend));
        checkComment(R.string.comment_pb_no_name, "", "kenji@example.org", "Thanks");
        // The comment form shows the contact strings for the mail and message errors; only its
        // empty-name text is its own.
        checkComment(R.string.contact_send_mail_format, "Kenji", "kenji.example.org", "Thanks");
        checkComment(R.string.contact_send_message_empty, "Kenji", "kenji@example.org", "");
        offline();
        checkComment(R.string.no_internet_message, "Kenji", "kenji@example.org", "Thanks");
        until(() -> true);
        assertTrue(received("add_comment").isEmpty());
    }

    @Test
    public void aFormLeftBeforeItsAnswerShowsNothing() throws Exception {
        launchHome();
        drawer(R.string.menu_contact);
        fill(R.id.contact_name, R.id.contact_mail, R.id.contact_message, "Mai", "mai@example.org", "Hello");
        // The tasks of the send are held here and run only after Back, so the answer arrives once
        // the form is gone; the post must still reach the server exactly once.
        List<Runnable> held = holdTasks();
        view(R.id.contact_send).performClick();
        activity.onBackPressed();
        runHeld(held);
        assertEquals(1, received("contact").size());

        // Back from an article while its comments load.
        tap(R.id.publicationsGridView, 2);
        until(() -> shown(R.id.articlesOneTitle));
        activity.onBackPressed();
        // The same held list is run again after leaving the article, and the start grid must still
        // be showing.
        runHeld(held);
        assertTrue(shown(R.id.publicationsGridView));
    }
}
