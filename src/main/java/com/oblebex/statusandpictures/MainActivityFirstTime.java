/*
 * Drives the main screen, with a toolbar, a navigation drawer, a banner ad container and a frame
 * for content fragments, and starts on HomeFragment. onCreate wires the views, then either runs an
 * app-details request or, offline, calls loadAbout, requests consent directly and shows a toast,
 * before placing the home fragment. The request's callback shows a blocking progress dialog and,
 * on a code other than "-1", requests consent and calls saveAbout. Drawer selections open other
 * activities or pass a fragment and its label to showFragment, which with onBackPressed shares the
 * back stack and sets the toolbar title from tags. Login and profile entries are refreshed from a
 * shared flag on create and on each resume.
 */
package com.oblebex.statusandpictures;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.oblebex.callbacks.ProgressResultCallback;
import com.oblebex.callbacks.StartCallback;
import com.oblebex.fragments.CategoryFragment;
import com.oblebex.fragments.CategoryFragment2;
import com.oblebex.fragments.CategoryTabsAltFragment;
import com.oblebex.fragments.CategoryTabsFragment;
import com.oblebex.fragments.CategoryTabsFragment2;
import com.oblebex.fragments.HomeFragment;
import com.oblebex.fragments.TypeTabsFragment;
import com.oblebex.quotes.ApiRequestTask;
import com.oblebex.utils.ApiHelper;
import com.oblebex.utils.AppConstants;
import com.oblebex.utils.ConsentManager;
import com.oblebex.utils.QuotesDbHelper;

public class MainActivityFirstTime extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    NavigationView navigationView;

    FragmentManager fragmentManager;

    DrawerLayout drawerLayout;
    ProgressDialog progressDialog;

    QuotesDbHelper databaseHelper;
    ApiHelper apiHelper;

    /**
     * Its StartCallback, set in onCreate, shows the banner ad in adViewContainer.
     */
    ConsentManager adManager;
    private LinearLayout adViewContainer;

    /**
     * Compared against in onRequestPermissionsResult; results with any other code produce no
     * toast.
     */
    final int permissionRequestCode = 102;

    /**
     * Filled from the drawer menu in onCreate; updateLoginMenu does nothing while they are still
     * null.
     */
    MenuItem loginMenuItem;
    MenuItem profileMenuItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout that every findViewById call below depends on, so it must stay first
        // after super.onCreate.
        setContentView(R.layout.activity_main);

        //declare and set the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        //get database handler instance
        databaseHelper = new QuotesDbHelper(this);


        //create apiHelper instance
        apiHelper = new ApiHelper(this);
        ApiHelper.applyWindowFlags(getWindow());
        apiHelper.applyWindowStyle(getWindow());
        //get progress dialog instance
        progressDialog = new ProgressDialog(this);
        // The dialog must exist before the request task starts, because the task's onStart shows
        // it. It is not cancelable, so it stays up until onResult dismisses it.
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        //get fragment manager instance
        fragmentManager = getSupportFragmentManager();

        //initialize adview container
        adViewContainer = (LinearLayout) findViewById(R.id.ll_adView);


        // Created before the network branch, because both the success path and the offline path
        // call requestConsent. onStart uses adViewContainer, which is looked up just above.
        adManager = new ConsentManager(this, new StartCallback() {
            @Override
            public void onStart() {
                apiHelper.showBannerAd(adViewContainer);
            }
        });

        //enable drawer toggles
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The indicator is disabled, so the toolbar's navigation button stops toggling the drawer
        // itself. The custom listener opens it instead, and ic_menu is shown in place of the
        // default icon.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        );
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.drawable.ic_menu);
        drawerLayout.setDrawerListener(toggle);
        // Updates the navigation icon after the toggle has been set as the drawer listener.
        toggle.syncState();

        //enable nav view
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        //initialize login menu items
        Menu menu = navigationView.getMenu();
        loginMenuItem = menu.findItem(R.id.nav_login);
        profileMenuItem = menu.findItem(R.id.nav_profile);
        // Applied once here so the menu is correct before the first onResume, which applies it
        // again.
        updateLoginMenu();


        // A failure in the network check, in building the request or in starting the task is
        // printed and swallowed; the home fragment is placed below regardless.
        try {
            if (apiHelper.isNetworkAvailable()) {
                // onStart shows the non-cancelable progress dialog; onResult dismisses it, then
                // chooses a path by the code string.
                ApiRequestTask loadTaskNormal = new ApiRequestTask(new ProgressResultCallback() {
                    @Override
                    public void onStart() {
                        progressDialog.show();
                    }

                    @Override
                    public void onResult(String success, String code, String response) {
                        progressDialog.dismiss();

                        // A code of "-1" shows the unauthorized-access dialog with the response
                        // text, and neither requestConsent nor saveAbout runs. Any other
                        // code, for example "0" or "1", takes the success path.
                        if (!code.equals("-1")) {
                            adManager.requestConsent();
                            databaseHelper.saveAbout();
                        } else {
                            apiHelper.showErrorDialog(
                                    MainActivityFirstTime.this.getString(R.string.error_unauth_access),
                                    response
                            );
                        }
                    }
                }, apiHelper.buildRequest(
                        "get_app_details", 0, "", "", "", "",
                        "", "", "", "", "", "", "", "", null
                ));
                loadTaskNormal.execute();
            } else {
                // Without a network, consent is still requested. The database helper gets
                // loadAbout instead of saveAbout.
                databaseHelper.loadAbout();
                adManager.requestConsent();
                Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //load the home fragment
        showFragment(new HomeFragment(), getString(R.string.home));
        // Keeps the drawer's checked entry in step with the home fragment placed above, which took
        // showFragment's replace branch because its tag is the home label.
        navigationView.setCheckedItem(R.id.nav_home);
    }

    /**
     * Pops back-stack entries, then builds one transaction. A tag equal to the home label replaces
     * whatever the frame holds. Any other tag hides the shown fragment, adds the new one over it
     * and pushes a back-stack entry named by the tag. The toolbar title is then set to the tag, so
     * callers pass the visible label. For example, with an empty stack a non-home tag hides the
     * fragment at list index 0 and leaves one entry that Back can undo.
     */
    private void showFragment(Fragment fragment, String tag) {
        //pop the whole back stack
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            // Each pop completes before returning, so the entry count in the loop test and in the
            // index below already reflects it.
            fragmentManager.popBackStackImmediate();
        }

        //get the transaction instance
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);


        // Replacing the fragment here
        if (!tag.equals(getString(R.string.home))) {
            // Uses the back-stack entry count, read after popping, as the list index; zero entries
            // selects the first fragment the manager holds.
            Fragment shownFragment = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount());
            ft.hide(shownFragment);
            ft.add(R.id.frame_layout, fragment, tag);
            // The entry is named with the tag, and popping it reverses both the hide and the add.
            ft.addToBackStack(tag);
        } else
            ft.replace(R.id.frame_layout, fragment, tag);

        // The transaction is only scheduled here and runs on a later main-thread pass; the title
        // below is set immediately.
        ft.commit();

        // Non-null because onCreate made the toolbar the support action bar before this method is
        // first called.
        getSupportActionBar().setTitle(tag);
    }


    /**
     * The menu state follows AppConstants.loggedIn alone. When it is set, profile is visible and
     * the login entry reads logout; otherwise profile is hidden and the entry reads login.
     */
    private void updateLoginMenu() {

        // Both branches guard on loginMenuItem, so a call before onCreate's menu lookup leaves the
        // menu unchanged.
        if (AppConstants.loggedIn) {
            if (loginMenuItem != null) {
                profileMenuItem.setVisible(true);
                loginMenuItem.setTitle(getResources().getString(R.string.logout));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.logout));
            }
        } else {
            if (loginMenuItem != null) {
                profileMenuItem.setVisible(false);
                loginMenuItem.setTitle(getResources().getString(R.string.login));
                loginMenuItem.setIcon(getResources().getDrawable(R.mipmap.login));
            }
        }
    }


    /**
     * Every path returns true, including unknown ids. Fragment entries fall through to
     * showFragment, while entries that open an activity or handle login return early. Each exit
     * ends with drawer.closeDrawer(GravityCompat.START).
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        Fragment fragment;
        String fragmentLabel;

        // A fragment branch only assigns a fragment and a label. showFragment uses the label as
        // title and tag, which sends home through replace and every other entry through hide and
        // add.
        if (id == R.id.nav_home) {
            fragment = new HomeFragment();
            fragmentLabel = getString(R.string.home);
        } else if (id == R.id.nav_category) {
            fragment = new CategoryTabsFragment();
            fragmentLabel = getString(R.string.categories);
        } else if (id == R.id.nav_latest) {
            fragment = new CategoryFragment();
            fragmentLabel = getString(R.string.latest);
        } else if (id == R.id.nav_popular) {
            fragment = new CategoryTabsAltFragment();
            fragmentLabel = getString(R.string.popular);
        } else if (id == R.id.nav_topLiked) {
            fragment = new CategoryFragment2();
            fragmentLabel = getString(R.string.topliked);
        } else if (id == R.id.nav_fav) {
            fragment = new TypeTabsFragment();
            fragmentLabel = getString(R.string.favourites);
        } else if (id == R.id.nav_myCollection) {
            fragment = new CategoryTabsFragment2();
            fragmentLabel = getString(R.string.my_collection);
        } else if (id == R.id.nav_uploads) {
            // Activity entries launch a separate screen and do not change the fragment back stack.
            Intent i = new Intent(MainActivityFirstTime.this, UploadQuotes.class);
            startActivity(i);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_profile) {
            Intent i = new Intent(MainActivityFirstTime.this, ProfileActivity.class);
            startActivity(i);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_login) {
            // The login click is handled inside ApiHelper. The drawer's login and profile entries
            // are brought up to date by updateLoginMenu on the next onResume.
            apiHelper.handleLoginClick();

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_settings) {
            Intent i = new Intent(MainActivityFirstTime.this, SettingActivity.class);
            startActivity(i);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else if (id == R.id.nav_quotemaker) {
            Intent i = new Intent(MainActivityFirstTime.this, MakeQuotesActivity.class);
            startActivity(i);
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        } else {
            // Any other id leaves the content as it is and only closes the drawer.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }

        // Only the seven fragment branches reach this call, and each assigns both fragment and
        // fragmentLabel.
        showFragment(fragment, fragmentLabel);


        // Looks up the drawer again; it is the same view held in drawerLayout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Checks run in this order: drawer.isDrawerOpen first, then the fragment back stack, and the exit
     * confirmation only when the stack is empty.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // Takes the tag of the fragment at list index entry count minus 1, for example
                // index 0 with one entry. The title is set from it before the entry is popped
                // below.
                String fTag = fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag();
                // A tag matching the home label also re-checks the home drawer entry.
                if (fTag.equals(getString(R.string.home))) {
                    fTag = getString(R.string.home);
                    navigationView.setCheckedItem(R.id.nav_home);
                }

                getSupportActionBar().setTitle(fTag);

                // The default handling pops the top back-stack entry, which undoes showFragment's
                // hide and add and shows the hidden fragment again.
                super.onBackPressed();
            } else {
                // With nothing left on the stack, a themed confirmation dialog appears. The exit
                // button finishes the activity, and cancel only dismisses the dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        this, R.style.AlertDialogTheme);
                dialog.setTitle(getString(R.string.exit));
                dialog.setMessage(getString(R.string.sure_exit));
                dialog.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // close activity
                                MainActivityFirstTime.this.finish();
                            }
                        }
                );
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cancel dialog
                            }
                        }
                );
                dialog.show();
            }
        }
    }

    @Override
    public void onResume() {
        // Re-applied on every resume so the menu matches AppConstants.loggedIn after returning
        // from the login, profile or settings screens.
        updateLoginMenu();
        super.onResume();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode == permissionRequestCode) {
            // An empty result array, which the platform delivers for an interrupted request,
            // counts as denied; otherwise only the first entry decides. For example, {DENIED}
            // gives the cannot-use toast.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            // The two conditions are opposites, so each matching result shows exactly one toast.
            if (!granted)
                Toast.makeText(this, getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();

            if (granted)
                Toast.makeText(this, getResources().getString(R.string.done_use_feature), Toast.LENGTH_SHORT).show();
        }
    }
}
