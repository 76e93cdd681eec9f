package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheDisclaimer() {
        launch(false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.dialog_disclaimer_txtV)).getText().toString();
        assertTrue(text, text.contains("同意"));
    }
}
