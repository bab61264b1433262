/*
 * Stand-in for ijkplayer's IjkMediaPlayer (video player), written for this project. Nothing is
 * decoded or drawn: the player keeps the state and the clock of a playback.
 * - prepareAsync() prepares a moment later (on the main thread): onPrepared with the video size
 *   and duration from the settings, or, for a local file that does not exist or a source listed
 *   in failingSources, onError(1, -1004) followed by onCompletion when onError returns false.
 * - Playing moves the position with android.os.SystemClock.uptimeMillis (so Robolectric's clock
 *   drives it), times the speed; pause() holds it; seekTo moves it and reports onSeekComplete;
 *   at the end of the duration the player stops and reports onCompletion.
 * - Calls made in a state where they do not apply (start before prepared, seek while idle, ...)
 *   are ignored. All listeners are called on the main thread.
 * Settings (static fields): durationMs (default 10000), videoWidth x videoHeight (default
 * 1280 x 720), prepareDelayMs (default 0), failingSources (data sources whose prepare fails).
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_PLAYER = 4;

    /** Setting: duration of every video, in milliseconds. */
    public static volatile long durationMs = 10000;
    /** Setting: size of every video. */
    public static volatile int videoWidth = 1280;
    public static volatile int videoHeight = 720;
    /** Setting: time prepareAsync takes, in milliseconds. */
    public static volatile long prepareDelayMs = 0;
    /** Setting: data sources whose preparation fails. */
    public static final Set<String> failingSources = Collections.synchronizedSet(new HashSet<String>());

    private static final String TAG = "IjkMediaPlayer";

    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int COMPLETED = 6;
    private static final int STOPPED = 7;
    private static final int ERROR = 8;
    private static final int END = 9;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object prepareToken = new Object();
    private final Object completionToken = new Object();
    private final Object seekToken = new Object();
    private final Map<String, Long> options = new HashMap<>();

    private int state = IDLE;
    private String dataSource;
    private long duration;
    private int width;
    private int height;
    private float speed = 1f;
    /** Position when playback last started, paused or moved. */
    private long basePosition;
    /** uptimeMillis when playback last (re)started from basePosition. */
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    public IjkMediaPlayer() {
    }

    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
        if (state == IDLE) {
            state = INITIALIZED;
        }
    }

    public void prepareAsync() {
        if (state != INITIALIZED && state != STOPPED) {
            Log.i(TAG, "prepareAsync ignored in state " + state);
            return;
        }
        state = PREPARING;
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (state != PREPARING) {
                    return;
                }
                if (!playable(dataSource)) {
                    Log.i(TAG, "cannot open " + dataSource);
                    state = ERROR;
                    boolean handled = onErrorListener != null
                            && onErrorListener.onError(IjkMediaPlayer.this, 1, -1004);
                    if (!handled && onCompletionListener != null) {
                        onCompletionListener.onCompletion(IjkMediaPlayer.this);
                    }
                    return;
                }
                state = PREPARED;
                duration = durationMs;
                width = videoWidth;
                height = videoHeight;
                basePosition = 0;
                Log.i(TAG, "prepared " + dataSource + " (" + duration + " ms, " + width + "x" + height + ")");
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        }, prepareToken, SystemClock.uptimeMillis() + prepareDelayMs);
    }

    @Override
    public void start() {
        if (state == STARTED) {
            return;
        }
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            Log.i(TAG, "start ignored in state " + state);
            return;
        }
        if (state == COMPLETED && basePosition >= duration) {
            basePosition = 0;
        }
        state = STARTED;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (state == STARTED) {
            basePosition = getCurrentPosition();
            handler.removeCallbacksAndMessages(completionToken);
            state = PAUSED;
        } else if (state == PREPARED) {
            state = PAUSED;
        }
    }

    public void stop() {
        if (state == IDLE || state == INITIALIZED || state == END) {
            return;
        }
        cancelAll();
        basePosition = 0;
        state = STOPPED;
    }

    public void reset() {
        if (state == END) {
            return;
        }
        cancelAll();
        state = IDLE;
        dataSource = null;
        duration = 0;
        width = 0;
        height = 0;
        basePosition = 0;
    }

    public void release() {
        cancelAll();
        state = END;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onSeekCompleteListener = null;
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    public boolean isPlayable() {
        return state == PREPARED || state == STARTED || state == PAUSED || state == COMPLETED;
    }

    public long getCurrentPosition() {
        if (state == STARTED) {
            long played = (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
            return Math.min(duration, basePosition + played);
        }
        return basePosition;
    }

    /** The msec position is the target; the two further values are accepted and not used. */
    public void seekTo(long msec, long a, int b) {
        if (!isPlayable()) {
            Log.i(TAG, "seekTo ignored in state " + state);
            return;
        }
        basePosition = Math.max(0, Math.min(duration, msec));
        if (state == STARTED) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        }, seekToken, SystemClock.uptimeMillis());
    }

    public void setSpeed(float speed) {
        if (state == STARTED) {
            basePosition = getCurrentPosition();
            startedAt = SystemClock.uptimeMillis();
            this.speed = speed;
            scheduleCompletion();
        } else {
            this.speed = speed;
        }
    }

    /** The playback speed (1 = normal); defaultSpeed is not used. */
    public float getSpeed(float defaultSpeed) {
        return speed;
    }

    @Override
    public int getVideoWidth() {
        return width;
    }

    @Override
    public int getVideoHeight() {
        return height;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    private void scheduleCompletion() {
        handler.removeCallbacksAndMessages(completionToken);
        if (speed <= 0) {
            return;
        }
        long left = (long) Math.ceil((duration - basePosition) / speed);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                if (state != STARTED) {
                    return;
                }
                basePosition = duration;
                state = COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(IjkMediaPlayer.this);
                }
            }
        }, completionToken, startedAt + Math.max(0, left));
    }

    private void cancelAll() {
        handler.removeCallbacksAndMessages(prepareToken);
        handler.removeCallbacksAndMessages(completionToken);
        handler.removeCallbacksAndMessages(seekToken);
    }

    /** A local file must exist; a network source opens unless listed in failingSources. */
    private static boolean playable(String source) {
        if (failingSources.contains(source)) {
            return false;
        }
        if (source.startsWith("file://")) {
            return new File(source.substring("file://".length())).exists();
        }
        if (!source.contains("://")) {
            return new File(source).exists();
        }
        return true;
    }
}
