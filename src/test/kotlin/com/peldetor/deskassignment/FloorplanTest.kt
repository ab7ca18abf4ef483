/*
 * Tests the floor plan screen. Desk views are coloured by status, room lines are drawn on
 * FloorCanvasView's private canvas, a booked desk offers actions and details, search highlights
 * desks, and Line.getSegment runs in the line's direction. The file also defines helpers that
 * other test classes use: openFloorPlan, a desk view looked up by id, a view's background colour,
 * and the entries of the latest list dialog. Colours are always compared as resolved ints from
 * getColor, so each expected list follows the order of the desk view ids.
 */
package com.peldetor.deskassignment

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.peldetor.deskassignment.features.floorplan.DeskDetailsFragment
import com.peldetor.deskassignment.features.floorplan.FloorCanvasView
import com.peldetor.deskassignment.features.floorplan.FloorplanFragment
import com.peldetor.deskassignment.helpers.Line
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class FloorplanTest : AppTest() {

    @Test
    fun floorPlanDrawsDesksInTheirStatusColoursAndATappedDeskOpensItsBookings() {
        val main = openFloorPlan("eve.employee")
        val colours = listOf(
            R.color.available_desk_green, R.color.booked_desk_red, R.color.redError, R.color.available_desk_green,
            R.color.available_desk_green, R.color.permanently_assigned_blue, R.color.permanently_assigned_blue,
            R.color.unavailable_desk_light_grey, R.color.dedicated_desk_purple, R.color.transparent
        )
        // Desk views have ids 1 to 10 inside the floorPlan layout. The tenth is a transparent
        // labelled area rather than a coloured desk.
        assertEquals(colours.map { main.getColor(it) }, (1..10).map { main.desk(it).colour() })
        assertEquals("Kitchen", (main.desk(10) as TextView).text.toString())

        // Walls first, then doors and windows, each in its own colour.
        val plan = main.findViewById<ConstraintLayout>(R.id.floorPlan)
        // The private extraCanvas field is read by reflection. Robolectric's shadow canvas records
        // each line drawn on it together with its Paint, in drawing order.
        val canvas = FloorCanvasView::class.java.getDeclaredField("extraCanvas").apply { isAccessible = true }
            .get(plan.children.filterIsInstance<FloorCanvasView>().single()) as Canvas
        val lines = shadowOf(canvas).let { c -> (0 until c.linePaintHistoryCount).map { c.getDrawnLine(it).paint } }
        // There are nine lines in all: five walls, two doors and two windows.
        assertEquals((List(5) { R.color.wall_color } + List(2) { R.color.door_color } + List(2) { R.color.window_color }).map { main.getColor(it) }, lines.map { it.color })
        // Thickness in room units over room units per pixel: the 1000-unit room fills the screen's width.
        val unitsPerPixel = 1000.0 / main.resources.displayMetrics.widthPixels
        // Each width is truncated to whole pixels. On a 480-pixel-wide screen one pixel is
        // 1000/480 ≈ 2.083 units, so a thickness of 8 gives 3.84 and then 3, and a thickness of 6
        // gives 2.88 and then 2.
        assertEquals(listOf(8, 8, 8, 8, 6, 8, 6, 8, 8).map { (it / unitsPerPixel).toInt().toFloat() }, lines.map { it.strokeWidth })

        main.desk(2).performClick()
        idle()
        assertEquals(listOf("Details", "Cancel"), deskActions())
        // The dialog title is the desk name followed by its status.
        assertEquals("A2: booked", (latestDialog() as AlertDialog).findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        pickAction(main.getString(R.string.see_details))
        waitFor("the desk's details") { main.shown() is DeskDetailsFragment }
        val row = rows(main.findViewById(R.id.recyclerViewDeskDetails)).single()
        assertEquals("Flora Flex", row.field(R.id.deskDetailsUserNameTV))
        assertEquals("Engineering", row.field(R.id.deskDetailsDepartment))
        assertEquals("Booked 00:00 - 23:59", row.field(R.id.deskDetailsInterval))
        // An employee viewing someone else's booking gets no cancel button.
        assertEquals(View.GONE, row.findViewById<View>(R.id.deskDetailsCancel).visibility)
    }

    @Test
    fun aNewSearchRestoresTheLastHitsAndNoMatchShowsNoResults() {
        val main = openFloorPlan("eve.employee")
        val finance = search(main, "fin")
        // The first row is a section header, so the hit is at index 1.
        assertEquals(listOf("Departments", "Finance"), finance.map { it.text() })
        finance[1].performClick()
        // Finance's dedicated desk D1, and A3, where Eve of Finance sits today.
        waitFor("orange desks") { main.desk(9).colour() == main.getColor(R.color.orange) }
        assertEquals(main.getColor(R.color.orange), main.desk(3).colour())
        // Choosing a hit hides the search field.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.searchView).visibility)

        val flora = search(main, "flora")
        assertEquals(listOf("Employees", "Flex, Flora"), flora.map { it.text() })
        flora[1].performClick()
        waitFor("Flora's desk") { main.desk(2).colour() == main.getColor(R.color.orange) }
        // A new search restores the earlier hits: D1 goes back to dedicated purple and A3 to the
        // redError it had before the search.
        assertEquals(main.getColor(R.color.dedicated_desk_purple), main.desk(9).colour())
        assertEquals(main.getColor(R.color.redError), main.desk(3).colour())

        // An employee with no desk now: nothing to mark, and the last hit goes back to its colour.
        search(main, "adam")[1].performClick()
        waitFor("no results") { lastToast() == main.getString(R.string.no_results) }
        // A2, the previous hit, goes back to its normal booked red.
        assertEquals(main.getColor(R.color.booked_desk_red), main.desk(2).colour())

        // No suggestion at all.
        shadowOf(main).clickMenuItem(R.id.searchMenuItem)
        // Clears the toast record, because the previous step already left the same no_results text
        // and the wait below must match only a toast from this query.
        ShadowToast.reset()
        main.findViewById<SearchView>(R.id.searchView).setQuery("zzz", false)
        waitFor("no results") { lastToast() == main.getString(R.string.no_results) }
        // With no suggestions, the results list is empty as well.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.rv_search_results).adapter!!.itemCount)
    }

    @Test
    fun aSegmentAtTheStartOrEndOfALineRunsInTheLinesDirection() {
        // Right to left, so the segment of size 2 at the middle runs from x 5 to 3, or ends at 5 coming from 7.
        val line = Line(10f, 0f, 0f, 0f)
        // Flattens a line to start x, start y, end x and end y, so it can be compared as an array
        // within 1e-4.
        val ends = { l: Line -> floatArrayOf(l.start.x, l.start.y, l.end.x, l.end.y) }
        assertArrayEquals(floatArrayOf(5f, 0f, 3f, 0f), ends(line.getSegment(0.5f, 2f, Line.Alignment.START)), 1e-4f)
        assertArrayEquals(floatArrayOf(7f, 0f, 5f, 0f), ends(line.getSegment(0.5f, 2f, Line.Alignment.END)), 1e-4f)
    }

    /** Opens the search from the menu, types [query] and answers the suggestion rows. */
    private fun search(main: MainActivity, query: String): List<View> {
        shadowOf(main).clickMenuItem(R.id.searchMenuItem)
        idle()
        main.findViewById<SearchView>(R.id.searchView).setQuery(query, false)
        val list = main.findViewById<RecyclerView>(R.id.rv_search_results)
        // Waits for at least one suggestion before reading the rows, so this helper cannot serve a
        // query with no results; the 'zzz' case is typed inline for that reason.
        waitFor("suggestions for $query") { list.adapter!!.itemCount > 0 }
        return rows(list)
    }

    /**
     * The label of a suggestion row, used both for headers and for hits.
     */
    private fun View.text() = field(R.id.tv_item)
}

/** Signs [user] in and opens the floor plan from the dashboard card. */
fun AppTest.openFloorPlan(user: String): MainActivity {
    val main = signIn(user).get()
    tapCard(main, R.string.see_floor_plan)
    waitFor("the floor plan") { main.shown() is FloorplanFragment }
    return main
}

/** The floor plan's view of desk [id]. */
fun MainActivity.desk(id: Int): View = findViewById<ConstraintLayout>(R.id.floorPlan).findViewById(id)

/**
 * A background that is not a ColorDrawable makes the cast throw ClassCastException.
 */
fun View.colour(): Int = (background as ColorDrawable).color

/** The entries of the latest list dialog (ActionPickerDialogFragment). */
fun AppTest.deskActions(): List<String> {
    // Idles first so that the latest dialog is the one just opened.
    idle()
    val adapter = (latestDialog() as AlertDialog).listView.adapter
    return (0 until adapter.count).map { adapter.getItem(it).toString() }
}
