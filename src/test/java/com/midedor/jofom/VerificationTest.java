/*
 * Walks the phone verification screens against the server: choosing a country and typing a number,
 * requesting a code, typing the code the server issued, and the dialogs and toasts for empty,
 * short, wrong and unknown input. Later cases cover the resend button, which first returns to
 * number entry and then offers to text an assistance number, the refresh of that number by its
 * age, and Utility's minute difference. requestCode is the shared path from number entry to the
 * code entry screen.
 */
package com.midedor.jofom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.midedor.helper.Pref;
import com.midedor.helper.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.sql.Timestamp;

/** A new user verifies a phone number by SMS code. */
public class VerificationTest extends AppTest {

    /**
     * Presses a country button, types the number as a user would, presses next and follows the
     * started intent to code entry; any country other than PH picks Indonesia.
     */
    private HandleUnconfirmedContactNoActivity requestCode(String country, String typed) {
        VerifyContactNoActivity verify = start(VerifyContactNoActivity.class);
        click(verify, country.equals("PH") ? R.id.country_philippines : R.id.country_indonesia);
        type(verify, R.id.phone_input, typed);
        click(verify, R.id.next_btn);
        return (HandleUnconfirmedContactNoActivity) follow(verify);
    }

    @Test
    public void newUserVerifiesAPhoneNumber() {
        // The spaces and the leading 0 are typed as given; the number stored and sent is the 63
        // form, 639171234567.
        HandleUnconfirmedContactNoActivity handle = requestCode("PH", "0917 123 4567");
        assertEquals("PH", Utility.getUserSelectedCountry(app));
        assertTrue(Pref.getMyBooleanPref(app, "sms_request_sent"));
        assertEquals(View.VISIBLE, handle.findViewById(R.id.code_insert).getVisibility());
        // The code request is sent off the main thread, so the test waits until the server holds a
        // code for the converted number.
        await(() -> server.smsCode("639171234567") != null);
        assertEquals("639171234567", Pref.getMyStringPref(app, "phone_number_unconfirmed"));

        // Types back exactly the code the server issued for that number.
        type(handle, R.id.code_insert, server.smsCode("639171234567"));
        click(handle, R.id.submit_btn);
        await(() -> Pref.getMyBooleanPref(app, "number_verified"));
        assertEquals("639171234567", Pref.getMyStringPref(app, "confirmed_phone_number"));
        assertEquals(".MainActivity", nextScreen(handle));
        // A verified user now gets the main screen's own layout, with the find job button.
        assertNotNull(start(MainActivity.class).findViewById(R.id.find_job_btn));
    }

    @Test
    public void phoneNumberIsCheckedForTheChosenCountry() {
        VerifyContactNoActivity verify = start(VerifyContactNoActivity.class);
        // With nothing typed, a dialog asks for input before any number check.
        click(verify, R.id.next_btn);
        assertEquals(string(R.string.cannot_be_empty), dialogMessage());
        // No country button was pressed, so the number is read as Indonesian, as the 62 result
        // below shows; five digits fail that check and no request is marked as sent.
        type(verify, R.id.phone_input, "12345");
        click(verify, R.id.next_btn);
        assertEquals(string(R.string.your_contact_no_wrong), dialogMessage());
        assertFalse(Pref.getMyBooleanPref(app, "sms_request_sent"));
        type(verify, R.id.phone_input, "0812 3456 7890");
        click(verify, R.id.next_btn);
        // 0812 3456 7890 becomes 6281234567890: the spaces are dropped and the leading 0 is
        // replaced by 62.
        assertEquals("6281234567890",
                shadowOf(verify).getNextStartedActivity().getStringExtra("phone_number"));
    }

    @Test
    public void codeEntryRejectsEmptyShortWrongAndUnknown() {
        HandleUnconfirmedContactNoActivity handle = requestCode("ID", "081234567890");
        await(() -> server.smsCode("6281234567890") != null);
        // The checks run in order: empty, then too short, then the server.
        click(handle, R.id.submit_btn);
        assertEquals(string(R.string.cannot_be_empty), dialogMessage());
        // Two digits are too few for a code and are refused on the device, with their own message.
        type(handle, R.id.code_insert, "12");
        click(handle, R.id.submit_btn);
        assertEquals(string(R.string.fill_in_the_blanks), dialogMessage());

        String code = server.smsCode("6281234567890");
        // Picks a code that is sure to differ from the issued one.
        type(handle, R.id.code_insert, code.equals("0000") ? "1111" : "0000");
        click(handle, R.id.submit_btn);
        // A wrong code gets a toast, not a dialog, and leaves the number unverified.
        await(() -> string(R.string.wrong_verification_code).equals(toast()));
        assertFalse(Pref.getMyBooleanPref(app, "number_verified"));

        // Points the pending number at one the server holds no code for, so the same submit now
        // meets the no record answer.
        Pref.setMyStringPref(app, "phone_number_unconfirmed", "6280000000001");
        click(handle, R.id.submit_btn);
        await(() -> string(R.string.no_record_found).equals(dialogMessage()));
    }

    @Test
    public void resendGoesBackOnceThenOffersSmsAssistance() {
        // Code entry is started directly, with a request flagged as sent but no number stored.
        Pref.setMyBooleanPref(app, "sms_request_sent", true);
        HandleUnconfirmedContactNoActivity handle = start(HandleUnconfirmedContactNoActivity.class);
        // Waits for the assistance number fetch to store either country's number; the one stored
        // here is the 62 one.
        await(() -> "630000000001".equals(Pref.getMyStringPref(app, "sms_assist_phone_number"))
                || "6200000000001".equals(Pref.getMyStringPref(app, "sms_assist_phone_number")));
        assertEquals("6200000000001", Pref.getMyStringPref(app, "sms_assist_phone_number"));
        // With no unconfirmed number stored, the code field stays hidden.
        assertEquals(View.GONE, handle.findViewById(R.id.code_insert).getVisibility());

        // The first press clears the sent flag and returns to number entry.
        click(handle, R.id.re_sent_button);
        assertEquals(".VerifyContactNoActivity", nextScreen(handle));
        assertFalse(Pref.getMyBooleanPref(app, "sms_request_sent"));

        // A second press on the same screen shows the assistance dialog instead of going back.
        click(handle, R.id.re_sent_button);
        AlertDialog assist = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(assist.isShowing());
        // The pending number is stored only now, before the press, and still appears in the SMS
        // body checked below.
        Pref.setMyStringPref(app, "phone_number_unconfirmed", "6281234567890");
        assist.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the SMS intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(handle).getNextStartedActivity();
        // The intent is an smsto: address to the assistance number, with the help text wrapped
        // around the user's pending number.
        assertEquals("smsto:6200000000001", sms.getDataString());
        assertEquals(string(R.string.request_help_for_sms_assistance_part_1) + "6281234567890"
                + string(R.string.request_help_for_sms_assistance_part_2), sms.getStringExtra("sms_body"));
    }

    @Test
    public void assistNumberIsRefreshedAfterThreeDays() {
        // A stored number whose timestamp is two days old is kept as it is.
        Pref.setMyStringPref(app, "sms_assist_phone_number", "111");
        Pref.setMyStringPref(app, "sms_assist_phone_number_timestamp",
                new Timestamp(System.currentTimeMillis() - 2L * 86400000).toString());
        start(HandleUnconfirmedContactNoActivity.class);
        // Idling lets the screen's start-up work run before the unchanged value is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("111", Pref.getMyStringPref(app, "sms_assist_phone_number"));

        // Four days old is past the limit, so a fresh number from the server replaces the stored
        // one.
        Pref.setMyStringPref(app, "sms_assist_phone_number_timestamp",
                new Timestamp(System.currentTimeMillis() - 4L * 86400000).toString());
        start(HandleUnconfirmedContactNoActivity.class);
        await(() -> "6200000000001".equals(Pref.getMyStringPref(app, "sms_assist_phone_number")));
    }

    @Test
    public void minutesCountTheWholeDifference() {
        // 125 minutes back, in Timestamp's text form; the helper gives the whole difference, 125,
        // not the 5 minutes left after two hours.
        String twoHoursAgo = new Timestamp(System.currentTimeMillis() - 125L * 60000).toString();
        assertEquals(125, Utility.compareTimestampInMinutes(twoHoursAgo));
        // Text that is not a timestamp gives 0.
        assertEquals(0, Utility.compareTimestampInMinutes("default"));
    }
}
