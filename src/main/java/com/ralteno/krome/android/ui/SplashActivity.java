package com.ralteno.krome.android.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Device;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.webservices.StartUpService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launcher. Registers the device for push, loads the session from the start-up call and then
 * opens the welcome screen for a user who is not signed in, or the main screen for one who is.
 * A failed start-up call still routes on, with the session last stored.
 */
public class SplashActivity extends BaseActivity {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        new RegisterTask().execute();
    }

    @Override
    public void onServiceExecuted(String service, String response) {
        super.onServiceExecuted(service, response);
        try {
            Session.getInstance().loadFromJson(new JSONObject(response));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        route();
    }

    @Override
    public void onServiceFailed(String service, VolleyError error) {
        Log.d("Volley", service + " error: " + error.toString());
        dismissProgressDialog();
        route();
    }

    /**
     * A user id above 0 means a signed-in user; a returning customer whom the start-up call names goes to the
     * main screen too, where the home screen offers the sign-in to that account. The notification extras go on to the main screen
     * only when they came with this intent, since MainActivity tracks any SRC as an opened
     * notification.
     */
    private void route() {
        Intent intent;
        if (User.getInstance().getId() > 0 || !Session.getInstance().getExistingCustomerEmail().trim().isEmpty()) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (getIntent().hasExtra(MainActivity.SRC)) {
                intent.putExtra(MainActivity.SRC, getIntent().getIntExtra(MainActivity.SRC, 0));
            }
            if (getIntent().hasExtra(MainActivity.ORDER_ID)) {
                intent.putExtra(MainActivity.ORDER_ID, getIntent().getIntExtra(MainActivity.ORDER_ID, 0));
            }
        } else {
            intent = new Intent(this, WelcomeActivityRedux.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Gets the push token off the main thread, keeps it, then starts the start-up call so that
     * the device sent with it carries the token. Without a token the call still goes out.
     */
    private class RegisterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            try {
                return GoogleCloudMessaging.getInstance(SplashActivity.this).register(SENDER_ID);
            } catch (IOException e) {
                Log.e("GCM", "Registration failed: " + e.getMessage());
                return null;
            }
        }

        @Override
        protected void onPostExecute(String token) {
            if (token != null) {
                Session.getInstance().setRegId(token);
                Device.getInstance().setToken(token);
                Device.getInstance().saveToPreferences(SplashActivity.this);
                MixpanelHelper.registerForPush(token);
            }
            StartUpService.executeRequest(SplashActivity.this);
        }
    }
}
