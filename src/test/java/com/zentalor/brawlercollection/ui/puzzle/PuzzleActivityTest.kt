/*
 * Walks one easy puzzle from start to finish, with animations tied to the paused Choreographer
 * clock. The list shows 100 puzzles and the solved ones without a colour filter. The easy switch
 * is turned on, and the first puzzle is opened with the intent the list started. After a 3, 2, 1
 * count, its 15 pieces are dropped onto their home cells. Completion is checked through the toast,
 * through the PUZZLE preference, and through the list's thumbnail once a result is delivered back
 * to it.
 */
package com.zentalor.brawlercollection.ui.puzzle

import android.app.Activity
import android.content.ClipData
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PuzzleActivityTest {
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun anEasyPuzzleCountsDownIsDraggedHomeAndShowsInColourOnTheList() {
        AppPreferences.USE_BGM.value = false
        AppPreferences.PUZZLE_EASY.value = false
        // Solved puzzle indices, separated by commas. "1" marks only the second puzzle as solved,
        // so it shows without a filter while the first keeps one.
        AppPreferences.PUZZLE.value = "1"
        // Frames follow the clock, so the screens' animations end when their time is up.
        ShadowChoreographer.setPaused(true)
        val list = Robolectric.buildActivity(PuzzleListActivity::class.java).setup()
        idle(1000)
        val recyclerView = list.get().findViewById<RecyclerView>(R.id.recyclerView)
        fun thumbnail(position: Int) =
            recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.imageView)
        assertEquals(100, recyclerView.adapter!!.itemCount)
        assertNull(thumbnail(1).colorFilter)
        assertNotNull(thumbnail(0).colorFilter)

        // The switch writes PUZZLE_EASY straight away.
        list.get().findViewById<View>(R.id.easySwitch).performClick()
        assertEquals(true, AppPreferences.PUZZLE_EASY.value)
        thumbnail(0).performClick()
        // The list starts the puzzle for a result. The same intent builds the puzzle screen here
        // and is passed back with the result later.
        val started = shadowOf(list.get()).nextStartedActivityForResult
        val puzzle = Robolectric.buildActivity(PuzzleActivity::class.java, started.intent).setup()
        val activity = puzzle.get()

        // No file server: the bundled picture is used, after a count of 3, 2, 1.
        val count = activity.findViewById<TextView>(R.id.countTextView)
        listOf("3", "2", "1").forEach {
            idle(1000)
            assertEquals(it, count.text.toString())
        }
        idle(1000)
        assertEquals(View.GONE, count.visibility)
        val grid = activity.findViewById<GridView>(R.id.gridView)
        // Easy mode has 15 pieces, and the checks below place them 3 to a row.
        assertEquals(15, grid.adapter.count)

        activity.findViewById<View>(R.id.hint1ImageVew).performClick()
        // A used hint image hides itself.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.hint1ImageVew).visibility)

        // Each cell whose piece is not at home gets its own piece dropped on it.
        val pieces = (0 until 15).map { grid.adapter.getView(it, null, grid) as ImagePart }
        // Cell n's home is row n / 3, column n % 3. For example, cell 7 is row 2, column 1.
        pieces.indices.forEach { cell ->
            if (pieces[cell].isCorrect(cell / 3, cell % 3)) return@forEach
            // Finds the piece that belongs in this cell. Its index goes into the drag clip as both
            // the label and the text.
            val home = pieces.indexOfFirst { it.isCorrect(cell / 3, cell % 3) }
            // Dropping the clip on the piece that now sits in the cell brings the home piece
            // there. Cells already holding their own piece are skipped.
            pieces[cell].dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(ClipData.newPlainText("$home", "$home")).build())
        }
        assertEquals(activity.getString(R.string.completed), ShadowToast.getTextOfLatestToast())
        // Index 0 is appended to the solved list, giving "1,0".
        assertEquals("1,0", AppPreferences.PUZZLE.value)

        puzzle.pause().stop().destroy()
        // Even a cancelled result makes the list refresh, and puzzle 0 then shows without a
        // filter.
        shadowOf(list.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
        idle(100)
        assertNull(thumbnail(0).colorFilter)
        list.pause().stop().destroy()
    }
}
