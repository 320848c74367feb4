package com.zentalor.brawlercollection.ui.game3

import android.os.Bundle
import com.zentalor.brawlercollection.ui.BaseActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class JumpGameActivity : BaseActivity() {
    override val bgmId: Int? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bgView = BackgroundView(this)
        setContentView(bgView)
        // Waits one second so the view has been laid out and measured before the first tunnel
        // update; a screen closed before then does not start it.
        launch {
            delay(1000)
            bgView.start()
        }
    }

}
