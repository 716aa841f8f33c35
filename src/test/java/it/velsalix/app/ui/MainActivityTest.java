package it.velsalix.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import carrier.CarrierServer;

import it.velsalix.app.Device;
import it.velsalix.app.R;
import it.velsalix.app.util.IccidStore;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private CarrierServer carrier;

    @Before
    public void startCarrier() throws Exception {
        carrier = Device.startCarrier("stubs/accounts.json");
    }

    @After
    public void stopCarrier() {
        carrier.stop();
    }

    @Test
    public void withoutPhonePermissionShowsThePermissionPage() {
        // With no grant yet, the activity opens on the notification page, showing the permission
        // title and the action button.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.permission_title), text(activity, R.id.tv_notification_title));
        assertEquals(activity.getString(R.string.permission_action), text(activity, R.id.btn_notification_footer));
    }

    @Test
    public void aDenialLeavesThePermissionPage() {
        Device.insertSims("8939000000000000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The denial is given the way a user gives it, after the button press, and the page must
        // stay on the permission request.
        Device.answerPhonePermission(activity, false);

        assertEquals(activity.getString(R.string.permission_title), text(activity, R.id.tv_notification_title));
    }

    @Test
    public void aGrantLooksUpTheSimAndShowsItsPlan() throws Exception {
        MainActivity activity = lookUp("8939000000000000001");

        // The info page's visible texts, in layout order: number, plan name, credit, then value,
        // unit and label for data, minutes and SMS, and last the support button.
        assertEquals(Arrays.asList("3330000001", "Giga 50", "12.50 €", "1.46", "GB", "remaining",
                "200", "minutes", "remaining", "50", "SMS", "remaining", "Support"),
                Device.texts(activity.findViewById(R.id.view_flipper)));
    }

    @Test
    public void aRefusedFirstIccidFallsBackToTheSecondWhichIsThenUsedAlone() throws Exception {
        // ICCID ...09 is not in the data file, so its token request gets "ko" and the lookup falls
        // back to ...02.
        MainActivity activity = lookUp("8939000000000000009", "8939000000000000002");

        assertEquals("3330000002", text(activity, R.id.tv_phone_number));
        // After the fallback, only the ICCID that answered remains stored.
        assertArrayEquals(new String[]{"8939000000000000002"}, IccidStore.getSimIccids(activity));
    }

    @Test
    public void failedLookupsShowTheirErrorPages() throws Exception {
        // No SIM at all, an empty ICCID, and an unknown ICCID each end on the ICCID error page.
        assertEquals(R.string.error_iccid_title, lookUpError());
        assertEquals(R.string.error_iccid_title, lookUpError(""));
        assertEquals(R.string.error_iccid_title, lookUpError("8939000000000000009"));

        carrier.stop();
        // The faulty data file's accounts make the lookup fail in two distinct ways: ...03 ends on
        // the info error and ...04 on the server error.
        carrier = Device.startCarrier("src/test/resources/faulty-accounts.json");
        assertEquals(R.string.error_info_title, lookUpError("8939000000000000003"));
        assertEquals(R.string.error_server_title, lookUpError("8939000000000000004"));

        carrier.stop();
        // With the server gone, the same ICCID ends on the internet error instead, so a failed
        // connection is told apart from a bad answer.
        assertEquals(R.string.error_internet_title, lookUpError("8939000000000000003"));
    }

    private static MainActivity lookUp(String... iccids) throws Exception {
        Device.insertSims(iccids);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first lookup goes through the permission page; the grant stays for the later ones.
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            Device.answerPhonePermission(activity, true);
        }
        // waitUntil returns false after about ten seconds of polling, which fails the test here
        // rather than handing a half-loaded screen to the assertions.
        assertTrue(Device.waitUntil(() -> Device.answered(activity)));
        return activity;
    }

    /** The title string of the error page that a lookup ends on. */
    private static int lookUpError(String... iccids) throws Exception {
        MainActivity activity = lookUp(iccids);
        for (int title : new int[]{R.string.error_iccid_title, R.string.error_info_title, R.string.error_server_title, R.string.error_internet_title}) {
            if (activity.getString(title).equals(text(activity, R.id.tv_notification_title))) {
                return title;
            }
        }
        // 0 is no string id, so a page with none of the four titles makes the caller's
        // assertEquals fail, showing 0.
        return 0;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
