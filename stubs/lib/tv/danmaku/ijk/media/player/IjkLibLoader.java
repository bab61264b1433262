/*
 * Stand-in for ijkplayer's IjkLibLoader, written for this project: a custom loader of the native
 * libraries (the stand-in player needs none; the app passes null).
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
