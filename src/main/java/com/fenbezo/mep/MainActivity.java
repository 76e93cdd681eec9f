/*
 * Hosts a navigation drawer that swaps calculator screens into one container, and guards startup
 * with a disclaimer dialog whose answer is kept in the private preferences file "DATA". At
 * creation, the stored "Select" answer and "Display" flag decide whether the disclaimer appears,
 * and declining it ends the process. The toolbar subtitle follows the screen chosen in the drawer.
 * The back key either closes the drawer or asks before exiting, and the options menu reopens the
 * disclaimer or shows version information. Creation also requests a banner ad and an interstitial
 * that is shown as soon as it loads.
 */
package com.fenbezo.mep;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Assigned in onCreate before the drawer and navigation listeners that write to it are
     * registered.
     */
    Toolbar toolbar;
    /**
     * Opened in onCreate; it holds the disclaimer answer under "Select" and, under "Display", the
     * flag that suppresses the dialog at start when it is true together with an agreement.
     */
    SharedPreferences preferences;
    private InterstitialAd interstitialAd;
    private FirebaseAnalytics analytics;

    static {
        // Loads native-lib, which supplies dialog_disclaimer_txt.
        System.loadLibrary("native-lib");
    }

    /**
     * Supplies the disclaimer body text from native-lib; it is read again each time the dialog is
     * built.
     */
    public native String dialog_disclaimer_txt();

    /**
     * Resets the fixed title along with the subtitle on every call, so both are right whichever
     * screen came before.
     */
    private void setToolbarSubtitle(String subtitle) {
        toolbar.setTitle("MEP工具箱");
        toolbar.setSubtitle(subtitle);
    }

    /**
     * Builds a request with no extras; the listener set in onCreate shows the ad once this load
     * finishes.
     */
    private void loadInterstitialAd() {
        AdRequest adrequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adrequest);
    }

    /**
     * Inflates a fresh layout on every call. The checkbox starts from the stored "Display" flag,
     * and both cancel paths are turned off, so the dialog closes only through one of its two
     * buttons.
     */
    private void showDisclaimerDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_disclaimer, null);
        TextView textView = view.findViewById(R.id.dialog_disclaimer_txtV);
        textView.setText(dialog_disclaimer_txt());

        final CheckBox checkBox = view.findViewById(R.id.dialog_disclaimer_checkbox);
        checkBox.setChecked(preferences.getBoolean("Display", false));

        AlertDialog disclaimerDialog = new AlertDialog
                .Builder(this)
                .setTitle("免責聲明 (Disclaimer)")
                .setView(view)
                .setPositiveButton("同意",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Agreeing stores the answer with the checkbox state. With the box
                                // ticked, onCreate skips the dialog on later starts; with it
                                // unticked, the dialog appears again.
                                preferences
                                        .edit()
                                        .putString("Select", "同意")
                                        .putBoolean("Display", checkBox.isChecked())
                                        .apply();
                            }
                        })
                .setNegativeButton("不同意",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining stores the refusal and clears the flag, then ends the
                                // app: finish closes this activity and killProcess stops the whole
                                // process.
                                preferences
                                        .edit()
                                        .putString("Select", "不同意")
                                        .putBoolean("Display", false)
                                        .apply();
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .create();

        disclaimerDialog.setCanceledOnTouchOutside(false);
        disclaimerDialog.setCancelable(false);
        disclaimerDialog.show();
    }

    /**
     * Each screen item sets a subtitle and replaces the container's content with a new instance of
     * that screen, so values and records entered on an earlier visit are lost. The manage item
     * only shows a notice.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_manage) {
            Toast.makeText(this, "權限尚未開放", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.nav_device_current_calculation) {
            setToolbarSubtitle("設備計算");
            Fragment fragment = new Fragment_device_current_calculation();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            // commitAllowingStateLoss lets the swap go through even after the activity's state was
            // saved, at the cost that such a swap may not be restored later.
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_voltage_drop_calculation) {
            setToolbarSubtitle("線路壓降");
            Fragment fragment = new Fragment_voltage_drop_calculation();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_Power_factor_calculation) {
            setToolbarSubtitle("功因改善");
            Fragment fragment = new Fragment_Power_factor_calculation();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if (id == R.id.nav_inquire_wire_amp) {
            setToolbarSubtitle("導線載流");
            Fragment fragment = new Fragment_inquire_wire_amp();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_pipe_selection) {
            setToolbarSubtitle("管徑選用");
            Fragment fragment = new Fragment_pipe_selection();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_lamps_measuring) {
            setToolbarSubtitle("照度測量");
            Fragment fragment = new Fragment_lamps_measuring();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_ventilation_calculation) {
            setToolbarSubtitle("通風換氣");
            Fragment fragment = new Fragment_ventilation_calculation();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_venetian_ventilation_calculation) {
            setToolbarSubtitle("百葉通風");
            Fragment fragment = new Fragment_venetian_ventilation_calculation();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (id == R.id.nav_duct_size_calculation) {
            setToolbarSubtitle("風管尺寸");
            Fragment fragment = new Fragment_duct_size_calculation();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment, fragment);
            fragmentTransaction.commitAllowingStateLoss();
        }

        // The drawer is closed and true returned for every id, manage included, so the tapped item
        // shows as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it ask
        // before quitting.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog exitDialog = new AlertDialog
                    .Builder(this)
                    .setTitle("離開")
                    .setMessage("\t\t確定要離開?")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // finish closes the activity, then killProcess stops the whole
                            // process, so no further code in this app runs.
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            // The exit dialog can be dismissed with back but not by touching outside it; the
            // cancel button simply closes it.
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(true);
            exitDialog.show();
            // The message view is looked up after show(), once the dialog has built its content,
            // to enlarge its text.
            TextView messageTxt = exitDialog.findViewById(android.R.id.message);
            messageTxt.setTextSize(18);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState after the listener is attached makes the toolbar's drawer indicator match the
        // drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        preferences = getSharedPreferences("DATA", Context.MODE_PRIVATE);
        // A fresh install has neither key, so the default refusal makes the dialog show on first
        // launch. It is skipped only when an agreement is stored and Display is true.
        if (preferences.getString("Select", "不同意").equals("不同意")
                || !preferences.getBoolean("Display", false)) {
            showDisclaimerDialog();
        }

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);


        interstitialAd = new InterstitialAd(this);
        // The ad unit is set before the first load request, which this id applies to.
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        loadInterstitialAd();
        // The listener is attached after loadAd was called; it shows the interstitial as soon as
        // loading finishes, at whatever point that falls.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner gets its own plain request, separate from the interstitial.
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The disclaimer item reopens the dialog and then falls through to the superclass call at
        // the end. The about item returns true itself.
        if (id == R.id.action_disclaimer) {
            showDisclaimerDialog();
        } else if (id == R.id.action_about) {
            PackageManager pm = getPackageManager();
            // If the package lookup fails, versionName stays null and the about text shows "null"
            // as the version.
            String versionName = null, pkgName;

            try {
                pkgName = getPackageName();
                PackageInfo info = pm.getPackageInfo(pkgName, 0);
                versionName = info.versionName;
                // The version code is only printed to standard output; the dialog shows the
                // version name alone.
                int verCode = info.versionCode;
                System.out.println(verCode + " " + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // The builder's show() already displays the dialog, and the returned instance then
            // gets its cancel rules and larger message text.
            AlertDialog aboutDialog = new AlertDialog
                    .Builder(this)
                    .setTitle("關於")
                    .setMessage("\n\t\t資料：內規(104.06.03版)\n\n\t\t程式：" + versionName)
                    .setPositiveButton("確定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .show();

            aboutDialog.setCanceledOnTouchOutside(false);
            aboutDialog.setCancelable(true);
            aboutDialog.show();
            TextView messageTxt = aboutDialog.findViewById(android.R.id.message);
            messageTxt.setTextSize(18);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Like onDestroy above, onStart through onRestart only forward to the superclass and add no
     * behavior of their own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

}
