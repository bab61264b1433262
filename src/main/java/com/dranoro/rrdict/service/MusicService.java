package com.dranoro.rrdict.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Background player of the listen screen (WordNoteFMActivity). The screen binds to it and plays
 * through the service's MediaPlayer, which lives as long as the service does.
 */
public class MusicService extends Service {
    private MediaPlayer player;
    private final MBinder binder = new MBinder();

    public class MBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }

        public MediaPlayer getPlayer() {
            return player;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
