package it.velsalix.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.ViewFlipper;

import carrier.CarrierServer;

import it.velsalix.app.Device;
import it.velsalix.app.R;
import it.velsalix.app.ui.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
    private CarrierServer carrier;

    @Before
    public void startCarrier() throws Exception {
        // startCarrier also sets the carrier.api system property to this server's address, so each
        // test talks to a fresh server holding the same accounts.
        carrier = Device.startCarrier("stubs/accounts.json");
    }

    @After
    public void stopCarrier() {
        carrier.stop();
    }

    @Test
    public void aPlacedWidgetShowsTheSimsFigures() throws Exception {
        Device.insertSims("8939000000000000001");
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);

        assertTrue(Device.waitUntil(() -> !content(widgetId).isEmpty()));
        // These are the data file's figures for this ICCID, in the widget's order: data, minutes,
        // SMS, credit.
        assertEquals(Arrays.asList("1.46 GB", "200 min", "50 SMS", "12.50 €"), content(widgetId));
    }

    @Test
    public void withoutASimOrAnAnswerTheWidgetShowsTheSetupView() throws Exception {
        int withoutSim = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // With no SIM, the setup view is checked right after placement, without waiting.
        assertEquals(WidgetProvider.ViewState.SETUP.ordinal(), flipper(withoutSim).getDisplayedChild());

        // With the server stopped first, the lookup for the inserted SIM gets no answer and must
        // still end on the setup view; this case has to poll.
        carrier.stop();
        Device.insertSims("8939000000000000001");
        int withoutAnswer = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        assertTrue(Device.waitUntil(() -> flipper(withoutAnswer).getDisplayedChild() == WidgetProvider.ViewState.SETUP.ordinal()));
    }

    @Test
    public void aTapOpensMainActivity() {
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);

        // The tap is made on a widget that has no SIM, so starting the activity does not depend on
        // figures being shown.
        flipper(widgetId).performClick();

        assertEquals(new ComponentName(application, MainActivity.class), shadowOf(application).getNextStartedActivity().getComponent());
    }

    @Test
    public void aSuccessfulLookupOnTheMainScreenRefreshesTheWidget() throws Exception {
        // The carrier refuses the first ICCID and answers for the second, so the expected figures
        // below are the second SIM's.
        Device.insertSims("8939000000000000009", "8939000000000000002");
        int widgetId = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Device.answerPhonePermission(activity, true);

        assertTrue(Device.waitUntil(() -> !content(widgetId).isEmpty()));
        // The widget shows these figures only after the main screen's granted lookup, so this
        // checks that the activity's successful result reaches the widget.
        assertEquals(Arrays.asList("800 MB", "0 min", "10 SMS", "3.00 €"), content(widgetId));
    }

    private ViewFlipper flipper(int widgetId) {
        return (ViewFlipper) widgets.getViewFor(widgetId);
    }

    /** The widget's visible texts while it shows its content with figures, else nothing. */
    private List<String> content(int widgetId) {
        List<String> texts = Device.texts(flipper(widgetId));
        // A blank text among the visible views is taken to mean the figures are not filled yet, so
        // an empty list is returned and waitUntil keeps polling.
        return texts.contains("") ? List.of() : texts;
    }
}
