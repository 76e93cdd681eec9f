/*
 * Exercises the louvre-ventilation screen, which has three modes in rgroup0_1 to rgroup0_3: area,
 * the other side from one length, and airflow. Airflow is split again by rgroup1_1 (length and
 * width) and rgroup1_2 (area). A unit spinner sets the flow's unit in area mode. Each calculation
 * appends a numbered entry to editText7.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

public class VenetianVentilationTest extends AppTestBase {
    public VenetianVentilationTest() {
        super("fragment_venetian_ventilation_calculation_");
    }

    @Before
    public void openScreen() {
        launch(true);
        open(R.id.nav_venetian_ventilation_calculation);
    }

    /** Types into fields 1..6 (null leaves one as it is) and presses 計算. */
    private void calculate(String... values) {
        for (int i = 0; i < values.length; i++) if (values[i] != null) type(id("editText" + (i + 1)), values[i]);
        click(id("btnOK"));
    }

    private String log() {
        return text(id("editText7"));
    }

    @Test
    public void areaModeGivesNetAndGrossAreasForAFlowInTheChosenUnit() {
        Spinner units = view(id("sp0_1"));
        assertEquals(5, units.getCount());
        // 3600 CMH is 1 m³/s; at 2.5 m/s that needs 0.4 m² net, and at 50 % this gives 0.8 m²
        // gross.
        calculate(null, null, null, "50", "2.5", "3600");
        // Row 2 is CFM: 2119 CFM is about 1 m³/s, so it gives the same areas.
        select(units, 2);
        calculate(null, null, null, "50", "2.5", "2119");
        String log = log();
        assertTrue(log, log.contains("風量：3600 CMH\n\t\t\n\t\t淨面積：0.4   (M2)\n\t\t通風面積：0.8   (M2)"));
        assertTrue(log, log.contains("(2) 計算內容"));
        assertTrue(log, log.contains("風量：2119 CFM\n\t\t\n\t\t淨面積：0.4   (M2)\n\t\t通風面積：0.8   (M2)"));
    }

    @Test
    public void lengthModeGivesTheOtherSide() {
        click(id("rgroup0_2"));
        // 0.8 m² gross over a 0.5 m side gives 1.6 m.
        calculate("0.5", null, null, "50", "2.5", "3600");
        assertTrue(log(), log().contains("寬邊 X：0.5 M") && log().contains("長邊 Y：1.6   (M)"));
    }

    @Test
    public void flowModeNeedsASubChoiceThenGivesTheAirflow() {
        click(id("rgroup0_3"));
        assertEquals(View.VISIBLE, view(id("tr1")).getVisibility());
        // Airflow mode refuses to calculate until one of its two sub-choices is picked.
        click(id("btnOK"));
        assertEquals("請選擇長寬或面積計算", toast());
        click(id("rgroup1_1"));
        // 1 × 0.8 m gross is 0.4 m² net, which at 2.5 m/s is 1 m³/s; the area entry gives the same
        // 3600 CMH.
        calculate("1", "0.8", null, "50", "2.5");
        click(id("rgroup1_2"));
        calculate(null, null, "0.8", "50", "2.5");
        String log = log();
        assertTrue(log, log.contains("(1) 計算內容：\n\t\t#選用 百葉風量 - 長寬"));
        assertTrue(log, log.contains("(2) 計算內容：\n\t\t#選用 百葉風量 - 面積"));
        // A limit of -1 keeps the trailing empty piece, so the piece count minus one is the number
        // of matches.
        assertEquals(log, 2, log.split("風量：3600.0   \\(CMH\\)", -1).length - 1);
    }

    @Test
    public void modesEnableOnlyTheirFieldsEmptyFieldsAreNamedAndClearRestarts() {
        // Area mode is the default: field 6 and the unit spinner are on, and field 1 is off.
        assertTrue(view(id("editText6")).isEnabled() && view(id("sp0_1")).isEnabled());
        assertFalse(view(id("editText1")).isEnabled());
        click(id("rgroup0_3"));
        // Airflow mode turns off both the flow field and its unit spinner.
        assertFalse(view(id("editText6")).isEnabled() || view(id("sp0_1")).isEnabled());
        click(id("rgroup1_2"));
        assertTrue(view(id("editText3")).isEnabled());
        assertFalse(view(id("editText1")).isEnabled());

        click(id("rgroup0_1"));
        // A zero rate and an empty velocity are named together, and nothing is appended.
        calculate(null, null, null, "0", "", "3600");
        assertEquals("請確認輸入参數\n\t通風率\t為\"0\"\n\t風速\t為\"空值\"\n", toast());
        assertEquals("", log());
        calculate(null, null, null, "50", "2.5", "3600");
        // Clearing empties and hides the log and restarts numbering at (1).
        click(id("btnCls"));
        assertEquals("", log());
        assertEquals(View.INVISIBLE, view(id("editText7")).getVisibility());
        calculate(null, null, null, "50", "2.5", "3600");
        assertTrue(log().startsWith("\n\t(1) 計算內容"));
    }
}
