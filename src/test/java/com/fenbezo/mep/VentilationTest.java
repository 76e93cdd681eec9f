/*
 * Drives the ventilation screen through the shared test base. Each test starts with the app
 * launched and this screen open, types into the five input fields, presses calculate or clear,
 * then checks the log field, a toast or the enabled state of the inputs. fill sets all five fields
 * in order before pressing calculate, so a test passes empty strings for the fields the current
 * mode does not use.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class VentilationTest extends AppTestBase {

    @Before
    public void openScreen() {
        launch(true);
        open(R.id.nav_ventilation_calculation);
    }

    private void fill(String width, String length, String area, String height, String changes) {
        type(R.id.fragment_ventilation_calculation_editText1, width);
        type(R.id.fragment_ventilation_calculation_editText2, length);
        type(R.id.fragment_ventilation_calculation_editText3, area);
        type(R.id.fragment_ventilation_calculation_editText4, height);
        type(R.id.fragment_ventilation_calculation_editText5, changes);
        click(R.id.fragment_ventilation_calculation_btnOK);
    }

    @Test
    public void eachModeAppendsItsNumberedAirflow() {
        // In the default length-and-width mode, 5 × 4 × 3 high × 6 changes = 360 CMH, logged as
        // entry (1).
        fill("5", "4", "", "3", "6");
        // Switching to area mode: 12.5 × 2.8 × 10 = 350 CMH, logged as entry (2) because nothing
        // clears the log in between.
        click(R.id.fragment_ventilation_calculation_rgroup2);
        fill("", "", "12.5", "2.8", "10");
        String log = text(R.id.fragment_ventilation_calculation_editText6);
        assertTrue(log, log.contains("(1) 計算內容：\n\t\t#選用 長寬計算"));
        assertTrue(log, log.contains("風量：360.0   (CMH)"));
        assertTrue(log, log.contains("(2) 計算內容：\n\t\t#選用 面積計算"));
        assertTrue(log, log.contains("風量：350.0   (CMH)"));
    }

    @Test
    public void changingModeDisablesAndClearsTheOtherDimensions() {
        type(R.id.fragment_ventilation_calculation_editText1, "5");
        type(R.id.fragment_ventilation_calculation_editText2, "4");
        // Width and length are filled first so that the switch can be seen both disabling width
        // and emptying length.
        click(R.id.fragment_ventilation_calculation_rgroup2);
        assertFalse(view(R.id.fragment_ventilation_calculation_editText1).isEnabled());
        assertEquals("", text(R.id.fragment_ventilation_calculation_editText2));
        assertTrue(view(R.id.fragment_ventilation_calculation_editText3).isEnabled());
        type(R.id.fragment_ventilation_calculation_editText3, "20");
        // Going back to the first mode does the same in reverse: it disables and empties the area
        // just typed.
        click(R.id.fragment_ventilation_calculation_rgroup1);
        assertFalse(view(R.id.fragment_ventilation_calculation_editText3).isEnabled());
        assertEquals("", text(R.id.fragment_ventilation_calculation_editText3));
        assertTrue(view(R.id.fragment_ventilation_calculation_editText1).isEnabled());
    }

    @Test
    public void emptyOrZeroFieldsAreNamedAndNothingIsAppended() {
        // Width 0 and the empty height are named together in one toast. Valid length and changes
        // are not named, and neither is the empty area, which this mode does not use.
        fill("0", "4", "", "", "6");
        assertEquals("請確認輸入參數\n\t寬度\t為\"0\"\n\t高度\t為\"空值\"\n", toast());
        // A refused calculation appends nothing to the log.
        assertEquals("", text(R.id.fragment_ventilation_calculation_editText6));
    }

    @Test
    public void clearEmptiesAndHidesTheLogAndRestartsNumbering() {
        fill("5", "4", "", "3", "6");
        // Clear hides the log, not just empties it, and the next result is numbered (1) again
        // after the leading newline and tab.
        click(R.id.fragment_ventilation_calculation_btnCls);
        assertEquals(View.INVISIBLE, view(R.id.fragment_ventilation_calculation_editText6).getVisibility());
        fill("5", "4", "", "3", "6");
        assertTrue(text(R.id.fragment_ventilation_calculation_editText6).startsWith("\n\t(1) 計算內容"));
    }
}
