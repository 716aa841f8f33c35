/*
 * Fills home-screen widgets with SIM usage by chaining two network calls. onUpdate stores the
 * widget ids and starts refresh, which requests a token for the first SIM ICCID. On an ok reply,
 * TokenCallback records that ICCID and requests usage info, and UsageCallback then shows the
 * TOTALE plan. If the token reply cannot be read, the second SIM is tried once, and other failures
 * switch the widgets to the setup view. The callbacks share the provider's fields, and the call
 * field tracks the single request in flight, so starting a new one cancels it.
 */
package it.velsalix.app.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;

import it.velsalix.app.ApiClient;
import it.velsalix.app.R;
import it.velsalix.app.model.AccountResponse;
import it.velsalix.app.model.PlanInfo;
import it.velsalix.app.ui.MainActivity;
import it.velsalix.app.util.CreditFormatter;
import it.velsalix.app.util.IccidStore;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetProvider extends AppWidgetProvider {

    private int[] appWidgetIds;
    private AppWidgetManager appWidgetManager;
    private Call call;

    /**
     * Broadcasts an update for every placed widget of this provider, which reaches onUpdate
     * through onReceive.
     */
    public static void requestUpdate(Context context) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.sendBroadcast(intent);
    }

    private void updateWidget(Context context, int widgetId, PlanInfo planInfo) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
        if (planInfo != null) {
            // The child index comes from the enum ordinal, so ViewState order must match the
            // flipper's children: CONTENT is 0 and SETUP is 1.
            updateViews.setDisplayedChild(R.id.view_flipper, ViewState.CONTENT.ordinal());
            updateViews.setTextViewText(R.id.text_view_data, planInfo.getRemainingData().first + " " + planInfo.getRemainingData().second);
            updateViews.setTextViewText(R.id.text_view_voice, planInfo.getRemainingVoice() + " " + context.getString(R.string.info_voice_label_short));
            updateViews.setTextViewText(R.id.text_view_texts, planInfo.getRemainingSms() + " " + context.getString(R.string.info_texts_label));
            // The credit view is only made visible when formatting succeeds.
            String credit = CreditFormatter.format(planInfo.getCredit());
            if (credit != null) {
                updateViews.setTextViewText(R.id.text_view_credit, credit + " €");
                updateViews.setViewVisibility(R.id.text_view_credit, View.VISIBLE);
            }
        } else {
            updateViews.setDisplayedChild(R.id.view_flipper, ViewState.SETUP.ordinal());
        }
        // Using the widget id as the request code gives each widget its own PendingIntent instead
        // of one shared by all.
        updateViews.setOnClickPendingIntent(R.id.view_flipper, PendingIntent.getActivity(context, widgetId, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(widgetId, updateViews);
    }

    private void updateAllWidgets(Context context, PlanInfo planInfo) {
        // Uses the ids stored by onUpdate, so refresh needs onUpdate to have run first.
        for (int widgetId : appWidgetIds) {
            updateWidget(context, widgetId, planInfo);
        }
    }

    private void loginWithIccid(Context context, String iccid) throws JSONException {
        if (call != null) {
            call.cancel();
        }
        call = ApiClient.getInstance().requestToken(iccid);
        // Only this ICCID is passed on, so if it is rejected too there is no further fallback.
        call.enqueue(new TokenCallback(context, new String[]{iccid}));
    }

    private void loginWithFirstSim(Context context) throws JSONException {
        if (call != null) {
            call.cancel();
        }
        ApiClient apiClient = ApiClient.getInstance();
        String[] iccids = IccidStore.getSimIccids(context);
        // With no SIM found, or a failing lookup, this throws; refresh catches that and shows the
        // setup view.
        call = apiClient.requestToken(iccids[0]);
        call.enqueue(new TokenCallback(context, iccids));
    }

    /**
     * Load widget data
     */
    public void refresh(AppWidgetManager appWidgetManager, Context context) {
        this.appWidgetManager = appWidgetManager;
        try {
            loginWithFirstSim(context);
        } catch (Exception e) {
            updateAllWidgets(context, null);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.appWidgetIds = appWidgetIds;

        // An empty id array means no widget is placed, so no request is made.
        if (appWidgetIds.length > 0) {
            //Widget provider would be refreshed if any is attached to home
            refresh(appWidgetManager, context);
        }
    }

    public enum ViewState {
        CONTENT,
        SETUP
    }

    private class UsageCallback implements Callback {

        private Context context;

        public UsageCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            updateAllWidgets(context, null);
        }

        @Override
        public void onResponse(Call call, Response response) {
            String responseBody = null;

            PlanInfo planInfo = null;

            if (response.isSuccessful()) {
                try {
                    responseBody = response.body().string();
                    // Only the TOTALE object is parsed; a null body throws NullPointerException,
                    // which is caught like bad JSON.
                    planInfo = PlanInfo.fromJson(new JSONObject(responseBody).getJSONObject("TOTALE"));
                } catch (JSONException | IOException | NullPointerException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else {
                response.close();
            }

            // A parsed reply whose status is not ok leaves the widgets as they were.
            if (planInfo != null) {
                if (planInfo.getResponse().equals("ok")) {
                    updateAllWidgets(context, planInfo);
                }
            } else {
                updateAllWidgets(context, null);
            }
        }
    }

    /**
     * Non-static, so it can reach the provider's widget ids, manager and call field.
     */
    private class TokenCallback implements Callback {

        private Context context;
        private String[] simIccids;

        public TokenCallback(Context context, String[] simIccids) {
            this.context = context;
            this.simIccids = simIccids;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            // A network failure shows setup at once, without trying the second SIM.
            updateAllWidgets(context, null);
        }

        @Override
        public void onResponse(Call call, final Response response) {
            String responseBody = null;

            AccountResponse accountResponse = null;

            if (response.isSuccessful()) {
                try {
                    responseBody = response.body().string();
                    accountResponse = AccountResponse.fromJson(new JSONObject(responseBody));
                } catch (JSONException | IOException | NullPointerException e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            } else {
                response.close();
            }

            if (accountResponse != null) {
                // A readable reply that is not ok ends the chain here, leaving the widgets
                // unchanged and the second SIM untried.
                if (accountResponse.getResponse().equals("ok")) {
                    try {
                        //Remember the ICCID that was accepted, so later lookups use only this one
                        IccidStore.setConfirmedIccid(context, simIccids[0]);
                        ApiClient apiClient = ApiClient.getInstance();
                        // Storing the new call in the outer field lets a later refresh cancel the
                        // info request.
                        WidgetProvider.this.call = apiClient.fetchSimInfo(accountResponse.getTokenId(), accountResponse.getMsisdn(), simIccids[0]);
                        WidgetProvider.this.call.enqueue(new UsageCallback(context));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Reached when the reply was unsuccessful or could not be parsed into an
                // AccountResponse.
                if (simIccids.length > 1) {
                    //Try the second SIM when the first one was not accepted
                    try {
                        loginWithIccid(context, simIccids[1]);
                    } catch (Exception e) {
                        updateAllWidgets(context, null);
                    }
                } else {
                    updateAllWidgets(context, null);
                }
            }
        }
    }
}
