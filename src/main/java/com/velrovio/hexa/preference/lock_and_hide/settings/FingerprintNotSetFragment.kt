/*
 * Shows a notice whose two buttons call back into the hosting LockAndHidePasswordSettingsScreen
 * and then remove this fragment from the activity. When blurredBitmap is set before the view is
 * created, it becomes the layout's background. onViewCreated assigns the views first and then
 * attaches listeners that use them.
 */
package com.velrovio.hexa.preference.lock_and_hide.settings

import android.app.Fragment
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velrovio.hexa.R

class FingerprintNotSetFragment : Fragment() {

    /**
     * Assigned before the view is created. A notice restored with its activity has none and shows
     * without the blurred background.
     */
    lateinit var blurredBitmap: Bitmap

    private lateinit var layout: ViewGroup
    private lateinit var cancelTextView: TextView
    private lateinit var okTextView: TextView
    private lateinit var descTextView: TextView
    private lateinit var titleTextView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_fingerprint_not_ready, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view.rootView)
        initListeners()

        // The isInitialized check avoids an UninitializedPropertyAccessException when no bitmap
        // was assigned, and the layout keeps its inflated background in that case.
        if (::blurredBitmap.isInitialized) layout.background = BitmapDrawable(resources, blurredBitmap)
    }

    /**
     * Searches the given view for the ids of the root layout, the two buttons, the description and
     * the title, and stores them in the lateinit fields that initListeners relies on.
     */
    private fun initView(view: View) {
        layout = view.findViewById<ViewGroup>(R.id.layout)
        okTextView = view.findViewById<TextView>(R.id.ok_tv)
        cancelTextView = view.findViewById<TextView>(R.id.cancel_tv)
        descTextView = view.findViewById<TextView>(R.id.description_tv)
        titleTextView = view.findViewById<TextView>(R.id.title_tv)

    }

    private fun initListeners() {
        // OK tells the host to go ahead with the touch ID preference change. The cast throws a
        // ClassCastException if the fragment sits in any other activity.
        okTextView.setOnClickListener {
            (activity as LockAndHidePasswordSettingsScreen).onChangeTouchIdPreferenceClick()
            activity.fragmentManager.beginTransaction().remove(this).commit()
        }

        // Cancel resets the touch ID preference state on the host instead of applying the change,
        // then removes the notice the same way.
        cancelTextView.setOnClickListener {
            (activity as LockAndHidePasswordSettingsScreen).resetTouchIdPreferenceState()

            activity.fragmentManager.beginTransaction().remove(this).commit()
        }
    }
}
