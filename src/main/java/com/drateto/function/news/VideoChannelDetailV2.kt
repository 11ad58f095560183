/*
 * Plays a list of videos, passed in as arguments, in an embedded YouTube player one at a time,
 * with previous and next buttons in a custom action bar. onCreate puts the list and index into
 * VideoChannelViewModel. The buttons post a new position, the position observer posts the matching
 * video, and the currentVideo observer updates the buttons, title and player and reports the video
 * id. The player exists only after the asynchronous initialization in onViewCreated, so
 * youTubePlayer stays null until then and every call on it is null-safe. Leaving full screen locks
 * portrait, and an orientation listener releases that lock once the device is upright.
 */
package com.drateto.function.news

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.fragment.app.viewModels
import app.news.binding.ActionBarVideoChannelDetailBinding
import app.news.binding.YoutubeFragmentBinding
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.drateto.function.BaseFragment
import com.drateto.function.R
import com.drateto.function.kernal.MainActivity
import com.drateto.variable.`object`.AppSettings
import com.drateto.variable.`object`.IVariableFunction
import com.drateto.variable.`object`.news.GetVideoData
import com.drateto.variable.utility.DisplayUtil
import com.drateto.variable.utility.ToastUtil
import config.PropertyLoader
import storage.PreferenceStore
import ui.ActionBarHelper
import java.net.URLDecoder

class VideoChannelDetailV2 : BaseFragment() {
    private lateinit var fragmentBinding: YoutubeFragmentBinding
    private lateinit var actionBarBinding: ActionBarVideoChannelDetailBinding
    private lateinit var youTubeFragment: YouTubePlayerSupportFragment
    private var youTubePlayer: YouTubePlayer? = null
    /**
     * Set by the player's full-screen listener; onKeyDown reads it to decide whether Back is
     * consumed.
     */
    private var fullScreen = false
    /**
     * Kept so that a listener from an earlier view creation can be disabled before a new one is
     * made, and so that onDestroy can disable it.
     */
    private var orientationListener: OrientationEventListener? = null
    private val viewModel by viewModels<VideoChannelViewModel>()
    private var logTag = "VideoChannelDetailV2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val videoList: ArrayList<GetVideoData>?
        val position: Int

        // Arguments are used only on first creation; after recreation the values written by
        // onSaveInstanceState take over, so the chosen position survives.
        if (savedInstanceState == null) {
            videoList = fragmentArgs.getParcelableArrayList<GetVideoData>("VideoData")
            position = fragmentArgs.getInt("VideoPosition")
        } else {
            videoList = savedInstanceState.getParcelableArrayList<GetVideoData>("VideoData")
            position = savedInstanceState.getInt("VideoPosition")
        }

        // postValue delivers later on the main thread, so currentVideo.value may still be unset
        // when onCreateView reads the title; the currentVideo observer sets the title again.
        viewModel.videoList.postValue(videoList)
        viewModel.position.postValue(position)
        // A null list gives a null current video; a position outside the list throws here.
        viewModel.currentVideo.postValue(videoList?.get(position))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        isViewReady = true
        super.onCreateView(inflater, container, savedInstanceState)
        // Lets the screen rotate freely while this fragment is shown; onDestroy restores the
        // portrait lock.
        hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED

        fragmentBinding = YoutubeFragmentBinding.inflate(inflater, container, false)

        actionBarBinding = ActionBarVideoChannelDetailBinding.inflate(inflater, container, false)
        val backButton = actionBarBinding.backButton
        backButton.text = PropertyLoader.load(hostActivity).getProperty("BACK", "返回")
        backButton.setOnClickListener {
            // When embedded, the parent gets request code 100 with RESULT_CANCELED before the back
            // stack is popped.
            if (isEmbedded) {
                parentFragment?.onActivityResult(100, Activity.RESULT_CANCELED, null)
            }
            parentFragmentManager?.popBackStack()
        }

        val title = actionBarBinding.title
        if (isEmbedded) {
            title.visibility = View.INVISIBLE
        }
        // The size is applied as raw pixels, so DisplayUtil's result is used as it is.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getPixelSize(hostActivity, 14))
        // Falls back to an empty title while no current video is known.
        title.text = URLDecoder.decode(viewModel.currentVideo.value?.title ?: "")

        actionBarBinding.previousIcon.setOnClickListener {
            // Example: with 5 videos, position 0 wraps to 4 and position 3 moves to 2; a missing
            // position counts as 0, and a missing list does nothing.
            var position = viewModel.position.value ?: 0
            val videoList = viewModel.videoList.value
            if(videoList != null) {
                if (position == 0) {
                    viewModel.position.postValue(videoList.size - 1)
                } else {
                    position--
                    viewModel.position.postValue(position)
                }
            }
        }
        actionBarBinding.nextIcon.setOnClickListener {
            // Example: with 5 videos, position 4 wraps to 0 and position 1 moves to 2.
            var position = viewModel.position.value ?: 0
            val videoList = viewModel.videoList.value
            if(videoList != null) {
                if (position == videoList.size - 1) {
                    viewModel.position.postValue(0)
                } else {
                    position++
                    viewModel.position.postValue(position)
                }
            }

        }

        // Set actionbar
        supportActionBar.customView = actionBarBinding.root
        supportActionBar.displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
        ActionBarHelper.setupCustomView(actionBarBinding.root)

        // Setup for MainActivity
        (hostActivity as IVariableFunction).registerKeyBackCallback(actionBarBinding.backButton)
        mainActivity.showMainHost(false)

        // Disables any listener left from an earlier onCreateView so that two listeners never run
        // at once.
        orientationListener?.disable()
        // Release the portrait lock again once the device is held upright.
        val listener = object : OrientationEventListener(hostActivity, SensorManager.SENSOR_DELAY_NORMAL) {
            override fun onOrientationChanged(orientation: Int) {
                // Accepts readings within 10 degrees of upright, 0 to 10 and 350 to 359; the
                // unknown reading of -1 falls outside both ranges.
                if (((orientation >= 0) && (orientation < 11)) || (orientation >= 350)) {
                    // Portrait is requested when leaving full screen.
                    if (hostActivity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    }
                }
            }
        }
        orientationListener = listener
        // Without a usable sensor the listener stays off, so a portrait lock set on leaving full
        // screen stays in place.
        if (listener.canDetectOrientation()) {
            listener.enable()
        } else {
            listener.disable()
        }
        return fragmentBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The player fragment comes from the inflated layout, so it is looked up through the child
        // fragment manager; the cast throws if that id holds another fragment type.
        val fragmentRes = childFragmentManager.findFragmentById(R.id.youtube_player_fragment)
        youTubeFragment = fragmentRes as YouTubePlayerSupportFragment
        youTubeFragment.initialize(fragmentRes.getString(R.string.yt_key), object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
                // A restored player is stored and configured too; only a fresh player starts
                // the first video.
                run {
                    youTubePlayer = player
                    if (fragmentRes.activity is MainActivity) {
                        (fragmentRes.activity as MainActivity).setYoutubePlayer(youTubePlayer)
                    }
                    youTubePlayer?.apply {
                        c(false)
                        h(1)
                        setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT)
                        // Keeps fullScreen in sync and passes the same flag to MainActivity;
                        // leaving full screen locks portrait, which the orientation listener
                        // releases once the device is upright.
                        setOnFullscreenListener {
                            fullScreen = it
                            if (fragmentRes.activity is MainActivity) {
                                (fragmentRes.activity as MainActivity).setYoutubePlaying(it)
                            }
                            if (!it)
                                fragmentRes.activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        }

                        if (!wasRestored) viewModel.currentVideo.value?.let {
                            b(it.videoId)
                            playVideo(it.id)
                        }


                    }
                }
            }


            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
                // The toast shows the failure's enum name, or "null" when no result is given.
                ToastUtil.show(fragmentRes.activity, "Youtube播放異常(${result?.name})")
                Log.e(logTag, "Youtube Player View initialization failed")
            }
        })

        // Turns a position change into the matching video; the list is indexed directly, so a
        // position outside it throws.
        viewModel.position.observe(viewLifecycleOwner) {
            viewModel.videoList.value?.let { videoList ->
                viewModel.currentVideo.postValue(videoList[it!!])
            }
        }

        // Fires for each new current video, and once the view lifecycle starts, for a video
        // already set.
        viewModel.currentVideo.observe(viewLifecycleOwner) { video ->
            updateNavButtons()
            showVideo(video!!)

        }

    }

    /**
     * Back in full screen is consumed here instead of popping the fragment; other keys, and Back
     * outside full screen, go to the base class.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var keyEventConsumed = false
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> if (fullScreen) {
                youTubePlayer?.c(false)
                keyEventConsumed = true
            }
        }

        if (!keyEventConsumed) {
            keyEventConsumed = super.onKeyDown(keyCode, event)
        }

        return keyEventConsumed
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only values that are set are saved; when the position is missing, onCreate reads it as
        // 0.
        viewModel.videoList?.value?.let { outState.putParcelableArrayList("VideoData", it) }
        viewModel.position?.value?.let { outState.putInt("VideoPosition", it) }
    }

    override fun onDestroy() {
        youTubePlayer?.run { a() }
        // Restores the portrait lock released in onCreateView.
        hostActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        orientationListener?.run { disable() }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        youTubePlayer?.run {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                c(true)
            } else {
                c(false)
            }

        }
    }

    /**
     * Requests the video's data through the view model, then reports the id under request code
     * 10001 with RESULT_CANCELED: to the parent fragment when embedded, otherwise to the target
     * fragment only if its request code is 10001.
     */
    private fun playVideo(id: String) {
        viewModel.loadVideo(hostActivity, id)

        if (isEmbedded) {
            val output = Intent()
            output.putExtra("UrlID", id)
            parentFragment?.onActivityResult(10001, Activity.RESULT_CANCELED, output)

        } else {
            targetFragment?.let {
                if (targetRequestCode == 10001) {
                    val output = Intent()
                    output.putExtra("UrlID", id)
                    it.onActivityResult(10001, Activity.RESULT_CANCELED, output)

                }
            }
        }
    }

    private fun showVideo(video: GetVideoData) {
        // Marks the video id as seen under the "NewChannel" preference category before showing the
        // video.
        val cat = "NewChannel"
        val prefs = PreferenceStore(hostActivity)
        prefs.setCategory(cat)
        prefs.putBoolean(video.videoId, true)

        actionBarBinding.title.text = URLDecoder.decode(video.title)

        // A toast with the title appears only while AppSettings.refreshCount is 0.
        if (AppSettings.refreshCount == 0) {
            ToastUtil.show(hostActivity, URLDecoder.decode(video.title))
        }

        // While the player is still null, the id is reported through playVideo anyway.
        youTubePlayer?.b(video.videoId)
        playVideo(video.id)
    }

    /**
     * Example: with 5 videos, position 0 disables previous and position 4 disables next; with one
     * video both are disabled.
     */
    private fun updateNavButtons() {
        val videoListSize = viewModel.videoList.value?.size ?: 0

        actionBarBinding.nextIcon.isEnabled = true
        actionBarBinding.previousIcon.isEnabled = true

        if (viewModel.position.value == 0) {
            actionBarBinding.previousIcon.isEnabled = false
        }
        if (viewModel.position.value == (videoListSize - 1)) {
            actionBarBinding.nextIcon.isEnabled = false
        }
    }

}
