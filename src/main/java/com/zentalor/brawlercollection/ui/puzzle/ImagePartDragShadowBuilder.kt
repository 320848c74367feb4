package com.zentalor.brawlercollection.ui.puzzle

import android.view.View

/**
 * The shadow of a dragged piece: the piece itself.
 */
class ImagePartDragShadowBuilder(view: View) : View.DragShadowBuilder(view)
