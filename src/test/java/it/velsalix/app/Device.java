package it.velsalix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import carrier.CarrierServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * Does the host's part for the start command and the tests: the carrier stand-in, the SIM slots,
 * the user's grant of the phone permission, and waiting for the answers.
 */
public final class Device {

    /** Starts the carrier stand-in on a loopback port and points ApiClient at it. */
    public static CarrierServer startCarrier(String dataFile) throws Exception {
        CarrierServer carrier = new CarrierServer(dataFile);
        // The server takes a fresh port on each start, so every restart rewrites this property.
        System.setProperty("carrier.api", carrier.url());
        return carrier;
    }

    /** Puts a SIM with each ICCID into the slots, in order. */
    public static void insertSims(String... iccids) {
        SubscriptionInfo[] sims = new SubscriptionInfo[iccids.length];
        for (int slot = 0; slot < iccids.length; slot++) {
            // Subscription ids start at 1 and slot i holds iccids[i]; no ICCIDs means no active
            // SIM.
            sims[slot] = SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).setIccId(iccids[slot]).buildSubscriptionInfo();
        }
        // Replaces whatever SIMs an earlier call put in.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sims);
    }

    /** Presses the permission page's button and answers what the activity asks for, as the user does. */
    public static void answerPhonePermission(Activity activity, boolean grant) {
        activity.findViewById(R.id.btn_notification_footer).performClick();
        // Null if the click asked for nothing, which then fails on the lines below.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) {
            // Granted before the callback runs, so a permission check inside it already sees the
            // grant.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give about ten seconds of sleep; idle runs the posted main-thread
        // work, and the sleep lets other threads move.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        // Callers that ignore this go on with whatever is shown.
        return false;
    }

    /** Whether MainActivity shows an answer: an error page, or the info page past its placeholders. */
    public static boolean answered(Activity activity) {
        ViewFlipper flipper = activity.findViewById(R.id.view_flipper);
        TextView phoneNumber = activity.findViewById(R.id.tv_phone_number);
        // Child 0 counts at once; the info page only once the phone number leaves its placeholder.
        return flipper.getDisplayedChild() == 0 || !phoneNumber.getText().toString().equals(activity.getString(R.string.info_phone_placeholder));
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            // Depth-first, so the order follows the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
