package it.velsalix.app.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import it.velsalix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withoutPhonePermissionShowsThePermissionPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.permission_title), text(activity, R.id.tv_notification_title));
        assertEquals(activity.getString(R.string.permission_action), text(activity, R.id.btn_notification_footer));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
