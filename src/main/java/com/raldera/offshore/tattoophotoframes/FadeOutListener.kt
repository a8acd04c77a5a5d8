/*
 * Hides the given view once its animation ends, leaving it INVISIBLE so it keeps its layout space.
 */
package com.raldera.offshore.tattoophotoframes

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class FadeOutListener(
    private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        view.visibility = View.INVISIBLE
    }
}
