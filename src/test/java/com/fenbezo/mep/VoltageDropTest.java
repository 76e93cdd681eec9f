/*
 * Exercises the voltage-drop screen in its drop and distance modes. Each test fills power factor,
 * current, and either distance or allowed percent, presses calculate, then reads the numbered log
 * entries or the refusal toast. calculate types distance and percent only when they are given. A
 * null therefore leaves that field as the screen set it, which distance mode needs once it has
 * disabled the distance field. Views are named through id(...) with the short names used below.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

public class VoltageDropTest extends AppTestBase {
    public VoltageDropTest() {
        super("fragment_voltage_drop_calculation_");
    }

    @Before
    public void openScreen() {
        launch(true);
        open(R.id.nav_voltage_drop_calculation);
    }

    private void calculate(String pf, String current, String metres, String percent) {
        type(id("editText_pf"), pf);
        type(id("editText_A"), current);
        if (metres != null) type(id("editText_M"), metres);
        if (percent != null) type(id("editText_p"), percent);
        click(id("btnOK"));
    }

    private String log() {
        return text(id("editText1"));
    }

    @Test
    public void dropModeGivesTheNumberedDropWithAWarningAbove5Percent() {
        // 110/220 V L－N, PVC 1C 5.5mm²: R 4.0496, X 0.125 Ω/km; 2 × 20 A × 50 m × (R cosθ + X sinθ).
        calculate("0.9", "20", "50", null);
        // sinθ = √(1 − 0.81) ≈ 0.436, so R cosθ + X sinθ ≈ 3.645 + 0.054 = 3.699 Ω/km. 2 × 20 ×
        // 0.05 × 3.699 ≈ 7.4 V, which is 6.73 % of 110 V and draws the warning. At 30 m, 7.4 × 30
        // / 50 = 4.44 V, or 4.04 %, so that entry ends at the separator with no warning.
        calculate("0.9", "20", "30", null);
        // Item 2 of sp1 moves the supply to 220/380 V L－L－L－N. The third run gives 6.41 V, which
        // is 7.4 × √3 / 2, and 6.41 / 380 ≈ 1.69 %.
        select((Spinner) view(id("sp1")), 2);
        calculate("0.9", "20", "50", null);
        String log = log();
        assertTrue(log, log.contains("(1) 計算內容：\n\t\t#選用 壓降計算\n\t\t供電：1Ø3W  ,  110/220V  ,  L－N"
                + "\n\t\t線徑：1C , PVC電纜 600V - 5.5mm²\n\t\tCosθ：0.9  ,  配置：非金屬管\n\t\t距離：50 M"
                + "\n\t\t\n\t\t壓降：7.4   (V)  ,  6.73   (%)\n\t\t\t\t★注意：壓降大於5 %★"));
        assertTrue(log, log.contains("壓降：4.44   (V)  ,  4.04   (%)\n---"));
        assertTrue(log, log.contains("(3) 計算內容：\n\t\t#選用 壓降計算\n\t\t供電：3Ø4W  ,  220/380V  ,  L－L－L－N"));
        assertTrue(log, log.contains("壓降：6.41   (V)  ,  1.69   (%)\n"));
    }

    @Test
    public void distanceModeGivesTheLongestRun() {
        click(id("rgroup0_2"));
        // Distance mode disables the distance field, which is why calculate gets null for it.
        assertFalse(view(id("editText_M")).isEnabled());
        // 3 % of 110 V is 3.3 V, and 3.3 / (2 × 20 × 3.699 / 1000) ≈ 22.3 m.
        calculate("0.9", "20", null, "3");
        assertTrue(log(), log().contains("#選用 距離計算") && log().contains("壓降：3 %\n\t\t\n\t\t最多：22.3   (M)"));
    }

    @Test
    public void pickingACableFillsRAndXAndTheInstallChangesX() {
        // Before any pick, R and X hold the default cable's values, the same ones the drop test
        // relies on.
        assertEquals("4.0496", text(id("editText_r")));
        assertEquals("0.125", text(id("editText_x")));
        // Item 3 of sp6 loads another cable's R and X. Item 1 of sp4 then brings back R 4.0496
        // with X 0.1, and item 1 of sp7 puts X back to 0.125.
        select((Spinner) view(id("sp6")), 3);
        assertEquals("1.0021", text(id("editText_r")));
        assertEquals("0.108", text(id("editText_x")));
        select((Spinner) view(id("sp4")), 1);
        assertEquals("4.0496", text(id("editText_r")));
        assertEquals("0.1", text(id("editText_x")));
        select((Spinner) view(id("sp7")), 1);
        assertEquals("0.125", text(id("editText_x")));
    }

    @Test
    public void badImpedancePowerFactorOrEmptyFieldsAreRefusedAndClearRestarts() {
        // R of 0.0 together with X of −1 draws the R.X refusal.
        type(id("editText_r"), "0.0");
        type(id("editText_x"), "-1");
        calculate("0.9", "20", "50", null);
        assertEquals("確認R.X參數", toast());
        type(id("editText_r"), "4");
        calculate("1.2", "20", "50", null);
        assertEquals("確認功因參數", toast());
        // With a valid power factor, the empty current and the 0 distance are named together in
        // one toast.
        calculate("0.9", "", "0", null);
        assertEquals("請確認輸入参數\n\t電流\t為\"空值\"\n\t距離\t為\"0\"\n", toast());
        // None of the three refused attempts appended anything to the log.
        assertEquals("", log());

        calculate("0.9", "20", "50", null);
        // Clear hides the log, and the next result is numbered (1) again.
        click(id("btnCls"));
        assertEquals(View.INVISIBLE, view(id("editText1")).getVisibility());
        calculate("0.9", "20", "50", null);
        assertTrue(log().startsWith("\n\t(1) 計算內容"));
    }
}
