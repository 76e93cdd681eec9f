/*
 * Exercises the duct-size screen, which has four modes chosen by the radio buttons rgroup1 to
 * rgroup4. It has five numeric fields, editText1 to editText5, and a log field, editText6, to
 * which each calculation appends a numbered entry. The helper calculate clicks the mode first,
 * types only the non-null values into fields 1 to 5 in order, and then presses OK.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class DuctSizeTest extends AppTestBase {
    public DuctSizeTest() {
        super("fragment_duct_size_calculation_");
    }

    @Before
    public void openScreen() {
        launch(true);
        open(R.id.nav_duct_size_calculation);
    }

    private void calculate(int mode, String q, String w, String h, String d, String v) {
        // The mode must be clicked before typing, because changing the mode empties the fields
        // that mode disables.
        click(id("rgroup" + mode));
        String[] values = {q, w, h, d, v};
        for (int i = 0; i < 5; i++) if (values[i] != null) type(id("editText" + (i + 1)), values[i]);
        click(id("btnOK"));
    }

    @Test
    public void eachModeAppendsItsNumberedResult() {
        calculate(1, "3600", null, "250", null, "5");
        calculate(2, "3600", null, null, null, "5");
        calculate(3, "3600", "500", "400", null, null);
        calculate(4, "3600", null, null, "500", null);
        String log = text(id("editText6"));
        assertEquals(View.VISIBLE, view(id("editText6")).getVisibility());
        assertTrue(log, log.contains("(1) 計算內容：\n\t\t#選用 尺寸-方形風管"));
        // 3600 CMH is 1 m³/s, and at 5 m/s that needs 0.2 m²; over a 250 mm height this gives an
        // 800 mm width, a ratio of 3.2.
        assertTrue(log, log.contains("寬邊 W：800.0   (mm)\n\t\t寬高比：3.2   (W/H)     →    標準尺寸"));
        assertTrue(log, log.contains("(2) 計算內容：\n\t\t#選用 尺寸-圓形風管"));
        // The same 0.2 m² as a circle: d = √(4 × 0.2 / π) = 0.50463 m.
        assertTrue(log, log.contains("直徑 D：504.63   (mm)"));
        assertTrue(log, log.contains("(3) 計算內容：\n\t\t#選用 風速-方形風管"));
        // 1 m³/s through 500 × 400 mm (0.2 m²) gives 5 m/s, which is also shown in feet per
        // minute.
        assertTrue(log, log.contains("風速 V：5.0   (m/s)\n\t\t風速 V：984.0   (FPM)"));
        assertTrue(log, log.contains("(4) 計算內容：\n\t\t#選用 風速-圓形風管"));
        // 1 m³/s through a 500 mm circle (0.19635 m²) gives 5.09 m/s.
        assertTrue(log, log.contains("風速 V：5.09   (m/s)"));
        // The toast names the number of the latest entry.
        assertEquals("(4) 計算完成", toast());
    }

    @Test
    public void suggestionFlagsAWideRatioAndAnOffStepWidth() {
        calculate(1, "3600", null, "200", null, "5");
        calculate(1, "3600", null, "300", null, "4");
        String log = text(id("editText6"));
        // 0.2 m² over 200 mm gives a 1000 mm width, ratio 5; 1 / 4 / 0.3 gives 833.33 mm, which is
        // off the step and is rounded up to 850.
        assertTrue(log, log.contains("寬邊 W：1000.0   (mm)\n\t\t寬高比：5.0   (W/H)     →    寬高比大於4，建議改用 800 x 250 mm"));
        assertTrue(log, log.contains("寬邊 W：833.33   (mm)\n\t\t寬高比：2.78   (W/H)     →    非標準尺寸，建議選用 W = 850 mm"));
    }

    @Test
    public void changingModeDisablesAndClearsTheFieldsItDoesNotUse() {
        for (int i = 1; i <= 5; i++) type(id("editText" + i), "1" + i);
        // Mode 2 keeps only fields 1 and 5 enabled; the disabled fields are emptied, while field 1
        // keeps its "11".
        click(id("rgroup2"));
        boolean[] enabled = {true, false, false, false, true};
        for (int i = 1; i <= 5; i++) {
            assertEquals("field " + i, enabled[i - 1], view(id("editText" + i)).isEnabled());
            if (!enabled[i - 1]) assertEquals("", text(id("editText" + i)));
        }
        assertEquals("11", text(id("editText1")));
        click(id("rgroup3"));
        assertTrue(view(id("editText2")).isEnabled());
        assertFalse(view(id("editText5")).isEnabled());
    }

    @Test
    public void emptyOrZeroFieldsAreNamedAndNothingIsAppended() {
        // An empty flow and a zero height are named together, and the log is left untouched.
        calculate(1, "", null, "0", null, "5");
        assertEquals("請確認輸入参數\n\t風量\t為\"空值\"\n\t高邊\t為\"0\"\n", toast());
        assertEquals("", text(id("editText6")));
    }

    @Test
    public void clearEmptiesAndHidesTheLogAndRestartsNumbering() {
        calculate(2, "3600", null, null, null, "5");
        // Clearing also resets the entry counter, so the next entry is numbered (1) again.
        click(id("btnCls"));
        assertEquals("", text(id("editText6")));
        assertEquals(View.INVISIBLE, view(id("editText6")).getVisibility());
        calculate(2, "3600", null, null, null, "5");
        assertTrue(text(id("editText6")).startsWith("\n\t(1) 計算內容"));
    }
}
