/*
 * Checks the support chooser opened by the info page's support button and by an error page's
 * footer button: its title, its two entries, and the intents the phone and mail entries start.
 * openChooser asserts the dialog before returning it, so each test only checks what its chosen
 * entry does. A fresh activity is built for each test.
 */
package it.velsalix.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import it.velsalix.app.Device;
import it.velsalix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportChooserTest {
    /**
     * With no grant and no SIM, the activity starts on the permission page, and the info page's
     * button is reached by its id.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Presses the button and returns the chooser that it opens, once its title and entries are checked. */
    private ShadowAlertDialog openChooser(int button) {
        activity.findViewById(button).performClick();
        // The latest dialog is taken as the chooser; the title and item checks below catch any
        // other dialog.
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.support_description), chooser.getTitle().toString());
        assertArrayEquals(new String[]{activity.getString(R.string.support_phone), activity.getString(R.string.support_mail)}, chooser.getItems());
        return chooser;
    }

    @Test
    public void callOpensTheDialerOnTheSupportNumber() {
        // Entry 0 is the phone entry, matching the order asserted in openChooser.
        openChooser(R.id.bt_info_support).clickOnItem(0);

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:" + activity.getString(R.string.phone)), dial.getData());
    }

    @Test
    public void mailOpensTheComposerWithTheAddressAndTheVersion() {
        openChooser(R.id.bt_info_support).clickOnItem(1);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertArrayEquals(new String[]{activity.getString(R.string.mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The subject is the format string filled with the version name, which is expected to be
        // 1.1.1.
        assertEquals(activity.getString(R.string.support_mail_subject, "1.1.1"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutAMailAppAToastSaysSo() {
        // With checkActivities on, an intent that no activity resolves throws instead of being
        // recorded, and the app is expected to show the toast for that case.
        shadowOf(activity.getApplication()).checkActivities(true);

        openChooser(R.id.bt_info_support).clickOnItem(1);

        assertEquals(activity.getString(R.string.support_mail_no_activity), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorPagesButtonOpensTheChooser() throws Exception {
        // Granting with no SIM ends on the ICCID error page, whose footer button must open the
        // same chooser.
        Device.answerPhonePermission(activity, true);
        assertTrue(Device.waitUntil(() -> Device.answered(activity)));

        openChooser(R.id.btn_notification_footer).clickOnItem(0);

        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
