/*
 * Builds a static about screen reached from the navigation menu. onCreateView inflates the layout
 * and turns three text views into underlined links; each link logs an analytics screen view and
 * opens a web page in the browser. It also fills in the app's version name and wires a help button
 * to another web page. onViewCreated then sets the action bar title from getTitle and logs a
 * further screen view. The NavigationFragment methods supply the menu entry's name and icon, and
 * mark the entry as not a title row.
 */
package com.ralteno.krome.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.tracking.AnalyticsHelper;

public class AboutFragment extends BaseFragment implements NavigationFragment {

    /**
     * The action bar title and the menu label come from the same string resource, so changing the
     * name changes both.
     */
    @Override
    public String getTitle(Context context) {
        return getName(context);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.title_about_krome);
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_about;
    }

    @Override
    public boolean isTitle() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // This is logged as soon as the view is inflated. onViewCreated logs a second, separate
        // label, so each opening of the screen records two events.
        AnalyticsHelper.trackScreenview("Menu/About Krome");


        TextView moreInfoText = (TextView) view.findViewById(R.id.more_info);
        // Wrapping the resource text in u tags and passing it through Html.fromHtml underlines it
        // so it reads as a link. The text itself carries no link; the click listener below does
        // the work.
        moreInfoText.setText(Html.fromHtml("<u>" + getString(R.string.about_more_info) + "</u>"));
        moreInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.trackScreenview("About Krome/More Info");
                // ACTION_VIEW with a web address lets the system choose a browser. startActivity
                // throws ActivityNotFoundException if no installed app can handle it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://photoapp.example"));
                startActivity(browserIntent);
            }
        });

        TextView privacyText = (TextView) view.findViewById(R.id.privacy_policy);
        privacyText.setText(Html.fromHtml("<u>" + getString(R.string.about_privacy) + "</u>"));
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.trackScreenview("About Krome/Privacy Policy");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://photoapp.example/privacy-policy"));
                startActivity(browserIntent);
            }
        });

        TextView termsText = (TextView) view.findViewById(R.id.terms);
        termsText.setText(Html.fromHtml("<u>" + getString(R.string.about_terms) + "</u>"));
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsHelper.trackScreenview("About Krome/T&C");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://photoapp.example/terms-conditions"));
                startActivity(browserIntent);
            }
        });


        // Starts empty so that, if the package lookup fails, the version template is still
        // formatted, with an empty value.
        String version = "";
        try {
            // Flags of 0 ask only for the basic package info, which includes versionName.
            PackageInfo pInfo = view.getContext().getPackageManager().getPackageInfo(view.getContext().getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView versionText = (TextView) view.findViewById(R.id.version);
        // String.format puts versionName into the placeholder of the about_version template. For
        // example, a template of "Version %s" with versionName 2.1 shows "Version 2.1".
        versionText.setText(String.format(getString(R.string.about_version), version));

        view.findViewById(R.id.btn_email_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.photoapp.example/hc/en-us"));
                startActivity(browserIntent);
            }
        });

        return view;
    }

    /**
     * The cast requires the host to be an AppCompatActivity with a support action bar. The title
     * is the same string as the menu name.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle(getActivity()));

        AnalyticsHelper.trackScreenview("About Krome");

        super.onViewCreated(view, savedInstanceState);
    }
}
