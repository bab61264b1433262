/*
 * Stand-in for ijkplayer's IMediaPlayer, written for this project: the player calls the app
 * makes on a listener's player argument, and the listener types (called on the main thread by
 * IjkMediaPlayer).
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {

    void start();

    void pause();

    int getVideoWidth();

    int getVideoHeight();

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }
}
