package com.galtavik.paction

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar

/**
 * Progress bar, horizontal by default, that animates from 0 to 100 over `duration` ms whenever it
 * becomes visible. It notifies the listener on reaching max.
 */
class SyncProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {
    /***
     * A SyncProgressListener will be called when the progress goes from 0 to 100%
     */
        interface SyncProgressListener {
            fun onSyncProgressComplete()
        }

        var listener: SyncProgressListener? = null

        private var progressAnimator: ObjectAnimator? = null

        init {
            // Fixed at 100 so the animator's 0..100 range covers the whole bar.
            max = 100
            resetProgress()
        }

        /**
         * How long the progressbar should spin for it to go from 0 to 100%
         */
        var duration: Long = 3000


        override fun onVisibilityChanged(changedView: View, visibility: Int) {
            super.onVisibilityChanged(changedView, visibility)

            // This callback also fires when an ancestor's visibility changes; only this view's own
            // changes restart or reset it.
            if (changedView != this) return

            if (visibility == VISIBLE) {
                beginAnimation()
            } else {
                progressAnimator?.cancel()
                resetProgress()
            }
        }

        /**
         * Begin the animation from 0 to 100%
         */
        fun beginAnimation() {
            // "progress" resolves to setProgress, so every frame passes through the override
            // below. The last frame sets exactly 100. A run still going is stopped first.
            progressAnimator?.cancel()
            progressAnimator = ObjectAnimator.ofInt(this, "progress", 0, 100).apply {
                duration = this@SyncProgressBar.duration
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }
        }

        fun cancelAnimation() {
            progressAnimator?.cancel()
            // Also drops the listener, so later runs report nothing until a new one is set.
            listener = null
            progressAnimator = null
        }

        fun resetProgress() {
            progress = 0
            progressAnimator = null
        }

        override fun setProgress(progress: Int) {
            super.setProgress(progress)

            // Fires whenever progress reaches max, including direct calls, not only at animation
            // end. Resetting to 0 never fires it.
            if (progress == max)
                listener?.onSyncProgressComplete()
        }

}
