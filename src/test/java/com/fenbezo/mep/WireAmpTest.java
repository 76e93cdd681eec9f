/*
 * Checks the wire ampacity lookup screen, whose spinners each show database rows and whose list
 * shows a header plus one result row. openScreen opens the screen and keeps the fragment, five
 * spinners and the list. Tests then pick spinner items and read the result through row() as three
 * title columns joined by "|". A pick refreshes the spinners beneath it and the result row. The
 * last test checks that each cursor replaced on the way is closed, and that leaving the screen
 * closes the remaining cursors and the fragment's database.
 */
package com.fenbezo.mep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;

import net.sqlcipher.database.SQLiteDatabase;

public class WireAmpTest extends AppTestBase {
    private Spinner types;
    private Spinner sizes;
    private Spinner counts;
    private Spinner points;
    private ListView list;
    /**
     * Kept so that its database can still be reached after another screen has been opened.
     */
    private Fragment_inquire_wire_amp screen;

    @Before
    public void openScreen() {
        launch(true);
        screen = (Fragment_inquire_wire_amp) open(R.id.nav_inquire_wire_amp);
        types = view(R.id.fragment_inquire_wire_amp_sp0_1);
        sizes = view(R.id.fragment_inquire_wire_amp_sp0_4);
        counts = view(R.id.fragment_inquire_wire_amp_sp0_2);
        points = view(R.id.fragment_inquire_wire_amp_sp0_5);
        list = view(R.id.fragment_inquire_wire_amp_list_view);
    }

    private String row() {
        // The adapter's count includes the list header, so 2 means exactly one result row, found
        // at position 1.
        assertEquals(2, list.getAdapter().getCount());
        // getItem returns the list cursor moved to that row, and columns are looked up by name so
        // their order in the query does not matter.
        Cursor row = (Cursor) list.getAdapter().getItem(1);
        return row.getString(row.getColumnIndex("title1")) + "|" + row.getString(row.getColumnIndex("title2"))
                + "|" + row.getString(row.getColumnIndex("title3"));
    }

    @Test
    public void aCableListsItsAmpacityCorrectedForTheAmbientTemperature() {
        assertEquals(5, types.getCount());
        assertEquals(6, points.getCount());
        // 35 A in free air × 0.70 for up to 3 wires = 25 A; at 25 ℃ × 1.08.
        assertEquals("2.0mm PVC電線|25|27", row());
        // The toast is read after the first row, so it reports the list filled on opening.
        assertEquals("清單更新完成", toast());
        // Item 3 of points gives 25 × 0.82 = 20.5 in the corrected column, while the base 25
        // stays.
        select(points, 3);
        assertEquals("2.0mm PVC電線|25|20.5", row());
        // Type 2 and size 1 are picked with points still at item 3. 49 × 1.3 × 0.70 = 44.59 rounds
        // to 45, and 45 × 0.91 = 40.95 shows as 41.
        select(types, 2);
        select(sizes, 1);
        // XLPE (90 ℃): 49 × 1.3 × 0.70 = 45 A, × 0.91 at 40 ℃.
        assertEquals("5.5mm² XLPE電纜|45|41", row());
    }

    @Test
    public void aBusBarHidesTheDetailAndListsItsOwnRatings() {
        // Type 4 hides the detail and point spinners and changes the label, and both amp columns
        // match.
        select(types, 4);
        assertEquals(View.INVISIBLE, view(R.id.fragment_inquire_wire_amp_sp0_3).getVisibility());
        assertEquals(View.INVISIBLE, points.getVisibility());
        assertEquals("ψ", text(R.id.fragment_inquire_wire_amp_txtV0_1));
        assertEquals("20x5 CU BUS BAR|325|325", row());
        // Item 1 of counts raises both columns from 325 to 553.
        select(counts, 1);
        assertEquals("20x5 CU BUS BAR|553|553", row());

        // Back at type 0 the hidden spinners and label return, and so do the opening values 25 and
        // 27.
        select(types, 0);
        assertEquals(View.VISIBLE, view(R.id.fragment_inquire_wire_amp_sp0_3).getVisibility());
        assertEquals(View.VISIBLE, points.getVisibility());
        assertEquals("至", text(R.id.fragment_inquire_wire_amp_txtV0_1));
        assertEquals("2.0mm PVC電線|25|27", row());
    }

    @Test
    public void aChangeHigherUpRefreshesEveryListBelowIt() {
        // Size item 3 refreshes counts to six entries and gives 62 A, and 62 × 1.08 = 66.96 shows
        // as 67.
        select(sizes, 3);
        assertEquals(6, counts.getCount());
        assertEquals("14mm² PVC電線|62|67", row());
        // A new count refreshes the detail spinner below it, whose selected row now has title5 of
        // 4. It also refreshes the result to 55 A, and 55 × 1.08 = 59.4.
        select(counts, 1);
        Cursor detail = (Cursor) ((Spinner) view(R.id.fragment_inquire_wire_amp_sp0_3)).getSelectedItem();
        assertEquals("4", detail.getString(detail.getColumnIndex("title5")));
        assertEquals("14mm² PVC電線|55|59.4", row());
    }

    /** The cursor behind a spinner's or a list's rows. */
    private static Cursor cursorOf(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        // A list with header views wraps its cursor adapter in HeaderViewListAdapter, so it is
        // unwrapped before the cast.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        return ((CursorAdapter) adapter).getCursor();
    }

    private static void assertClosed(Cursor... cursors) {
        for (Cursor cursor : cursors) assertTrue(cursor.isClosed());
    }

    private static void assertClosed(SQLiteDatabase database) {
        // A query on a closed platform database throws IllegalStateException, so reaching fail
        // means the database is still open.
        try {
            database.rawQuery("SELECT 1", null);
            fail("the database is still open");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void newListsCloseTheCursorsTheyReplaceAndLeavingClosesTheRest() {
        Spinner details = view(R.id.fragment_inquire_wire_amp_sp0_3);
        // The cursor of types itself is left out, since picking a type does not replace it, while
        // each view beneath it gets a new cursor.
        Cursor[] old = {cursorOf(sizes), cursorOf(counts), cursorOf(details), cursorOf(list)};
        select(types, 2);
        assertClosed(old);
        // Every cursor in place after the refresh, now with types and points included, must be
        // closed once another screen is opened.
        Cursor[] shown = {cursorOf(types), cursorOf(sizes), cursorOf(counts), cursorOf(details), cursorOf(points), cursorOf(list)};
        open(R.id.nav_lamps_measuring);
        assertClosed(shown);
        assertClosed(screen.database);
    }
}
