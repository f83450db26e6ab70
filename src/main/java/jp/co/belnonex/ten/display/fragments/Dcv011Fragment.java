/*
 * Shows a live RTSP video stream in a VideoView, with a close button and a toggleable grid
 * overlay. On first initialization it asks the connected device, through ChangeRtspMode, to start
 * streaming. When the START result arrives, the callback posts to the main thread and sets the
 * stream URI from settings; onPrepared then starts playback. A layout listener added in onResume
 * resizes the video view once. onPause sets the app state to RESTART_SIMPLE and finishes the
 * activity, and onDestroy clears the views and requests END while still connected.
 */
package jp.co.belnonex.ten.display.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.ChangeRtspMode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.utils.Const;

/**
 * Live camera fragment
 *
 */
public final class Dcv011Fragment extends AbstractFragment
        implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Read from settings once, when the class loads; it is parsed into a URI only after the device
     * answers the START request.
     */
    private static final String HOST_ADDR
            = SettingProperties.getInstance().getString("live_camera_rtsp_url");

    private RelativeLayout videoLayout = null;
    private VideoView videoView = null;
    private ImageButton btnClose = null;
    private ImageButton btnGridView = null;
    private ImageView gridLineView = null;

    /**
     * Guards initialize so the START request, listener wiring and grid toggle run only once per
     * fragment instance, even if initialize is called again.
     */
    private boolean initialized = false;

    @Override
    protected void initialize() {

        if (!this.initialized) {

            // START is requested only while connected; if not connected, no URI is ever set and
            // the video view stays empty.
            if (ConnectDR.isConnected()) {
                requestChangeRtspMode(ChangeRtspMode.RtspMode.START);
            }

            // VideoViewの設定
            this.videoView = (VideoView) getView().findViewById(R.id.video_view);

            // The listeners are registered before any URI can arrive, so onPrepared is in place to
            // start the player as soon as the stream is prepared.
            this.videoView.setOnPreparedListener(this);
            this.videoView.setOnCompletionListener(this);

            this.videoView.requestFocus();

            this.videoLayout = (RelativeLayout) getView().findViewById(R.id.video_layout);
            this.btnClose = (ImageButton) getView().findViewById(R.id.btn_close);
            this.btnGridView = (ImageButton) getView().findViewById(R.id.btn_grid_view);
            this.gridLineView = (ImageView) getView().findViewById(R.id.grid_line);

            this.btnClose.setOnClickListener(this);
            this.btnGridView.setOnClickListener(this);

            // A single toggle at start-up: if the overlay's alpha is exactly 0 it becomes visible
            // with the "grid off" icon; otherwise it is hidden. The starting state therefore
            // depends on the overlay alpha set in the layout.
            onClick(this.btnGridView);

            this.initialized = true;
        }
    }

    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv011;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Playback starts only here, once the stream set by the START callback is prepared.
        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public boolean onKeyEventBack(KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added on every resume and removes itself after its first layout pass, so
        // the resize runs once per resume.
        this.videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
    }

    @Override
    public void onPause() {
        ((Globals) getActivity().getApplication()).setStat(Globals.AppStat.RESTART_SIMPLE);
        // The activity is finished whenever this screen pauses, so it is never resumed; the app
        // state is set first so it is in place before the finish call.
        getActivity().finish();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The views are cleared before END is requested; the START callback checks videoView for
        // null and relies on this to skip setting a URI after the screen has been left.
        this.videoLayout = null;
        this.videoView = null;
        this.btnClose = null;
        this.btnGridView = null;
        this.gridLineView = null;

        if (ConnectDR.isConnected()) {
            requestChangeRtspMode(ChangeRtspMode.RtspMode.END);
        }

        super.onDestroy();
    }

    @SuppressLint("WrongCall")
    @Override
    public void onClick(final View v) {

        if (v.getId() == R.id.btn_close) {
            getActivity().finish();
        } else if (v.getId() == R.id.btn_grid_view) {
            // Only an alpha of exactly 0 counts as hidden; any other value is treated as visible,
            // so the next click hides it.
            if (ViewCompat.getAlpha(this.gridLineView) == 0.0f) {
                this.btnGridView.setImageResource(R.drawable.ic_grid_off_white_24dp);
                ViewCompat.setAlpha(this.gridLineView, 1.0f);
            } else {
                this.btnGridView.setImageResource(R.drawable.ic_grid_on_white_24dp);
                ViewCompat.setAlpha(this.gridLineView, 0.0f);
            }
            // Forces a redraw so the alpha change is shown at once.
            this.gridLineView.invalidate();
        }
    }

    /**
     * Request to change rtsp mode to start or end.
     */
    private final void requestChangeRtspMode(final ChangeRtspMode.RtspMode mode) {

        // The callback may come on a worker thread, so the video URI is set on the main thread,
        // unless the screen was left (the video view is cleared in onDestroy) before the reply.
        // Only START sets a URI; END results and all errors are ignored.
        ChangeRtspMode.ChangeRtspModeCallbackHandler callback
                = new ChangeRtspMode.ChangeRtspModeCallbackHandler() {
            @Override
            public void onResult(final ResultInt result) {
                if (mode == ChangeRtspMode.RtspMode.START) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (Dcv011Fragment.this.videoView == null) {
                                return;
                            }
                            Uri uri = Uri.parse(HOST_ADDR);
                            Dcv011Fragment.this.videoView.setVideoURI(uri);
                        }
                    });
                }

            }

            @Override
            public void onError(final ErrorCode errorCode, final String detailErrorCode, final Throwable e) {
            }
        };

        ChangeRtspMode function = new ChangeRtspMode();
        function.setChangeRtspModeCallbackHandler(callback);

        // A synchronous communication failure is only logged as a warning; no retry is made.
        try {
            function.execute(mode);
        } catch (DRCommunicationException e) {
            Log.w(getClass().getSimpleName(), e);
        }
    }

    /**
     * Layout listener
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    // The target size is the default movie size fitted by BitmapUtils.getResize
                    // into the current size of the surrounding layout.
                    BitmapUtils.Size layout = new BitmapUtils.Size(Dcv011Fragment.this.videoLayout.getWidth(), Dcv011Fragment.this.videoLayout.getHeight());
                    BitmapUtils.Size resize = BitmapUtils.getResize(new BitmapUtils.Size(Const.DEFAULT_MOVIE_SIZE.getWidth(), Const.DEFAULT_MOVIE_SIZE.getHeight()), layout);

                    // Layout params are changed only when the size differs, which avoids an extra
                    // layout request when nothing changed.
                    if (Dcv011Fragment.this.videoView.getWidth() != resize.getWidth() || Dcv011Fragment.this.videoView.getHeight() != resize.getHeight()) {
                        Dcv011Fragment.this.videoView.getLayoutParams().width = resize.getWidth();
                        Dcv011Fragment.this.videoView.getLayoutParams().height = resize.getHeight();
                        Dcv011Fragment.this.videoView.requestLayout();
                    }

                    // The removal call depends on the platform version: older versions only offer
                    // removeGlobalOnLayoutListener, and the TargetApi annotation covers the newer
                    // call in the else branch.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        Dcv011Fragment.this.videoLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        Dcv011Fragment.this.videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            };
}
