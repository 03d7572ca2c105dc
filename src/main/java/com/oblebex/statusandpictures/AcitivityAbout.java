/*
 * Shows the about screen: the app name, optional contact cards, a logo and an HTML description.
 * onCreate binds the views. When the network is available it runs an ApiRequestTask for
 * get_app_details, and that task's callback fills the screen through loadAboutContent and then
 * calls session.saveAbout. Offline, it calls loadAboutContent only when session.loadAbout returns
 * true. Every value shown is read from the shared AppConstants.aboutInfo object, so
 * loadAboutContent must run after that object is filled and after onCreate has found the views.
 */
package com.oblebex.statusandpictures;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.oblebex.callbacks.ProgressResultCallback;
import com.oblebex.quotes.ApiRequestTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.QuotesDbHelper;

public class AcitivityAbout extends AppCompatActivity {
    Toolbar toolbar;
    ProgressDialog progressDialog;
    WebView webView;
    ApiHelper connectionHelper;
    TextView appNameView, emailView, siteView, companyView, contactView, versionView;
    ImageView logoView;
    CardView emailCard, websiteCard, companyCard, contactCard;
    /**
     * Local copies of the AppConstants.aboutInfo fields, refreshed on every loadAboutContent call.
     */
    String appName, logoUrl, aboutHtml, appVersion, company, contact, email, website, extraDetails, extraNotes;
    QuotesDbHelper session;

    /**
     * Copies aboutInfo into the fields and pushes them into the views; it touches every view
     * field, so it can only run after onCreate's findViewById calls.
     */
    public final void loadAboutContent() {
        appName = AppConstants.aboutInfo.name;
        logoUrl = AppConstants.aboutInfo.logo;
        aboutHtml = AppConstants.aboutInfo.desc;
        appVersion = AppConstants.aboutInfo.version;
        company = AppConstants.aboutInfo.author;
        contact = AppConstants.aboutInfo.contact;
        email = AppConstants.aboutInfo.email;
        website = AppConstants.aboutInfo.website;
        extraDetails = AppConstants.aboutInfo.developed;
        extraNotes = AppConstants.aboutInfo.privacy;

        //show data
        appNameView.setText(appName);

        // Each card is made visible only when its value has non-blank text; a blank value leaves
        // the card in its layout state, so "  " hides it just like "".
        if (!email.trim().isEmpty()) {
            emailCard.setVisibility(View.VISIBLE);
            emailView.setText(email);
        }

        if (!website.trim().isEmpty()) {
            websiteCard.setVisibility(View.VISIBLE);
            siteView.setText(website);
        }

        if (!company.trim().isEmpty()) {
            companyCard.setVisibility(View.VISIBLE);
            companyView.setText(company);
        }

        if (!contact.trim().isEmpty()) {
            contactCard.setVisibility(View.VISIBLE);
            contactView.setText(contact);
        }

        // A blank version keeps whatever text the layout gives versionView instead of clearing it.
        if (!appVersion.trim().isEmpty()) {
            versionView.setText(appVersion);
        }

        // logoUrl is a relative path joined onto AppConstants.serverUrl, so "img/logo.png" loads
        // serverUrl + "img/logo.png"; a blank path hides the image instead of loading the bare
        // server URL.
        if (logoUrl.trim().isEmpty())
            logoView.setVisibility(View.GONE);
        else
            Picasso.get().load(AppConstants.serverUrl + logoUrl).into(logoView, null);


        // Wraps the server HTML in a page whose style forces black, left-aligned body text,
        // whatever the description's own markup says.
        String text = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>"
                + aboutHtml + "</body></html>";

        // Below API 21 the page goes through plain loadData; from 21 on it uses
        // loadDataWithBaseURL with a fixed base URL and an empty history URL.
        if (Build.VERSION.SDK_INT < 21) {
            webView.loadData(text, "text/html;charset=UTF-8", "utf-8");
        } else {
            webView.loadDataWithBaseURL("blarg://ignored", text, "text/html;charset=UTF-8", "utf-8", "");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // session provides saveAbout and loadAbout, which feed the offline branch below.
        session = new QuotesDbHelper(this);
        connectionHelper = new ApiHelper(AcitivityAbout.this);

        // Static window flags first, then the instance window style from the same helper.
        ApiHelper.applyWindowFlags(getWindow());
        connectionHelper.applyWindowStyle(getWindow());

        toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(AcitivityAbout.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the dialog stays up until onResult dismisses it.
        progressDialog.setCancelable(false);

        webView = (WebView) findViewById(R.id.webView);
        appNameView = (TextView) findViewById(R.id.textView_about_appname);
        emailView = (TextView) findViewById(R.id.textView_about_email);
        siteView = (TextView) findViewById(R.id.textView_about_site);
        companyView = (TextView) findViewById(R.id.textView_about_company);
        contactView = (TextView) findViewById(R.id.textView_about_contact);
        versionView = (TextView) findViewById(R.id.textView_about_appversion);
        logoView = (ImageView) findViewById(R.id.iv_about_logo);
        emailCard = (CardView) findViewById(R.id.ll_email);
        websiteCard = (CardView) findViewById(R.id.ll_website);
        contactCard = (CardView) findViewById(R.id.ll_contact);
        companyCard = (CardView) findViewById(R.id.ll_company);

        // Only this branch fetches from the server; offline the screen shows content only if
        // session.loadAbout reports success, otherwise the cards stay in their layout state.
        if (connectionHelper.isNetworkAvailable()) {
            ProgressResultCallback callback = new ProgressResultCallback() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String status, String code, String msg) {
                    progressDialog.dismiss();
                    // Status "1" with any code other than "-1" loads and saves the content; code
                    // "-1" shows the unauthorized dialog with the server message; any other status
                    // only closes the dialog.
                    if (status.equals("1")) {
                        if (!code.equals("-1")) {
                            loadAboutContent(); //load data
                            session.saveAbout(); //save data
                        } else {
                            connectionHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        }
                    }
                }
            };

            // buildRequest takes the action name, an int and a run of string slots;
            // get_app_details fills none of them and passes null last.
            ApiRequestTask getAbout = new ApiRequestTask(callback,
                    connectionHelper.buildRequest("get_app_details", 0, "", "", "", "", "", "",
                            "", "", "", "", "", "", null));
            getAbout.execute();
        } else {
            if (session.loadAbout()) //success
                loadAboutContent(); //load data
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
