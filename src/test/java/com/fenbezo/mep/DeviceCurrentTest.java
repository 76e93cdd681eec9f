/*
 * Drives the device-current screen through the base class's UI helpers. Each test starts the app
 * with the disclaimer accepted and opens the screen from the drawer. It then fills the load,
 * factor, power-factor and efficiency fields, presses calculate, and checks the toasts, which
 * inputs get locked and what the cascading spinners list. Spinner rows are either database
 * cursors, read by column name, or plain items, so labels joins either kind into one
 * comma-separated string that a test compares whole or by prefix.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DeviceCurrentTest extends AppTestBase {
    public DeviceCurrentTest() {
        // With this prefix, id("editText_load") resolves the view id
        // fragment_device_current_calculation_editText_load, so every helper below can pass short
        // names.
        super("fragment_device_current_calculation_");
    }

    /**
     * Kept by openScreen so a test can read the screen's selectedRating field directly instead of
     * going through a view.
     */
    private Fragment_device_current_calculation screen;

    @Before
    public void openScreen() {
        launch(true);
        screen = (Fragment_device_current_calculation) open(R.id.nav_device_current_calculation);
    }

    private Spinner spinner(String name) {
        return view(id(name));
    }

    /** The labels a spinner lists, read from its rows (column for a cursor, the text otherwise). */
    private String labels(String name, String column) {
        Spinner spinner = spinner(name);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = spinner.getItemAtPosition(i);
            if (out.length() > 0) out.append(',');
            // A cursor row gives the named column's string; any other item goes through
            // StringBuilder.append(Object), so its toString is used.
            out.append(item instanceof Cursor ? ((Cursor) item).getString(((Cursor) item).getColumnIndex(column)) : item);
        }
        return out.toString();
    }

    private void calculate(String load, String factor, String pf, String eff) {
        // A null argument leaves that field's current text in place, so a later calculation can
        // change one value and keep the others.
        if (load != null) type(id("editText_load"), load);
        if (factor != null) type(id("editText_x"), factor);
        if (pf != null) type(id("editText_pf"), pf);
        if (eff != null) type(id("editText_eff"), eff);
        click(id("btncalculation"));
    }

    private static void assertToast(String text) {
        // ShadowToast.showedToast matches any toast shown so far, not just the latest, so the
        // result toast is still found after the cable-choice toast that follows it.
        assertTrue(text, ShadowToast.showedToast(text));
    }

    @Test
    public void loadCurrentLocksTheInputsAndListsBreakersAtOrAboveTheDesignCurrent() {
        // 10 KW on 110 V L－N at cosθ 0.9: 101.01 A; × 1.25 = 126.26 A.
        calculate("10", "1.25", "0.9", null);
        assertToast("結果\n\t   電流計算  \t\t101.01  (A)\n\t   安全係數  \t\t126.26  (A)");
        // The OR folds three checks into one assertion: it fails if the load field or either
        // spinner is still enabled after a result.
        assertFalse(view(id("editText_load")).isEnabled() || spinner("sp0_1").isEnabled() || spinner("sp0_4").isEnabled());
        assertTrue(labels("sp1_2", "title1").startsWith("150,175,200,"));
        assertEquals("MCCB 225AF,ELCB MCCB 225AF", labels("sp1_3", "title1"));

        // HP takes the efficiency: 5 HP × 746 W / (110 V × 0.85 × 0.8) = 49.87 A.
        click(id("btnupdata"));
        // The unit spinner stays locked while a result stands, so update has to be pressed before
        // row 1 can be picked.
        select(spinner("sp0_4"), 1);
        assertTrue(view(id("editText_eff")).isEnabled());
        calculate("5", "1.25", "0.85", "0.8");
        assertToast("結果\n\t   電流計算  \t\t49.87  (A)\n\t   安全係數  \t\t62.33  (A)");
        // 62.33 A lowers the first listed rating to 75, where 126.26 A had started the list at
        // 150.
        assertTrue(labels("sp1_2", "title1").startsWith("75,100,"));
    }

    @Test
    public void kvarNeedsAThreePhaseConnectionAndAbove6300AWarnsWithoutAList() {
        select(spinner("sp0_4"), 2);
        // The power-factor field is disabled for row 2, which is why calculate passes null for it.
        assertFalse(view(id("editText_pf")).isEnabled());
        calculate("50", "1.35", null, null);
        // With the default connection in sp0_1, the screen refuses to calculate and leaves the
        // inputs unlocked, as the next line checks.
        assertToast("請選三相負載\nL－L－L\nL－L－L－N");
        assertTrue(view(id("editText_load")).isEnabled());

        select(spinner("sp0_1"), 2);
        // 50 KVAR on 380 V three-phase: 75.97 A; × 1.35 = 102.56 A.
        calculate("50", "1.35", null, null);
        assertToast("結果\n\t   電流計算  \t\t75.97  (A)\n\t   安全係數  \t\t102.56  (A)");
        // The ratings from 102.56 A upwards make 22 rows.
        assertEquals(22, spinner("sp1_2").getCount());

        click(id("btnupdata"));
        // This load pushes the current above 6300 A, so a warning replaces the list: the rating
        // spinner has no selection and selectedRating stays null.
        calculate("4000", "1.35", null, null);
        assertTrue(toast().contains("★注意：\n\t電流大於6300AT無法選用"));
        assertNull(spinner("sp1_2").getSelectedItem());
        assertNull(screen.selectedRating);
    }

    @Test
    public void cableChoiceFillsWiresThenConduitsWithTheEarthConductorAndCableSets() {
        calculate("10", "1.25", "0.9", null);
        // A 150 A breaker: PVC wires whose free-air ampacity × 0.70 (2 wires in a metal conduit) reaches 150 A.
        assertEquals("60mm²,100mm²,150mm²,200mm²", labels("sp1_6", "title3"));
        // Picking a breaker also toasts the first wire size, so this match relies on showedToast
        // searching past the latest toast.
        assertToast("導線選用：\n\tPVC電線 , 1C - 60mm² 3 - 1");
        // 3 wires of 132.7 mm² fill 40 %: 995 mm², so 36 mm; with a 14mm² earth wire 4 wires, 1092 mm².
        assertEquals("36mm,42mm,54mm,70mm,82mm,92mm,104mm", labels("sp1_12", "title2"));
        // Row 1 of sp1_9 shows the sp1_10 spinner and raises the conduit fill, so the smallest
        // conduit becomes 42 mm.
        select(spinner("sp1_9"), 1);
        assertEquals(View.VISIBLE, spinner("sp1_10").getVisibility());
        assertTrue(labels("sp1_12", "title2").startsWith("42mm,"));

        // Each selection lets its listener run before the next one, so sp1_6 is read only after
        // all three choices are applied.
        select(spinner("sp1_5"), 1);
        select(spinner("sp1_4"), 2);
        select(spinner("sp1_1"), 5);
        // Six wires in one conduit derate by 0.56: a PVC cable of 100mm² or more.
        assertTrue(labels("sp1_6", "title3").startsWith("100mm²,"));
        ((CheckBox) view(id("checkbox_1"))).setChecked(true);
        // Setting the check box does not run its listener's rebuild by itself; idle lets the
        // rebuild finish before the list is read.
        idle();
        // The box counts 3 cores × 1 set instead: 0.70, so 60mm² will do.
        assertTrue(labels("sp1_6", "title3").startsWith("60mm²,"));
    }

    @Test
    public void aBusBarHidesTheConduitsAndListsBarSizesForTheCurrentASet() {
        // Row 3 of sp1_5 switches to bus bars: sp1_4 offers 1ψ to 4ψ, and the conduit spinners
        // turn INVISIBLE, so they keep their layout space.
        select(spinner("sp1_5"), 3);
        assertEquals("1ψ,2ψ,3ψ,4ψ", labels("sp1_4", "title2"));
        assertEquals(View.INVISIBLE, spinner("sp1_11").getVisibility());
        assertEquals(View.INVISIBLE, spinner("sp1_12").getVisibility());
        select(spinner("sp0_1"), 2);
        calculate("500", "1.25", "0.9", null);
        // 500 KW on 380 V at 0.9: 844.06 A; × 1.25 = 1055.08 A, so a 1200 A breaker.
        assertTrue(labels("sp1_6", "title3").startsWith("60x10,80x10,"));
        // Two bars a phase carry 1.7 times one; two runs halve the current a set.
        select(spinner("sp1_4"), 1);
        // Row 1 of sp1_4 (two bars per phase) brings the smallest listed bar down to 40x10.
        assertTrue(labels("sp1_6", "title3").startsWith("40x10,"));
        select(spinner("sp1_8"), 1);
        // Row 1 of sp1_8 (two runs) brings it down further, to 30x5.
        assertTrue(labels("sp1_6", "title3").startsWith("30x5,"));
    }

    @Test
    public void updateUnlocksForTheUnitAndBadInputsAreRefused() {
        // A power factor above 1 gets its own toast.
        calculate("10", "1.25", "1.2", null);
        assertToast("確認功因參數");
        // An empty load and a zero factor are named together in one toast, one line per field,
        // each saying whether it was empty or zero.
        calculate("", "0", "0.9", null);
        assertToast("請確認輸入参數\n\t容量\t為\"空值\"\n\t係數\t為\"0\"\n");
        calculate("10", "1.25", "0.9", null);
        // Update reopens the load, power factor and both spinners; efficiency stays disabled
        // because the unit is still row 0.
        click(id("btnupdata"));
        assertTrue(view(id("editText_load")).isEnabled() && view(id("editText_pf")).isEnabled());
        assertFalse(view(id("editText_eff")).isEnabled());
        assertTrue(spinner("sp0_1").isEnabled() && spinner("sp0_4").isEnabled());
    }
}
