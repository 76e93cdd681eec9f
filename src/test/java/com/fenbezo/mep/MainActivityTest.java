/*
 * Covers MainActivity's own flow: the disclaimer dialog at start, how the answer and the check box
 * are stored in the DATA preferences, the options menu, the back button, and the drawer that swaps
 * calculator screens in. Tests use launch(false) to reach the dialog untouched. Before launching
 * again they take the activity through pause, stop and destroy, so the second start reads the
 * preferences the first one wrote; install wipes the data folder before each test.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestBase {

    private static AlertDialog latestDialog() {
        // Comparing this with assertSame tells whether a new dialog was shown since the one kept
        // earlier.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("DATA", Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsTheDisclaimerAndAgreeingWithTheBoxTickedSkipsItNextTime() {
        launch(false);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.dialog_disclaimer_txtV)).getText().toString();
        assertTrue(text, text.contains("僅供設計與施工之參考"));
        ((CheckBox) dialog.findViewById(R.id.dialog_disclaimer_checkbox)).setChecked(true);
        // Agreeing with the box ticked stores Select as 同意 and Display as true.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("同意", preferences().getString("Select", ""));
        assertTrue(preferences().getBoolean("Display", false));
        // The first activity is torn down before the second start, as it would be when the app is
        // closed.
        controller.pause().stop().destroy();

        launch(false);
        // If the second start showed no dialog, the latest is still the first one; the toolbar
        // title shows the main screen is up.
        assertSame(dialog, latestDialog());
        assertEquals("MEP工具箱", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void agreeingWithoutTheBoxShowsTheDisclaimerAgainNextTime() {
        launch(true);
        AlertDialog first = latestDialog();
        controller.pause().stop().destroy();
        launch(false);
        // launch(true) agrees without ticking the box, and a new dialog instance appears on the
        // next start.
        assertNotSame(first, latestDialog());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void decliningEndsTheApp() {
        launch(false);
        // Declining stores Select as 不同意 and finishes the activity.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("不同意", preferences().getString("Select", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuShowsTheDisclaimerWithItsStoredStateAndTheAbout() {
        launch(false);
        ((CheckBox) latestDialog().findViewById(R.id.dialog_disclaimer_checkbox)).setChecked(true);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The menu's disclaimer shows the stored tick state rather than a blank box.
        shadowOf(activity).clickMenuItem(R.id.action_disclaimer);
        idle();
        assertTrue(latestDialog().isShowing());
        assertTrue(((CheckBox) latestDialog().findViewById(R.id.dialog_disclaimer_checkbox)).isChecked());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        idle();
        String about = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        // The about text must carry both the data-rule and the program lines.
        assertTrue(about, about.contains("資料：內規(104.06.03版)"));
        assertTrue(about, about.contains("程式：1.0"));
    }

    @Test
    public void backClosesTheDrawerFirstThenAsksBeforeLeaving() {
        launch(true);
        AlertDialog disclaimer = latestDialog();
        DrawerLayout drawer = view(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // The drawer slides shut over the next frames, which run while it is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll is the call a draw would make, so the drawer's slide settles here.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        // The first back only closes the drawer and shows no new dialog.
        assertSame(disclaimer, latestDialog());

        // The second back asks for confirmation, and its positive button finishes the activity.
        activity.onBackPressed();
        idle();
        AlertDialog exit = latestDialog();
        assertEquals("\t\t確定要離開?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachDrawerItemSetsTheSubtitleAndSwapsItsCalculatorIn() {
        launch(true);
        // Each row holds a nav item id, the subtitle it must set, and the fragment class it must
        // show.
        Object[][] items = {
                {R.id.nav_device_current_calculation, "設備計算", Fragment_device_current_calculation.class},
                {R.id.nav_voltage_drop_calculation, "線路壓降", Fragment_voltage_drop_calculation.class},
                {R.id.nav_Power_factor_calculation, "功因改善", Fragment_Power_factor_calculation.class},
                {R.id.nav_inquire_wire_amp, "導線載流", Fragment_inquire_wire_amp.class},
                {R.id.nav_pipe_selection, "管徑選用", Fragment_pipe_selection.class},
                {R.id.nav_lamps_measuring, "照度測量", Fragment_lamps_measuring.class},
                {R.id.nav_ventilation_calculation, "通風換氣", Fragment_ventilation_calculation.class},
                {R.id.nav_venetian_ventilation_calculation, "百葉通風", Fragment_venetian_ventilation_calculation.class},
                {R.id.nav_duct_size_calculation, "風管尺寸", Fragment_duct_size_calculation.class}};
        Toolbar toolbar = view(R.id.toolbar);
        for (Object[] item : items) {
            android.support.v4.app.Fragment screen = open((Integer) item[0]);
            assertEquals(item[1], toolbar.getSubtitle().toString());
            assertEquals(item[2], screen.getClass());
            // Advancing the clock lets the layout pass run, so the view has a height by the time
            // it is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(screen.getView().getHeight() > 0);
            // Two fragments at every step mean each pick replaced the previous calculator rather
            // than stacking on it.
            assertEquals(1, activity.getSupportFragmentManager().getFragments().size() - 1);
        }
        // Manage only toasts; the subtitle keeps the last screen's name.
        open(R.id.nav_manage);
        assertEquals("權限尚未開放", toast());
        assertEquals("風管尺寸", toolbar.getSubtitle().toString());
    }
}
