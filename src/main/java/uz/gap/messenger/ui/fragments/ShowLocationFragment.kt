package uz.gap.messenger.ui.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import java.util.Locale
import uz.gap.messenger.R
import uz.gap.messenger.ui.base.BaseFragment

/**
 * Shows a location from a message: its coordinates, and a button that hands them to a maps app
 * through a geo: intent.
 */
class ShowLocationFragment : BaseFragment() {

    companion object {
        fun newInstance(lat: Double, lng: Double): ShowLocationFragment = ShowLocationFragment().apply {
            arguments = Bundle().apply {
                putDouble("lat", lat)
                putDouble("lng", lng)
            }
        }

        /** "41.311100, 69.279700": six decimals, about 10 cm. */
        fun format(lat: Double, lng: Double): String = String.format(Locale.US, "%.6f, %.6f", lat, lng)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val lat = arguments?.getDouble("lat") ?: 0.0
        val lng = arguments?.getDouble("lng") ?: 0.0
        val toolbar = Toolbar(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            setTitleTextColor(Color.WHITE)
            title = "Location"
            setNavigationIcon(R.drawable.ic_arrow_back)
            setNavigationOnClickListener { fragmentManager?.popBackStack() }
        }
        val coordinates = TextView(context).apply {
            text = format(lat, lng)
            textSize = 20f
            gravity = Gravity.CENTER
            setTextIsSelectable(true)
        }
        val open = Button(context).apply {
            text = "Open in maps"
            setOnClickListener {
                val uri = Uri.parse("geo:$lat,$lng?q=${Uri.encode(format(lat, lng))}")
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, "No maps app installed", Toast.LENGTH_SHORT).show()
                }
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.toolbar_height)))
            addView(coordinates, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(open, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }
}
