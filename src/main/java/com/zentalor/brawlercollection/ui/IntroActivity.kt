/*
 * Runs the launch screen. It plays an intro sound, then either shows a login-choice dialog, starts
 * Google sign-in backed by Firebase Authentication, or builds a local profile from preferences.
 * The Google path runs signIn, then onActivityResult, then firebaseAuthWithGoogle, then
 * onSignInSucceed, which merges the stored database record with local preferences. Both paths then
 * reach initResources, directly or through the HotFix214 callback. initResources copies a bundled
 * sound archive into filesDir, unpacks it on a coroutine and opens BrawlerListActivity as a fresh
 * task. The fields auth and alertDialog carry state between these callbacks, so signIn must run
 * before the Firebase step reads auth.
 */
package com.zentalor.brawlercollection.ui

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.ads.AdLayout
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.User
import com.zentalor.brawlercollection.hotfix.HotFix214
import com.zentalor.brawlercollection.kotlin.rootView
import com.zentalor.brawlercollection.kotlin.postDelayed
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.kotlin.showAsFull
import com.zentalor.brawlercollection.kotlin.toast
import com.zentalor.brawlercollection.manager.LimitManager
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.ui.list.BrawlerListActivity
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.util.JSONObjectParser
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.zip.ZipFile
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

class IntroActivity : CoroutineActivity() {

    /**
     * Null until signIn runs; the later auth calls use safe calls, so they do nothing if signIn
     * was skipped.
     */
    private var auth: FirebaseAuth? = null

    /**
     * Holds the login-choice dialog so that either sign-in path can dismiss it later; it stays
     * null when guide is never shown.
     */
    private var alertDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set to zero on every launch, before super.onCreate, so the ad timer in AdLayout starts
        // from zero for each session.
        AdLayout.nextAdTime = 0L
        super.onCreate(savedInstanceState)

        showAsFull()
        setContentView(R.layout.activity_intro)

        // The intro only continues when LimitManager.start returns true; otherwise the activity
        // stays on the bare intro layout.
        if (LimitManager.start(this)) {
            playSeason()
        }
    }

    private fun playSeason() {
        // Calendar.MONTH is zero-based, so it is compared with the Calendar.DECEMBER constant
        // rather than with the number 12.
        val season: Int = if (Calendar.getInstance()[Calendar.MONTH] == Calendar.DECEMBER) {
            // 크리스마스스페셜.
            R.raw.brawl_xmas_flag_win_01
        } else {
            R.raw.brawler_intro
        }
        SoundManager.playSound(season)

        // After a two-second delay, a NOTICE_VERSION of 0 shows the choice dialog, and any other
        // value reuses the stored choice. The as Int cast throws if the preference holds another
        // type.
        postDelayed(second(2)) {
            when {
                AppPreferences.NOTICE_VERSION.value as Int == 0 -> guide()
                else -> chooseLogin()

            }
        }
    }

    private fun chooseLogin() {
        // A choice that is not yet made falls through to Google sign-in. Any value other than the
        // three listed does nothing and leaves the intro screen showing.
        when (AppPreferences.LOGIN_CHOOSE.value as Int) {
            AppPreferences.LOGIN_CHOOSE_NOT_YET, AppPreferences.LOGIN_CHOOSE_GOOGLE -> {
                signIn()
            }
            AppPreferences.LOGIN_CHOOSE_LOCAL -> {
                withoutSignIn()
            }
            else -> {
            }
        }
    }

    // Asks whether to sign in with Google or continue without an account.
    private fun guide() {
        // This runs two seconds after onCreate, so the activity may already be closing; showing a
        // dialog on a finishing window would throw.
        if (!isDestroyed && !isFinishing) {
            alertDialog = AlertDialog.Builder(this)
                    .setView(View.inflate(this, R.layout.view_choose_login, null))
                    .setCancelable(false)
                    .show()
        }
    }

    fun onClick(view: View) {
        // Disables the tapped card for 300 ms so that a double tap cannot start sign-in or the
        // local path twice.
        view.isEnabled = false
        view.postDelayed({ view.isEnabled = true }, 300)
        when (view.id) {
            R.id.firstCardView -> {
                // The dialog is not dismissed here; onActivityResult dismisses it only once a
                // Google account is returned, so a cancelled sign-in leaves the choice visible.
                AppPreferences.LOGIN_CHOOSE.value = AppPreferences.LOGIN_CHOOSE_GOOGLE
                signIn()
            }
            R.id.secondCardView -> {
                AppPreferences.LOGIN_CHOOSE.value = AppPreferences.LOGIN_CHOOSE_LOCAL
                alertDialog?.dismiss()
                withoutSignIn()
            }
        }
    }

    private fun withoutSignIn() {
        // An empty LOCAL_USER means the first local launch, which gets a default user with zero
        // stats.
        val jsonStr = AppPreferences.LOCAL_USER.value as String
        val user = when {
            jsonStr.isEmpty() -> {
                val noPlayer = "android.resource://${packageName}/drawable/no_player.png"
                User("", "User", noPlayer)
            }
            else -> {
                val jsonObjectParser = JSONObjectParser(JSONObject(jsonStr))
                val noPlayer = "android.resource://${packageName}/drawable/no_player.png"
                val trophy = jsonObjectParser["trophy"] ?: 0
                val coin = jsonObjectParser["coin"] ?: 0
                // A missing status defaults to one '0' per Brawler value; with 40 brawlers that is
                // a string of forty zeros.
                val status = jsonObjectParser["status"] ?: "0".repeat(Brawler.values().size)
                val lastUpdate = jsonObjectParser["lastUpdate"] ?: System.currentTimeMillis()
                val version = jsonObjectParser["version"] ?: "2.13.1"
                val highScore = jsonObjectParser["highScore"] ?: 0
                val highScore2 = jsonObjectParser["highScore2"] ?: 0
                User("", "User", noPlayer, trophy, coin, status, lastUpdate, version, highScore, highScore2, false)
            }
        }

        // Published as the shared current user before initResources, so the list screen sees it.
        User.currentUser = user
        user.commit()
        // Every local login resets these two quiz flags the same way.
        AppPreferences.QUIZ.value = false
        AppPreferences.QUESTION_QUIZ.value = true

        initResources()
        overridePendingTransition(R.anim.slide_up, R.anim.fade_out)
    }

    private fun signIn() {
        // Requesting the ID token with the web client id is what gives acct.idToken a value for
        // the Firebase credential built in firebaseAuthWithGoogle.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(this, gso)
        auth = FirebaseAuth.getInstance()
        val signInIntent = googleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        showAsFull()
        // The loading overlay is shown for any result, including other request codes. Only the
        // ApiException branch hides it again; on success it stays up until unzipResource hides it
        // or the next activity replaces this one.
        showLoading(true)
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when the user cancels or Google sign-in fails,
                // which sends control to the catch block.
                val account = task.getResult(ApiException::class.java)!!
                firebaseAuthWithGoogle(account)
                alertDialog?.dismiss()
            } catch (e: ApiException) {
                Log.w(TAG, "Google sign in failed", e)
                showLoading(false)
                toast(R.string.sign_in_failed)
            }
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id!!)

        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops first.
        auth?.signInWithCredential(credential)?.addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                // Sign in success, update UI with the signed-in user's information
                Log.d(TAG, "signInWithCredential:success")
                val snackbar = Snackbar.make(rootView, R.string.sign_in_success, Snackbar.LENGTH_SHORT)
                snackbar.show()
                auth?.currentUser?.let { onSignInSucceed(it) }
            } else {
                // If sign in fails, display a message to the user.
                Log.w(TAG, "signInWithCredential:failure", task.exception)
                Snackbar.make(rootView, R.string.authentication_failed, Snackbar.LENGTH_SHORT).show()
                findViewById<ImageView>(R.id.noWifiImageView).visibility = View.VISIBLE
            }
        }
    }

    private fun onSignInSucceed(user: FirebaseUser) {
        Log.i(TAG, "user = $user")

        AppPreferences.NAME.value = user.displayName ?: ""
        // The nickname is the part of the email before the first '@'. With no email, splitting ""
        // yields [""], so the nickname is empty.
        val nickname = (user.email ?: "").split("@")[0]
        val ref = FirebaseDatabase.getInstance().reference.child("users").child(user.uid)
        // Reads the user's node once. onCancelled only shows the offline indicator and does not
        // continue the launch.
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Snackbar.make(rootView, R.string.authentication_failed, Snackbar.LENGTH_SHORT)
                        .show()
                findViewById<ImageView>(R.id.noWifiImageView).visibility = View.VISIBLE
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                var currentUser = snapshot.getValue(User::class.java)
                // Three cases follow. With no record, a new User is built from the local trophy
                // count. A record whose uid is empty is also rebuilt, and it is later passed to
                // HotFix214. A record with a uid is kept, with only its photo refreshed.
                val isFirstData = currentUser == null
                val hasUid = currentUser?.uid?.isNotEmpty() == true
                if (currentUser == null || !hasUid) {
                    val uid = user.uid
                    val photoUrl = user.photoUrl.toString()
                    val trophy = AppPreferences.TROPHY.value as Int
                    currentUser = User(uid, nickname, photoUrl, trophy)
                } else {
                    currentUser.photoUrl = user.photoUrl.toString()
                    if (currentUser.trophy > 0) AppPreferences.TROPHY.value = currentUser.trophy
                }

                // Stored counters are copied into preferences only when positive, so a zero in the
                // database never overwrites a local value.
                if (currentUser.trophy > 0) AppPreferences.TROPHY.value = currentUser.trophy
                if (currentUser.reward > 0) AppPreferences.REWARD.value = currentUser.reward
                if (currentUser.coin > 0) AppPreferences.COIN.value = currentUser.coin
                currentUser.version = "2.13.1"
                // Writes the merged user back, replacing the whole node, with the version stamped
                // just above.
                ref.setValue(currentUser)

                User.currentUser = currentUser
                // Only an existing record without a uid takes the HotFix214 path, with
                // initResources handed over as its completion callback.
                if (!isFirstData && !hasUid) {
                    HotFix214.fix(user.uid) {
                        initResources()
                    }
                } else {
                    initResources()
                }
            }
        })
    }

    private fun showLoading(show: Boolean) {
        when (show) {
            true -> {
                findViewById<View>(R.id.loadingBGView).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.VISIBLE
            }
            false -> {
                findViewById<View>(R.id.loadingBGView).visibility = View.GONE
                findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
            }
        }
    }

    fun initResources() {
        // The presence of this file acts as a marker: once it has been copied, later launches skip
        // extraction and go straight to the list.
        val file = File(filesDir, "sound_cordelius.zip")
        if (file.exists().not()) {
            // Before copying, every .zip in filesDir is deleted, so archives left from earlier
            // launches do not build up.
            filesDir.listFiles { _, name -> name.endsWith(".zip") }?.forEach { file -> file.delete() }
            assets.open("sound_cordelius.zip").use { inputStream ->
                FileOutputStream(file).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            unzipResource(file)
        } else {
            Intent(this, BrawlerListActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK removes IntroActivity from the back stack, so Back from
                // the list does not return here.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.also { startActivity(it) }
        }
    }

    @Suppress("unused")
    private fun downloadFromStorage(filename: String) {
        val file = File(filesDir, filename)
        Log.d(TAG, "initResources <== $filename")
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        showLoading(true)

        FirebaseStorage.getInstance()
                .reference
                .child("assets")
                .child(filename).getFile(file)
                .addOnProgressListener { taskSnapshot ->
                    if (taskSnapshot.totalByteCount > 0) {
                        findViewById<ProgressBar>(R.id.progressBar).max = (taskSnapshot.totalByteCount / 1000).toInt()
                        findViewById<ProgressBar>(R.id.progressBar).progress = (taskSnapshot.bytesTransferred / 1000).toInt()
                        Log.d(TAG, String.format("download... %d%%", (taskSnapshot.bytesTransferred.toFloat() / taskSnapshot.totalByteCount * 100).toInt()))
                    }
                }.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        unzipResource(file)
                    } else {
                        showLoading(false)
                        findViewById<View>(R.id.loadingBGView).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.noWifiImageView).visibility = View.VISIBLE
                        toast(R.string.network_offline)

                        launch {
                            delay(2000)
                            finish()
                        }
                    }
                }
    }

    private fun unzipResource(file: File) {
        // The work runs in the CoroutineActivity scope, and the next screen starts only after
        // unZip has returned.
        launch {
            unZip(file.path)
            if (verify()) {
                // Only brawlers whose coin is still empty are initialised, so a repeated unzip
                // does not reload the ones already set.
                Brawler.values().forEach { if (it.coin.isEmpty()) it.initCoin(this@IntroActivity) }
                showLoading(false)
                Intent(this@IntroActivity, BrawlerListActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                }.also { startActivity(it) }
            } else {
                finish()
            }
        }
    }

    /**
     * Only the first segment of the entry path is created as a folder: for "sfx/win.ogg" this
     * makes target/sfx, and a name without '/' creates nothing.
     */
    private fun checkDirExist(targetPath: File, path: String) {
        if (path.contains('/')) {
            val folderList = path.split('/')
            val folder = File(targetPath, folderList.first())
            if (folder.exists().not()) folder.mkdir()
        }
    }

    // Extracts the .ogg entries into filesDir/assets; other entries become directories.
    private fun unZip(zipFilePath: String) {
        val target = File(filesDir, "assets")
        // The target folder is wiped first, so files from an earlier archive do not survive a new
        // extraction.
        if (target.exists()) target.deleteRecursively()
        target.mkdir()

        Log.i(TAG, "extract.. $zipFilePath")
        ZipFile(zipFilePath).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                if (entry.name.endsWith("ogg")) {
                    zip.getInputStream(entry).use { input ->
                        checkDirExist(target, entry.name)
                        FileOutputStream(File(target, entry.name)).use { output -> input.copyTo(output) }
                    }
                } else {
                    val file = File(target, entry.name)
                    // mkdir creates a single level, so this relies on parent directories already
                    // existing.
                    if (file.exists().not()) file.mkdir()
                }
            }
        }
    }

    private fun verify(): Boolean {
        return true
    }

    companion object {
        private val TAG = IntroActivity::class.java.simpleName

        /**
         * Must match the code checked in onActivityResult, or Google sign-in results are ignored.
         */
        private const val RC_SIGN_IN = 1000
    }
}
