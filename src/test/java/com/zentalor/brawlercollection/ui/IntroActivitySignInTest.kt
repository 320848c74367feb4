/*
 * Checks the Google sign-in path of IntroActivity against the Firebase Realtime Database that the
 * test environment provides. signIn launches the intro, takes the Google card from its choice
 * dialog and answers the started sign-in request with an Intent carrying the account's fields as
 * googleSignIn.* extras. The intro then writes or reads the record under users/<uid>, copies its
 * values into the preferences and User.currentUser, and after its unzip coroutine starts the list
 * screen, which nextScreen polls for. setUp clears the whole database and the current user before
 * each test.
 */
package com.zentalor.brawlercollection.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.firebase.database.FirebaseDatabase
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.database.FirebaseDatabaseHelper
import com.zentalor.brawlercollection.ui.list.BrawlerListActivity
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IntroActivitySignInTest {
    /**
     * The node that holds one user record per uid.
     */
    private val users = FirebaseDatabase.getInstance().reference.child("users")

    @Before
    fun setUp() {
        // Clears the database root so that records written by other tests cannot leak in.
        FirebaseDatabase.getInstance().reference.setValue(null)
        User.currentUser = null
    }

    /**
     * A null id makes an account without an id, which the last test uses to make sign-in fail.
     */
    private fun account(id: String?) = Intent()
        .putExtra("googleSignIn.id", id)
        .putExtra("googleSignIn.idToken", "token-$id")
        .putExtra("googleSignIn.email", "kid.player@example.com")
        .putExtra("googleSignIn.displayName", "Kid Player")
        .putExtra("googleSignIn.photoUrl", "https://example.com/kid.png")

    /** Launches the intro, takes the Google choice and hands back [result] as the sign-in's answer. */
    private fun signIn(result: Intent): IntroActivity {
        val activity = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        // Three seconds of main-looper time let the intro show its choice dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        activity.onClick(ShadowDialog.getLatestDialog().findViewById(R.id.firstCardView))
        // The sign-in is started for a result, and its Intent is kept so the answer can be matched
        // to it.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // Takes that same start off the plain queue, so nextScreen only sees what comes after it.
        shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result)
        return activity
    }

    /** The screen started after the sign-in request, waiting for the unzip coroutine. */
    private fun nextScreen(activity: IntroActivity): String? {
        // Up to 100 tries 50 ms apart, about five seconds, for the unzip coroutine to start the
        // next screen; returns null if none starts.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity).nextStartedActivity?.component?.let { return it.className }
            Thread.sleep(50)
        }
        return null
    }

    private fun stored(uid: String): User? {
        var user: User? = null
        // Returns whatever the callback set before get returned, or null if it had not run.
        FirebaseDatabaseHelper.USERS.get<User>(uid) { user = it }
        return user
    }

    @Test
    fun googleSignInWritesTheUserRecordAndOpensTheList() {
        // Trophies already won on the device before sign-in.
        AppPreferences.TROPHY.value = 4
        val activity = signIn(account("g-1"))

        assertEquals(BrawlerListActivity::class.java.name, nextScreen(activity))
        assertEquals(AppPreferences.LOGIN_CHOOSE_GOOGLE, AppPreferences.LOGIN_CHOOSE.value)
        assertEquals("Kid Player", AppPreferences.NAME.value)
        val record = stored("g-1")!!
        assertEquals("g-1", record.uid)
        // The record's name comes from the part of the email before the @, while the display name
        // goes to the NAME preference.
        assertEquals("kid.player", record.name)
        assertEquals("https://example.com/kid.png", record.photoUrl)
        // A new record takes the trophies already won on this device.
        assertEquals(4, record.trophy)
        assertEquals(record, User.currentUser)
    }

    @Test
    fun aStoredRecordIsReadBackAndOneWithoutUidIsRepaired() {
        // For an existing record, the stored trophies, coins and reward override the device's
        // values, but its photo URL is replaced by the account's.
        users.child("g-2").setValue(User("g-2", "kid", "old.png", trophy = 12, coin = 340, reward = 7))
        assertEquals(BrawlerListActivity::class.java.name, nextScreen(signIn(account("g-2"))))
        assertEquals(12, AppPreferences.TROPHY.value)
        assertEquals(340, AppPreferences.COIN.value)
        assertEquals(7, AppPreferences.REWARD.value)
        assertEquals("https://example.com/kid.png", stored("g-2")!!.photoUrl)
        assertEquals(340, User.currentUser!!.coin)

        // A record written without its uid (HotFix214) gets it back and the list still opens.
        users.child("g-3").setValue(mapOf("name" to "kid", "trophy" to 5L))
        assertEquals(BrawlerListActivity::class.java.name, nextScreen(signIn(account("g-3"))))
        assertEquals("g-3", stored("g-3")!!.uid)
        assertEquals("g-3", User.currentUser!!.uid)

        // A stored zero does not clear the trophies won on this device.
        users.child("g-4").setValue(User("g-4", "kid", "old.png", trophy = 0))
        AppPreferences.TROPHY.value = 9
        assertEquals(BrawlerListActivity::class.java.name, nextScreen(signIn(account("g-4"))))
        assertEquals(9, AppPreferences.TROPHY.value)
    }

    @Test
    fun noAccountFailsWithAMessage() {
        // Without an id, sign-in fails with a toast, the loading cover is hidden, no next screen
        // starts and no current user is set.
        val failed = signIn(account(null))
        assertEquals(failed.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, failed.findViewById<View>(R.id.loadingBGView).visibility)
        assertNull(nextScreen(failed))
        assertNull(User.currentUser)
    }
}
