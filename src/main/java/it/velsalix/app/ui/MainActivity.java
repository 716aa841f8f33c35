/*
 * Shows a SIM's plan status (phone number, promo, credit, and remaining data, voice and texts) on
 * a two-page ViewFlipper, and switches to a notification page for errors or the permission prompt.
 * On create it checks READ_PHONE_STATE; once that is granted, loadIccidFromPhone reads the SIM
 * ICCIDs and asks ApiClient for a token for the first one. IccidCallback then stores the account,
 * records the confirmed ICCID and chains fetchSimInfo, whose InfoCallback fills the info page and
 * asks the widget to refresh. The single call field holds the request in flight, and callbacks
 * switch to the UI thread before touching views.
 */
package it.velsalix.app.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.crashlytics.android.Crashlytics;

import it.velsalix.app.ApiClient;
import it.velsalix.app.R;
import it.velsalix.app.model.AccountResponse;
import it.velsalix.app.model.InfoResponse;
import it.velsalix.app.model.PlanInfo;
import it.velsalix.app.services.WidgetProvider;
import it.velsalix.app.util.CreditFormatter;
import it.velsalix.app.util.IccidStore;
import it.velsalix.app.widget.Gauge;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Set only by IccidCallback after an "ok" token response; showInfo reads the msisdn from it,
     * which works because InfoCallback only runs after this assignment.
     */
    private AccountResponse account;
    /**
     * The one outstanding request; each new load and onDestroy cancel it, and callbacks ignore
     * failures from cancelled calls.
     */
    private Call call;
    private ViewFlipper flipper;

    /**
     * Ordinals are used as ViewFlipper child indexes, so the order must match the layout's
     * children: NOTIFICATION is child 0, INFO is child 1.
     */
    private enum DisplayedPage { NOTIFICATION, INFO, }

    private class SupportClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The order of this array defines the `which` indexes handled below: 0 is phone, 1 is
            // mail.
            String[] options = {
                    getString(R.string.support_phone),
                    getString(R.string.support_mail),
            };

            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.support_description)
                    .setItems(options, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    dialSupportPhone();
                                    break;
                                case 1:
                                    sendSupportMail();
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Handles the token response; iccids[0] is always the ICCID that was requested, and any
     * further element is a fallback candidate.
     */
    private class IccidCallback implements Callback {
        String[] iccids;

        public IccidCallback(String[] iccids) {
            this.iccids = iccids;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // A cancelled call was superseded by a newer load or by onDestroy, so no error page is
            // shown for it.
            if (call.isCanceled()) {
                return;
            }

            e.printStackTrace();
            // OkHttp runs callbacks off the main thread, so every view change is posted with
            // runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNotification(R.string.error_internet_title, R.string.error_internet_description);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            AccountResponse result = null;
            if (response.isSuccessful()) {
                try {
                    // Malformed JSON, a read error or a null body all leave result null, which
                    // falls through to the server error page.
                    String raw = response.body().string();
                    result = AccountResponse.fromJson(new JSONObject(raw));
                } catch (JSONException | IOException | NullPointerException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                // The body is not read on HTTP errors, so the response is closed here to release
                // it.
                response.close();
            }

            if (result != null) {
                // Any response value other than "ok" means this ICCID was rejected.
                if (result.getResponse().equals("ok")) {
                    account = result;
                    try {
                        // The ICCID is saved as confirmed before the info request is chained with
                        // the token and msisdn from the account.
                        IccidStore.setConfirmedIccid(getBaseContext(), iccids[0]);

                        ApiClient client = ApiClient.getInstance();
                        MainActivity.this.call = client.fetchSimInfo(account.getTokenId(), account.getMsisdn(), iccids[0]);
                        MainActivity.this.call.enqueue(new InfoCallback());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                    // Returning here stops the rejection fallback below from also running.
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fall back to the second ICCID before giving up
                        if (iccids.length > 1) {
                            // The retry goes through loadIccidInfo with a one-element array, so if
                            // the second ICCID is also rejected the flow ends on the error page
                            // instead of trying again.
                            loadIccidInfo(iccids[1]);
                        } else {
                            showNotification(R.string.error_iccid_title, R.string.error_iccid_description);
                        }
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(R.string.error_server_title, R.string.error_server_description);
                    }
                });
            }
        }
    }

    private class InfoCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            if (call.isCanceled()) {
                return;
            }

            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNotification(R.string.error_internet_title, R.string.error_internet_description);
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) {
            InfoResponse result = null;
            if (response.isSuccessful()) {
                try {
                    String raw = response.body().string();
                    result = InfoResponse.fromJson(new JSONObject(raw));
                } catch (JSONException | IOException | NullPointerException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                response.close();
            }

            if (result != null) {
                // On "ok" the widget is asked to refresh, and the method then falls through to
                // show the data; any other value shows the info error and returns.
                if (result.getTotal().getResponse().equals("ok")) {
                    WidgetProvider.requestUpdate(getApplicationContext());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(R.string.error_info_title, R.string.error_info_description);
                        }
                    });

                    return;
                }

                // The result is copied into a final local so the anonymous Runnable can capture
                // it.
                final InfoResponse finalResult = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfo(finalResult);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(R.string.error_server_title, R.string.error_server_description);
                    }
                });
            }
        }
    }

    /**
     * The footer always offers the support dialog; showNotificationWithAction is the variant whose
     * footer text, button label and listener the caller chooses.
     */
    private void showNotification(int title, int description) {
        final TextView tvNotificationTitle = findViewById(R.id.tv_notification_title);
        final TextView tvNotificationDescription = findViewById(R.id.tv_notification_subtitle);
        final TextView tvNotificationFooterDescription = findViewById(R.id.tv_notification_footer);
        final Button btnNotificationAction = findViewById(R.id.btn_notification_footer);

        tvNotificationTitle.setText(title);
        tvNotificationDescription.setText(description);

        tvNotificationFooterDescription.setText(R.string.support_footer);
        btnNotificationAction.setText(R.string.support_action);
        btnNotificationAction.setOnClickListener(new SupportClickListener());

        flipper.setDisplayedChild(DisplayedPage.NOTIFICATION.ordinal());
    }

    private void showNotificationWithAction(int title, int description, int footerDescription, int action, View.OnClickListener listener) {
        final TextView tvNotificationTitle = findViewById(R.id.tv_notification_title);
        final TextView tvNotificationDescription = findViewById(R.id.tv_notification_subtitle);
        final TextView tvNotificationFooterDescription = findViewById(R.id.tv_notification_footer);
        final Button btnNotificationAction = findViewById(R.id.btn_notification_footer);

        tvNotificationTitle.setText(title);
        tvNotificationDescription.setText(description);

        tvNotificationFooterDescription.setText(footerDescription);
        btnNotificationAction.setText(action);
        btnNotificationAction.setOnClickListener(listener);

        flipper.setDisplayedChild(DisplayedPage.NOTIFICATION.ordinal());
    }

    /**
     * A null argument resets every field to placeholders and zeroes the gauges, which serves as
     * the loading state before a request; real data fills the gauges to 100 and shows the amounts
     * as text. Either way the INFO page is displayed.
     */
    private void showInfo(InfoResponse data) {
        final TextView tvPhoneNumber = findViewById(R.id.tv_phone_number);
        final TextView tvPlan = findViewById(R.id.tv_plan);
        final TextView tvCredit = findViewById(R.id.tv_credit);
        final View creditLayout = findViewById(R.id.layout_credit);
        final Gauge gaugeData = findViewById(R.id.gauge_data);
        final Gauge gaugeVoice = findViewById(R.id.gauge_voice);
        final Gauge gaugeTexts = findViewById(R.id.gauge_texts);
        String textsUnit;

        if (data == null) {
            tvPhoneNumber.setText(R.string.info_phone_placeholder);

            tvPlan.setText(R.string.info_plan_placeholder);

            tvCredit.setText(R.string.info_credit_placeholder);

            gaugeData.setValue(0);
            gaugeData.setValueText("");
            gaugeData.setMaxValueText("");
            gaugeData.setUnitText("");

            gaugeVoice.setValue(0);
            gaugeVoice.setValueText("");
            gaugeVoice.setMaxValueText("");
            gaugeVoice.setUnitText("");

            gaugeTexts.setValue(0);
            gaugeTexts.setValueText("");
            gaugeTexts.setMaxValueText("");
            textsUnit = "";
        } else {
            PlanInfo plan = data.getTotal();

            tvPhoneNumber.setText(account.getMsisdn());

            tvPlan.setText(data.getPromo());

            String credit = CreditFormatter.format(plan.getCredit());
            // The credit row is made visible only when the formatter returns a value; nothing here
            // hides it again.
            if (credit != null) {
                tvCredit.setText(credit + " €");
                creditLayout.setVisibility(View.VISIBLE);
            }

            Pair<String, String> remainingData = plan.getRemainingData();
            // The gauges are always full; the remaining amount appears only in the value and unit
            // texts.
            gaugeData.setValue(100);
            gaugeData.setValueText(remainingData.first);
            gaugeData.setUnitText(remainingData.second);
            gaugeData.setMaxValueText(getString(R.string.info_remaining));

            gaugeVoice.setValue(100);
            gaugeVoice.setValueText(String.valueOf(plan.getRemainingVoice()));
            gaugeVoice.setMaxValueText(getString(R.string.info_remaining));
            gaugeVoice.setUnitText(getString(R.string.info_voice_label));

            gaugeTexts.setValue(100);
            gaugeTexts.setValueText(String.valueOf(plan.getRemainingSms()));
            gaugeTexts.setMaxValueText(getString(R.string.info_remaining));

            textsUnit = getString(R.string.info_texts_label);
        }

        // The texts unit is applied once here for both branches.
        gaugeTexts.setUnitText(textsUnit);
        flipper.setDisplayedChild(DisplayedPage.INFO.ordinal());
    }

    /**
     * Retry path for a single ICCID; an empty or null value goes straight to the ICCID error page.
     */
    private void loadIccidInfo(String iccid) {
        if (TextUtils.isEmpty(iccid)) {
            showNotification(R.string.error_iccid_title, R.string.error_iccid_description);
            return;
        }

        // Placeholders are shown and the previous call cancelled, so a late response from it
        // cannot overwrite this load.
        showInfo(null);

        if (call != null) {
            call.cancel();
        }

        ApiClient client = ApiClient.getInstance();
        try {
            call = client.requestToken(iccid);
            call.enqueue(new IccidCallback(new String[]{iccid}));
        } catch (JSONException e) {
            // If building the request fails, only the stack trace is printed, and the page stays
            // on its placeholders.
            e.printStackTrace();
        }
    }

    private void dialSupportPhone() {
        String phoneNumber = getString(R.string.phone);
        // Uses ACTION_VIEW with a tel: URI, so another app handles the number rather than this
        // activity placing the call.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + phoneNumber)));
    }

    private void sendSupportMail() {
        try {
            // ACTION_SENDTO with a mailto: URI limits the chooser to mail apps; if none is
            // installed, the catch shows a toast.
            Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
            mailIntent.setType("text/plain");
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail)});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.support_mail_subject), "1.1.1"));
            mailIntent.setData(Uri.parse("mailto:"));
            mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(mailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.support_mail_no_activity, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * flipper must be assigned before anything calls a show* method, because they all switch pages
     * through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        flipper = findViewById(R.id.view_flipper);
        findViewById(R.id.bt_info_support).setOnClickListener(new SupportClickListener());

        // Without the permission the SIM ICCIDs cannot be read, so the notification page asks for
        // it first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionRequest();
        } else {
            loadIccidFromPhone();
        }
    }

    /**
     * Cancelling here makes a pending callback hit its isCanceled early return instead of touching
     * views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Request code 1 must match the case handled in onRequestPermissionsResult.
     */
    private void checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        } else {
            loadIccidFromPhone();
        }
    }

    /**
     * The button lets the user request the permission again, so a denial does not leave the screen
     * stuck.
     */
    private void showPermissionRequest() {
        showNotificationWithAction(
                R.string.permission_title, R.string.permission_description,
                R.string.permission_footer_description, R.string.permission_action,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkPhonePermission();
                    }
                }
        );
    }

    /**
     * The whole ICCID array goes to IccidCallback so it can fall back to the second SIM if the
     * first is rejected; only iccids[0] is requested here.
     */
    private void loadIccidFromPhone() {
        String[] iccids = IccidStore.getSimIccids(getBaseContext());
        for (String iccid: iccids) {
            Log.d("ICCID", iccid);
        }

        // No ICCIDs (for example, no SIM inserted) leads to the ICCID error page without any
        // network call.
        if (iccids.length == 0) {
            showNotification(R.string.error_iccid_title, R.string.error_iccid_description);
            return;
        }

        showInfo(null);

        if (call != null) {
            call.cancel();
        }

        ApiClient client = ApiClient.getInstance();
        try {
            call = client.requestToken(iccids[0]);
            call.enqueue(new IccidCallback(iccids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the permission is granted, checkPhonePermission re-checks it, sees it granted and loads
     * the ICCIDs. On denial nothing changes, so the permission page stays up with its button.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPhonePermission();
                }
            break;
        }
    }
}
