package it.velsalix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;

public class IccidStore {

    private static String defaultIccid = "8939000000000000000";

    /**
     * Passing null clears the whole "ICCID" preferences file, not just the confirmed key; commit
     * writes synchronously.
     */
    public static void setConfirmedIccid(Context context, String usedIccid) {
        SharedPreferences prefs = context.getSharedPreferences("ICCID", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (usedIccid != null) {
            prefsEditor.putString("CONFIRMED_ICCID", usedIccid);
        } else {
            prefsEditor.clear();
        }
        prefsEditor.commit();
    }

    /**
     * Returns ICCIDs trimmed to 19 characters, slot 0 before slot 1; a slot whose ICCID is
     * unavailable (null or empty) is skipped, and a shorter ICCID throws from substring.
     */
    public static String[] getSimIccids(Context context) {
        String confirmedIccid = getConfirmedIccid(context);

        ArrayList<String> iccids = new ArrayList<>();
        String iccid;
        // Per-slot subscription lookup exists only from API 22; older devices are read through the
        // single-SIM telephony API.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            if (subscriptionManager != null) {
                SubscriptionInfo info1 = subscriptionManager
                        .getActiveSubscriptionInfoForSimSlotIndex(0);
                SubscriptionInfo info2 = subscriptionManager
                        .getActiveSubscriptionInfoForSimSlotIndex(1);
                if (info1 != null && !TextUtils.isEmpty(info1.getIccId())) {
                    iccid = info1.getIccId();
                    // Trimming to 19 characters keeps the values comparable with the stored
                    // confirmed ICCID.
                    iccids.add(iccid.substring(0, 19));
                }
                if (info2 != null && !TextUtils.isEmpty(info2.getIccId())) {
                    iccid = info2.getIccId();
                    iccids.add(iccid.substring(0, 19));
                }
            }
        } else {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            iccid = telephonyMgr.getSimSerialNumber();
            if (!TextUtils.isEmpty(iccid)) {
                iccids.add(iccid.substring(0, 19));
            }
        }

        //If on the phone we have more than one sim and copy of one is already in storage
        //a single copy of the sim which we know is associated with the remote info is used
        if (iccids.contains(confirmedIccid)) {
            return new String[]{confirmedIccid};
        }
        return iccids.toArray(new String[iccids.size()]);
    }

    public static String getConfirmedIccid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ICCID", Context.MODE_PRIVATE);
        return prefs.getString("CONFIRMED_ICCID", null);
    }
}
