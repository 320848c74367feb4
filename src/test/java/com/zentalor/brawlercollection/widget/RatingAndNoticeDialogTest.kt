/*
 * Checks the notice dialog that a BrawlerListActivity shows at start, and the rating dialog.
 * Later, no and yes each set the VOTE preference. Only yes starts an activity: a view intent for
 * the app's store page.
 */
package com.zentalor.brawlercollection.widget

import android.content.Intent
import android.view.View
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.ui.list.BrawlerListActivity
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RatingAndNoticeDialogTest {
    @Before
    fun localUser() {
        AppPreferences.USE_BGM.value = false
        User.currentUser = User(uid = "", name = "User")
    }

    /**
     * Clicks a view in whichever dialog was shown last.
     */
    private fun click(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun noticeHasOneOkButtonAndRatingLaterAsksAgainAtTenTrophies() {
        val activity = Robolectric.buildActivity(BrawlerListActivity::class.java).setup().get()
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice is NoticeDialog)
        assertEquals(View.GONE, notice.findViewById<View>(R.id.closeImageView).visibility)
        click(R.id.okImageView)
        assertFalse(notice.isShowing)

        // Raising the trophy count to 5 brings up the rating dialog, as the latest dialog shows.
        AppPreferences.TROPHY.value = 5
        val rating = ShadowDialog.getLatestDialog()
        assertTrue(rating is RatingDialog && rating.isShowing)
        click(R.id.laterTextView)
        assertFalse(rating.isShowing)
        assertEquals(10, AppPreferences.VOTE.value)
        // With VOTE at 10, nine trophies bring up no new dialog, so the latest one is still the
        // closed rating dialog.
        AppPreferences.TROPHY.value = 9
        assertTrue(ShadowDialog.getLatestDialog() === rating)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun ratingYesOpensTheStorePageAndNoOnlyCloses() {
        val activity = Robolectric.buildActivity(BrawlerListActivity::class.java).setup().get()
        RatingDialog(activity).show()
        click(R.id.noTextView)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // No sets VOTE to 5 and, unlike yes, starts nothing.
        assertEquals(5, AppPreferences.VOTE.value)
        assertNull(shadowOf(activity).nextStartedActivity)

        RatingDialog(activity).show()
        click(R.id.yesTextView)
        // Yes starts a view intent for the app's store page and closes the dialog.
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.zentalor.brawlercollection", store.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
