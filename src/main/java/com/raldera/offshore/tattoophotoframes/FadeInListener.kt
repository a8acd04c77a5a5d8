/*
 * Makes the given view visible as soon as its animation starts, so a fade-in is seen from the
 * first frame.
 */
package com.raldera.offshore.tattoophotoframes

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class FadeInListener(
    private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationEnd(animation)
        view.visibility = View.VISIBLE
    }
}
