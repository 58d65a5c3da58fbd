/*
 * Shows a fixed list of nine pregnancy tips on a screen with a background image and a toolbar
 * whose back arrow leaves the screen. onCreateView inflates the layout and loads the background.
 * onViewCreated logs the screen, sets the toolbar, and hands the lazily built tips to
 * PregnancyTipsRecycler in a LinearLayoutManager. Analytics are flushed when the fragment is
 * destroyed.
 */
package com.dordevex.ahmedmarzoukapp.presentation.pregnancytips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.flush
import com.dordevex.ahmedmarzoukapp.frameworks.analytical.manager.logScreen
import com.dordevex.ahmedmarzoukapp.presentation.extensions.loadImage

class PregnancyTipsFragment : Fragment() {

    // Built on first access, once the fragment can resolve string resources
    private val tips by lazy {
        // Each title and body resource pair becomes one row, and the rows appear in the order
        // listed here.
        listOf(
            TipItem(getString(R.string.tip_1_title), getString(R.string.tip_1_body)),
            TipItem(getString(R.string.tip_2_title), getString(R.string.tip_2_body)),
            TipItem(getString(R.string.tip_3_title), getString(R.string.tip_3_body)),
            TipItem(getString(R.string.tip_4_title), getString(R.string.tip_4_body)),
            TipItem(getString(R.string.tip_5_title), getString(R.string.tip_5_body)),
            TipItem(getString(R.string.tip_6_title), getString(R.string.tip_6_body)),
            TipItem(getString(R.string.tip_7_title), getString(R.string.tip_7_body)),
            TipItem(getString(R.string.tip_8_title), getString(R.string.tip_8_body)),
            TipItem(getString(R.string.tip_9_title), getString(R.string.tip_9_body)),
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_pregnancy_tips, container, false)
        val bgImageView = view.findViewById<ImageView>(R.id.bgImageView)
        bgImageView.loadImage(R.drawable.bg)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logScreen("Pregnancy Tips")

        //toolbar
        val toolbarTitle = requireView().findViewById<TextView>(R.id.toolbarTitle)
        toolbarTitle.text = getString(R.string.tips_title)

        val toolbarBack = requireView().findViewById<ImageView>(R.id.toolbarBack)
        toolbarBack.setOnClickListener {
            // Popping the back stack returns to the destination that opened this screen.
            findNavController().popBackStack()
        }


        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.pregnancyTipsRecyclerView)

        // The tips list is first read here, while the fragment is attached, so the getString calls
        // inside it can resolve their resources.
        val adapter = PregnancyTipsRecycler(tips)
        recyclerView.adapter = adapter
        recyclerView.layoutManager =
            LinearLayoutManager(recyclerView.context)

    }

    override fun onDestroy() {
        // flush() runs before super.onDestroy(), so it is called while the fragment is still
        // alive.
        flush()
        super.onDestroy()
    }
}
