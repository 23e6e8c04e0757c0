/*
 * Plays a video given as the intent data in a VideoView with media controls, and restarts it from
 * the beginning each time it completes. The activity itself receives the player's prepared, error
 * and completion callbacks. On an error it shows a message dialog built from VideoUtils. As a
 * dialog click listener, the negative button closes the screen and the positive button replays
 * from the start. Both `startMe` overloads only build the intent, and the caller must start it.
 */
package com.belvoto.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.belvoto.R
import com.belvoto.evol.diggecard.StringUtils
import com.belvoto.evol.diggecard.VideoUtils
import com.belvoto.ui.dialog.MessageDialogFragment

class VideoActivity : AppCompatActivity(), MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, DialogInterface.OnClickListener {

    private lateinit var mVideoView: VideoView
    private lateinit var mVideoUtils: VideoUtils

    private var mProgDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        mVideoUtils = VideoUtils(StringUtils(this))
        mVideoUtils = VideoUtils(StringUtils(this))

        // prepare the media player
        setContentView(R.layout.activity_video)
        mVideoView = findViewById(R.id.activity_video_vv)!!
        val controller = MediaController(this)
        controller.setAnchorView(mVideoView)

        // Set by either `startMe` overload; if absent, `setVideoURI` receives null.
        val videoUri = intent.data
        mVideoView.setMediaController(controller)
        mVideoView.setVideoURI(videoUri)
        mVideoView.requestFocus()
        // VideoView prepares asynchronously, so `start` here records the intent to play, and the
        // listeners attached below still receive `onPrepared`.
        mVideoView.start()

        mProgDialog?.apply {
            setCancelable(true)
        }

        with(mVideoView) {
            setOnPreparedListener(this@VideoActivity)
            setOnErrorListener(this@VideoActivity)
            setOnCompletionListener(this@VideoActivity)
        }
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onPrepared(mp: MediaPlayer) {
        mProgDialog?.dismiss()
        mVideoView.start()
    }

    /**
     * Returning true marks the error as handled, so the player neither shows its own error dialog
     * nor calls `onCompletion`.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        dismissProgressDialog()
        val msg = mVideoUtils.getError(what, extra)
        MessageDialogFragment.newInstance("media error", msg, 0)
                .show(supportFragmentManager, MessageDialogFragment.FRAGMENT_TAG)
        return true
    }

    /**
     * Seeking to 0 and starting again makes playback loop without end until the user leaves.
     */
    override fun onCompletion(mp: MediaPlayer) {
        mVideoView.seekTo(0)
        mVideoView.start()
    }

    /**
     * Any button other than negative or positive is ignored.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> finish()
            DialogInterface.BUTTON_POSITIVE -> {
                mVideoView.seekTo(0)
                mVideoView.start()
            }
            else -> {
            }
        }
    }

    /**
     * Dismisses the dialog only while it is showing, and is called before destruction and on
     * errors.
     */
    fun dismissProgressDialog() {
        if (mProgDialog != null && mProgDialog?.isShowing == true) {
            mProgDialog?.dismiss()
        }
    }

    companion object {

        /**
         * The string is parsed without validation, and a malformed URL only fails once playback
         * reports an error.
         */
        fun startMe(activity: Context, videoURL: String): Intent {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.data = Uri.parse(videoURL)
            return intent
        }
        fun startMe(activity: Activity, uri: Uri): Intent {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.data = uri
            return intent
        }
    }
}
