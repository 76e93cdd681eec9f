package com.fenbezo.mep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateFactory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of an install, which Robolectric leaves out: the package's signing certificate
 * and its empty data folder (made fresh for each start, so db1 is copied again). Then it starts
 * MainActivity as a user would and helps drive its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /** The prefix of the screen's view ids that id(name) resolves. */
    private final String idPrefix;

    protected AppTestBase() {
        this("");
    }

    protected AppTestBase(String idPrefix) {
        this.idPrefix = idPrefix;
    }

    @Before
    public void install() throws Exception {
        File data = new File("/data" + Environment.getDataDirectory().getAbsolutePath() + "/com.fenbezo.mep");
        deleteTree(data);
        data.mkdirs();
        try (InputStream in = AppTestBase.class.getResourceAsStream("/cert.pem")) {
            byte[] cert = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
            PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo("com.fenbezo.mep");
            info.signatures = new Signature[]{new Signature(cert)};
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }

    /** Starts MainActivity; with agree set, accepts the first-launch disclaimer. */
    protected MainActivity launch(boolean agree) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        if (agree) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((android.support.v7.app.AlertDialog) dialog)
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        return activity;
    }

    /** Picks a drawer item as a user would and returns the screen it shows. */
    protected Fragment open(int navId) {
        activity.onNavigationItemSelected(
                ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view))
                        .getMenu().findItem(navId));
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected int id(String name) {
        return activity.getResources().getIdentifier(idPrefix + name, "id", activity.getPackageName());
    }

    protected void type(int id, String text) {
        ((android.widget.EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected String text(int id) {
        return ((android.widget.TextView) view(id)).getText().toString();
    }

    /** Selects a spinner row and lets its listener run. */
    protected static void select(AdapterView<?> spinner, int position) {
        spinner.setSelection(position);
        idle();
    }
}
