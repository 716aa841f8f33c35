package it.velsalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.widget.TextView;
import android.widget.ViewFlipper;

import carrier.CarrierServer;

import it.velsalix.app.services.WidgetProvider;
import it.velsalix.app.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start command: runs the app on its Robolectric host against the carrier stand-in, with SIMs
 * of the given ICCIDs, places its widget, goes through the permission page as a user would and
 * prints what the main screen and the widget show. It is no test and asserts nothing:
 * mvn -q test -Dtest=AppLauncher -Diccids=first,second [-Dcarrier.data=accounts file]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The default path is relative to the directory Maven runs in.
        CarrierServer carrier = Device.startCarrier(System.getProperty("carrier.data", "stubs/accounts.json"));
        String iccids = System.getProperty("iccids", "");
        // An empty property means no SIMs: splitting "" would give one empty ICCID.
        Device.insertSims(iccids.isEmpty() ? new String[0] : iccids.split(","));
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Placed before the activity starts, so the widget exists when a lookup ends.
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.answerPhonePermission(activity, true);
        // The result is not checked: after ten seconds the screens are printed as they stand.
        Device.waitUntil(() -> Device.answered(activity));
        Device.waitUntil(() -> {
            ViewFlipper widget = (ViewFlipper) widgets.getViewFor(widgetId);
            TextView data = widget.findViewById(R.id.text_view_data);
            // The widget is done once it shows setup or its data text is filled.
            return widget.getDisplayedChild() == WidgetProvider.ViewState.SETUP.ordinal() || data.getText().length() > 0;
        });
        carrier.stop();

        ViewFlipper page = activity.findViewById(R.id.view_flipper);
        // Child 0 holds the notification page, used for the permission request and the errors.
        System.out.println("Main screen, " + (page.getDisplayedChild() == 0 ? "notification page: " : "info page: ")
                + String.join(" | ", Device.texts(page)));
        ViewFlipper widget = (ViewFlipper) widgets.getViewFor(widgetId);
        // This relies on ViewState's order matching the order of the flipper's children.
        System.out.println("Widget, " + WidgetProvider.ViewState.values()[widget.getDisplayedChild()]
                + ": " + String.join(" | ", Device.texts(widget)));
    }
}
