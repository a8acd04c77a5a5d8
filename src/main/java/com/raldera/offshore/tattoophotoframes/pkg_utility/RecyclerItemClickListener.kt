/*
 * Turns single taps on a RecyclerView's rows into onItemClick calls, each carrying the tapped row
 * view and its adapter position. No touch is ever consumed.
 */
package com.raldera.offshore.tattoophotoframes.pkg_utility

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A tap on a row of the RecyclerView this is added to gives the row's view and adapter position.
 */
open class RecyclerItemClickListener(context: Context, recyclerView: RecyclerView?, private val listener: OnItemClickListener) :
    RecyclerView.OnItemTouchListener {

    fun interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Only a completed single tap makes onTouchEvent return true, so scrolls and long presses
        // are never reported.
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val child = rv.findChildViewUnder(e.x, e.y)
        if (gestureDetector.onTouchEvent(e) && child != null) {
            // The position can be RecyclerView.NO_POSITION (-1) when the row is being removed or
            // is not yet laid out.
            listener.onItemClick(child, rv.getChildAdapterPosition(child))
        }
        // Returning false leaves every event to the RecyclerView and its children, so scrolling
        // and clicks inside rows keep working.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
}
