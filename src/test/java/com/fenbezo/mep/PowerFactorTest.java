/*
 * Drives the power-factor correction screen. Six fields take the load, system voltage, capacitor
 * voltage, present and target power factor, and number of stages. OK either appends a numbered
 * entry with the total and per-stage kVAR at both voltages to the log field, or shows a toast
 * naming what is wrong.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class PowerFactorTest extends AppTestBase {

    @Before
    public void openScreen() {
        launch(true);
        open(R.id.nav_Power_factor_calculation);
    }

    private void calculate(String kw, String vsys, String vcap, String cos1, String cos2, String stages) {
        String[] values = {kw, vsys, vcap, cos1, cos2, stages};
        int[] ids = {R.id.fragment_Power_factor_editText1, R.id.fragment_Power_factor_editText2,
                R.id.fragment_Power_factor_editText3, R.id.fragment_Power_factor_editText4,
                R.id.fragment_Power_factor_editText5, R.id.fragment_Power_factor_editText6};
        // Every field is typed, even with an empty string, so each call sets all six values.
        for (int i = 0; i < ids.length; i++) type(ids[i], values[i]);
        click(R.id.fragment_Power_factor_btnOK);
    }

    private String log() {
        return text(R.id.fragment_Power_factor_editText7);
    }

    @Test
    public void goodInputsAppendTotalAndStageKvarAtEachVoltage() {
        // 100 KW × (tan θ1 − tan θ2) = 42.13 KVAR at 220 V; × (240/220)² = 50.14 KVAR rated at 240 V.
        calculate("100", "220", "240", "0.8", "0.95", "6");
        String log = log();
        assertTrue(log, log.contains("\t(1) 計算內容：\n\t\t容量：100 KW\n"));
        // 42.13 KVAR over 6 stages is 7.02 per stage; at 240 V, 50.14 over 6 is 8.36.
        assertTrue(log, log.contains("#選用 220 V ：\n\t\t\t\t總電容：42.13   (KVAR)\n\t\t\t\t6段數：7.02   (KVAR)"));
        assertTrue(log, log.contains("#選用 240V ：\n\t\t\t\t總電容：50.14   (KVAR)\n\t\t\t\t6段數：8.36   (KVAR)"));
        assertEquals("(1) 計算完成", toast());
    }

    @Test
    public void badPowerFactorsOrVoltagesAreRefused() {
        // A present power factor above 1 is refused.
        calculate("100", "220", "240", "1.2", "0.95", "6");
        assertEquals("確認功因參數", toast());
        // A target below the present factor is refused with the same toast.
        calculate("100", "220", "240", "0.95", "0.8", "6");
        assertEquals("確認功因參數", toast());
        // A capacitor voltage below the system voltage is refused; none of the three refusals
        // writes to the log.
        calculate("100", "480", "440", "0.8", "0.95", "6");
        assertEquals("確認電壓參數", toast());
        assertEquals("", log());
    }

    @Test
    public void emptyOrZeroFieldsAreNamed() {
        // An empty load and zero stages are named together in one toast.
        calculate("", "220", "240", "0.8", "0.95", "0");
        assertEquals("請確認輸入参數\n\t容量\t為\"空值\"\n\t段數\t為\"0\"\n", toast());
        assertEquals("", log());
    }

    @Test
    public void clearEmptiesAndHidesTheLogAndRestartsNumbering() {
        calculate("100", "220", "240", "0.8", "0.95", "6");
        // Clearing hides and empties the log and restarts numbering at (1).
        click(R.id.fragment_Power_factor_btnCls);
        assertEquals(View.INVISIBLE, view(R.id.fragment_Power_factor_editText7).getVisibility());
        assertEquals("", log());
        calculate("100", "220", "240", "0.8", "0.95", "6");
        assertTrue(log().startsWith("\n\t(1) 計算內容"));
    }
}
