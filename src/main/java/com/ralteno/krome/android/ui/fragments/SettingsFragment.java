/*
 * Shows the account settings from a preference XML. Depending on whether the user has a name,
 * either Sign In or Sign Out is kept in the category. Every leaf preference routes its clicks and
 * changes to this fragment. Clicks start the sign-in, sign-up, forgot-password, welcome and about
 * screens. Signing out clears the stored user, Facebook and Google sessions, session data and
 * orders, then restarts at the welcome screen. A GoogleApiClient is built in onCreate and
 * connected in onResume, and signing out uses it only while it is connected.
 */
package com.ralteno.krome.android.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.OrdersManager;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.entities.User;
import com.ralteno.krome.android.tracking.AnalyticsHelper;
import com.ralteno.krome.android.tracking.MixpanelHelper;
import com.ralteno.krome.android.ui.AboutActivity;
import com.ralteno.krome.android.ui.ForgotPasswordActivity;
import com.ralteno.krome.android.ui.WelcomeActivityRedux;
import com.ralteno.krome.android.ui.YourInformationActivityDialog;
import com.ralteno.krome.android.utils.Utils;

import org.json.JSONObject;

/**
 * A fragment that shows the settings for the user
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, NavigationFragment {
    /**
     * Holds the Sign In and Sign Out preferences. Only one of the two is in the category at a
     * time.
     */
    PreferenceCategory category;
    Preference signIn;
    Preference signOut;
    private GoogleApiClient mGoogleApiClient;


    /**
     * Request code shared by the sign-in and sign-up launches. onActivityResult checks it to swap
     * in Sign Out.
     */
    private static final int SIGN_IN_REQUEST = 110;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        addPreferencesFromResource(R.xml.settings);
        category = (PreferenceCategory) findPreference(getString(R.id.preference_category_2));
        signIn = getPreferenceManager().findPreference(getString(R.id.settings_sign_in));
        signOut = getPreferenceManager().findPreference(getString(R.id.settings_sign_out));
        if (category != null) {
            // A non-empty user name counts as signed in. The preference that is removed here is
            // not in the screen when listeners are attached below, so it gets its listeners only
            // when it is added back and setPreferenceListeners runs again.
            if(User.getInstance().getName().length() > 0) {
                category.removePreference(signIn);
            } else {
                category.removePreference(signOut);
            }
        }

        setPreferenceListeners(getPreferenceScreen());

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        //Analytics
        AnalyticsHelper.trackScreenview("Menu/Sign In(Up)");
        // The screen-view and Mixpanel events are sent every time this fragment is created.
        JSONObject params = Utils.jsonBuilder("source", "Side Menu");
        MixpanelHelper.trackEvent("SignIn/SignUp Screen", params);


    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(getTitle(getActivity()));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // The email title is refreshed on every resume, so a sign-in done in another activity
        // shows up when this screen returns.
        refreshEmail();
        mGoogleApiClient.connect();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Make sure to attach the listeners to all of our preferences.
     */
    private final void setPreferenceListeners(PreferenceGroup group) {
        // Walks the tree depth-first. Groups are recursed into and never get listeners themselves;
        // every leaf gets both listeners. Calling it again reassigns the same listeners, which is
        // harmless.
        int preferenceCount = group.getPreferenceCount();

        for (int preferenceNumber = 0; preferenceNumber < preferenceCount; preferenceNumber++) {
            Preference p = group.getPreference(preferenceNumber);
            if (p instanceof PreferenceGroup) {
                setPreferenceListeners((PreferenceGroup) p);
            } else {
                p.setOnPreferenceChangeListener(this);
                p.setOnPreferenceClickListener(this);
            }
        }
    }

    @Override
    public void onPreferenceAttached(PreferenceScreen root, int xmlId) {

    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Every new value is accepted and stored.
        return true;
    }

    // All clickable items in Settings fragment are controlled in this method
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Log.d("Preference Screen", "Tag clicked" + preference.getKey());
        String prefKey = preference.getKey();
        if (getString(R.id.settings_sign_in).equals(prefKey)) {   // If Sign In has been clicked
            Intent signInIntent = new Intent(getActivity(), YourInformationActivityDialog.class);
            startActivityForResult(signInIntent, SIGN_IN_REQUEST);
        } else if (getString(R.id.settings_sign_out).equals(prefKey)) { // If Sign Out has been clicked
            // The cleared user is saved at once, so the signed-out state persists.
            User.clearInstance();
            User.saveToPreferences(getActivity());
            Toast.makeText(getActivity(), "You have been successfully logged out", Toast.LENGTH_SHORT).show();
            // Sign Out is swapped for Sign In. Sign In has no listeners yet if it was removed in
            // onCreate, which is why setPreferenceListeners runs again below.
            category.removePreference(signOut);
            category.addPreference(signIn);

            LoginManager.getInstance().logOut();

            // Google sign-out runs only while the client is connected. The client is reconnected
            // afterwards so it is ready for a later sign-in.
            if (mGoogleApiClient.isConnected()) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
                mGoogleApiClient.disconnect();
                mGoogleApiClient.connect();
            }

            Session.getInstance().setOrdersFlag(getActivity(), false);
            Session.getInstance().setThumbnail(null);
            Utils.deleteUserThumbnail();
            OrdersManager.clearInstance();
            refreshEmail();

            setPreferenceListeners(getPreferenceScreen());

            // The activity is finished and the welcome screen opens in login-only mode, so back
            // does not return to the signed-out settings.
            Intent intent = new Intent(getActivity(), WelcomeActivityRedux.class);
            intent.putExtra("EXTRA_LOGIN_ONLY", true);
            startActivity(intent);
            getActivity().finish();
        } else if (getString(R.id.settings_create_account).equals(prefKey)) { // If Sign Up has been clicked
            Intent signUpIntent = new Intent(getActivity(), YourInformationActivityDialog.class);
            startActivityForResult(signUpIntent, SIGN_IN_REQUEST);
        } else if (getString(R.id.forgot_password).equals(prefKey)) { // If Forgot Password has been clicked
            Intent forgotpasswordIntent = new Intent(getActivity(), ForgotPasswordActivity.class);
            startActivity(forgotpasswordIntent);
        } else if (getString(R.id.settings_view_welcome).equals(prefKey)) { // If View Welcome has been clicked
            Intent intent = new Intent(getActivity(), WelcomeActivityRedux.class);
            intent.putExtra("EXTRA_DEMO", true);
            startActivity(intent);
        } else if (getString(R.id.settings_about_krome).equals(prefKey)) { // If About has been clicked
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            startActivity(intent);
        }
        // Every click is reported as handled.
        return true;
    }

    private void refreshEmail() {
        Preference p = getPreferenceManager().findPreference(getString(R.id.email));
        String email = User.getInstance().getEmail();
        // An empty email shows the "not signed" string instead.
        if (email.isEmpty()) {
            email = getString(R.string.not_signed);
        }
        p.setTitle(email);
    }

    @Override
    public String getTitle(Context context) {
        return getName(context);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.title_account_settings);
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_settings;
    }

    @Override
    public boolean isTitle() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for SIGN_IN_REQUEST swaps Sign In for Sign Out. Listeners are
        // attached again for every result, so a newly added preference responds to clicks.
        if (resultCode == Activity.RESULT_OK && requestCode == SIGN_IN_REQUEST) {
            category.removePreference(signIn);
            category.addPreference(signOut);
        }
        setPreferenceListeners(getPreferenceScreen());
        super.onActivityResult(requestCode, resultCode, data);
    }
}
