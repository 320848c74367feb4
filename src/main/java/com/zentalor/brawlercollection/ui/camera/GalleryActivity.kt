/*
 * An activity whose only own work is inflating activity_gallery in onCreate. It also overrides
 * bgmId, a property declared by BaseActivity.
 */
package com.zentalor.brawlercollection.ui.camera

import android.os.Bundle
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.ui.BaseActivity

class GalleryActivity : BaseActivity() {
    override val bgmId: Int? = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
    }
}
