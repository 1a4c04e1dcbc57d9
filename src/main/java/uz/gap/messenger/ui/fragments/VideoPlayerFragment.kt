package uz.gap.messenger.ui.fragments

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import java.io.File
import uz.gap.messenger.R
import uz.gap.messenger.media.attachment.VideoAttachment
import uz.gap.messenger.ui.base.BaseFragment

/**
 * Full-screen player for a local video file, with playback controls and a back arrow. It opens
 * itself over the activity's content, as PhotoViewFragment does.
 */
class VideoPlayerFragment : BaseFragment() {

    companion object {
        /** Plays the file at [path] (a path or a file: URI). */
        fun play(context: Context, path: String) {
            val fragment = VideoPlayerFragment().apply { arguments = Bundle().apply { putString("path", path) } }
            hostActivity(context).supportFragmentManager.beginTransaction()
                .add(android.R.id.content, fragment, "videoPlayer")
                .addToBackStack("videoPlayer")
                .commit()
        }

        /** Plays the downloaded copy of [video]. */
        fun play(context: Context, video: VideoAttachment) = play(context, video.file.cacheFile.path)

        private fun hostActivity(context: Context): FragmentActivity {
            var current: Context? = context
            while (current is ContextWrapper) {
                if (current is FragmentActivity) return current
                current = current.baseContext
            }
            throw IllegalArgumentException("$context is not inside a FragmentActivity")
        }
    }

    private var videoView: VideoView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val path = arguments?.getString("path") ?: ""
        val video = VideoView(context).apply {
            val controller = MediaController(context)
            controller.setAnchorView(this)
            setMediaController(controller)
            setVideoURI(if (path.contains("://")) Uri.parse(path) else Uri.fromFile(File(path)))
            setOnPreparedListener { start() }
        }
        videoView = video
        val back = ImageView(context).apply {
            setImageResource(R.drawable.ic_arrow_back)
            setOnClickListener { fragmentManager?.popBackStack() }
        }
        val dp = context.resources.displayMetrics.density
        return FrameLayout(context).apply {
            setBackgroundColor(Color.BLACK)
            addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            addView(back, FrameLayout.LayoutParams((24 * dp).toInt(), (24 * dp).toInt(), Gravity.START or Gravity.TOP).apply {
                setMargins((16 * dp).toInt(), (16 * dp).toInt(), 0, 0)
            })
        }
    }

    override fun onPause() {
        videoView?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        videoView?.stopPlayback()
        videoView = null
        super.onDestroyView()
    }
}
