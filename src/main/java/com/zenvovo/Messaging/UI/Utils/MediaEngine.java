/*
 * Plays short sounds through Android's MediaPlayer and triggers vibration, from process-wide
 * singletons. The base engine keeps one lazily created player whose listeners start it once
 * prepared and release it on completion. The two-argument playSound overloads start a new thread
 * that calls the synchronized three-argument ones, so loading waits for the instance lock. Simple
 * and StopPlay each keep their own singleton and build a fresh player per sound with
 * MediaPlayer.create; Simple skips a request while a sound plays, and StopPlay always replaces it.
 * A private pair of methods saves and restores the music volume and the activity's volume-control
 * stream.
 */
package com.zenvovo.Messaging.UI.Utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

public class MediaEngine {
    static final int AUDIO_STREAM_ToUse = AudioManager.STREAM_MUSIC;
    /**
     * Holds only the base-class instance; Simple and StopPlay declare their own field of this
     * name, so each class's getInstance returns a different object.
     */
    private static MediaEngine _mediaEngine = null;
    /**
     * Shared by all instances. _hijackStreamVolCtrl computes it once while it is negative, and
     * _restoreStreamVolCtrl later overwrites it.
     */
    private static int AudioSamplePromptVolLevelToUse = -1;
    // MediaPlayer for operation
    protected MediaPlayer _mediaPlayer;
    private int _bakHwVolLevel;
    private int _bakVolCtrlStream;

    private MediaEngine() {
        _mediaPlayer = _getPlayer();
    }

    public static MediaEngine getInstance() {
        if (_mediaEngine == null) {
            _mediaEngine = new MediaEngine();
        }
        return _mediaEngine;
    }


    private MediaPlayer _getPlayer() {
        if (_mediaPlayer == null) {
            _mediaPlayer = new MediaPlayer();

            _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (MediaEngine.this) {
                        // A completion from a player that has already been replaced is ignored, so
                        // only the current player is released and the field cleared for _getPlayer
                        // to rebuild.
                        if (_mediaPlayer != mp) return;
                        _mediaPlayer.reset();
                        _mediaPlayer.setAudioSessionId(0);
                        _mediaPlayer.release();
                        _mediaPlayer = null;
                    }
                }
            });

            _mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaplayer) {
                    // The three-argument overloads only prepare; players made by _getPlayer are
                    // started here.
                    _mediaPlayer.start();
                }
            });

            _mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false leaves the error unhandled, so MediaPlayer calls the
                    // completion listener, which releases this player.
                    return false;
                }
            });

            _mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            _mediaPlayer.setAudioSessionId(0);

        }
        return _mediaPlayer;
    }

    private void _hijackStreamVolCtrl(Activity context) {
        AudioManager audioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // PRLV: pre-recorded level value
        if (AudioSamplePromptVolLevelToUse < 0) {
            int iAdjNtf = audioMan.getStreamVolume(
                    AudioManager.STREAM_NOTIFICATION);
            int iMaxVolNtf = audioMan.getStreamMaxVolume(
                    AudioManager.STREAM_NOTIFICATION);
            int iMaxVolMsc = audioMan.getStreamMaxVolume(
                    AudioManager.STREAM_MUSIC);

            // set a range
            int iMinPRLV = (iMaxVolMsc + 1) >> 1;
            // The level runs from half the music maximum, rounded up, to the full maximum, scaled
            // by the notification volume: a music maximum of 15 and notification volume 4 of 7
            // give a minimum of 8 and a level of 8 + 4 * 7 / 7 = 12.
            AudioSamplePromptVolLevelToUse = iMinPRLV +
                    iAdjNtf * (iMaxVolMsc - iMinPRLV) / iMaxVolNtf;
        }

        _bakHwVolLevel = audioMan.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioMan.setStreamVolume(AudioManager.STREAM_MUSIC, AudioSamplePromptVolLevelToUse, 0);

        _bakVolCtrlStream = context.getVolumeControlStream();
        context.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private void _restoreStreamVolCtrl(Activity context) {
        AudioManager _audioMan = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // Keeping the current music volume as the next prompt level carries over any change made
        // while the prompt played.
        AudioSamplePromptVolLevelToUse = _audioMan.getStreamVolume(AudioManager.STREAM_MUSIC);
        _audioMan.setStreamVolume(AudioManager.STREAM_MUSIC, _bakHwVolLevel, 0);
        context.setVolumeControlStream(_bakVolCtrlStream);
    }

    /**
     * Plays a sound from a resource
     *
     * @param resId
     */
    public synchronized void playSound(final Context context, final int resId) {
        final MediaEngine myInstance = this;

        // Performs the playback in another thread
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                myInstance.playSound(context, (MediaPlayer) null, resId);
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public synchronized void playSound(final Context context, final Uri resId) {
        final MediaEngine _this = this;

        // Performs the playback in another thread
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                _this.playSound(context, (MediaPlayer) null, resId);
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Plays a sound from a resource that is given at play time
     * (Not as a class parameter).
     *
     * @param resId
     */
    public synchronized void playSound(Context context, MediaPlayer mediaPlayer, int resId) {
        if (mediaPlayer == null) {
            mediaPlayer = _getPlayer();
        }

        // The audio session id marks which resource is loaded. If the same resource is still
        // playing it is left alone; anything else is reset and reloaded, and load errors are only
        // printed.
        if (!mediaPlayer.isPlaying() || mediaPlayer.getAudioSessionId() != resId) {
            mediaPlayer.reset();
            mediaPlayer.setAudioSessionId(resId);

            try {
                mediaPlayer.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
                mediaPlayer.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays a sound from a resource that is given at play time
     * (Not as a class parameter).
     *
     * @param res
     */
    public synchronized void playSound(Context context, MediaPlayer mediaPlayer, Uri res) {
        if (mediaPlayer == null) {
            mediaPlayer = _getPlayer();
        }

        // Unlike the resource overload, this one always resets, so it restarts a sound that is
        // playing.
        mediaPlayer.reset();

        try {
            mediaPlayer.setDataSource(context, res);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void stop() {
        if (_mediaPlayer != null)
            _mediaPlayer.stop();
    }

    public synchronized void release() {
        if (_mediaPlayer != null) {
            _mediaPlayer.stop();
            _mediaPlayer.release();
            _mediaPlayer = null;
        }
    }

    public synchronized void startVibration(Context context, long milliSec) {
        // No delay, then vibrate for milliSec; the repeat index -1 plays the pattern once.
        long pattern[] = {0, milliSec};

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);
    }

    public static class StopPlay extends MediaEngine.Simple {

        private static MediaEngine.StopPlay _mediaEngine = null;

        public static MediaEngine getInstance() {
            if (_mediaEngine == null) {
                _mediaEngine = new MediaEngine.StopPlay();
            }

            return _mediaEngine;
        }

        private StopPlay() {
            super();
        }

        @Override
        protected boolean _readyToPlay() {
            // Always true, so each request stops whatever is playing and starts the new sound.
            return true;
        }
    }

    public static class Simple extends MediaEngine {
        private static Simple _mediaEngine = null;

        public static MediaEngine getInstance() {
            if (_mediaEngine == null) {
                _mediaEngine = new Simple();
            }

            return _mediaEngine;
        }

        private Simple() {
            super();
            // Drops the player the base constructor made, so this engine holds only players it
            // created for its own sounds.
            if (_mediaPlayer != null) _mediaPlayer.release();
            _mediaPlayer = null;
        }

        protected boolean _readyToPlay() {
            return _mediaPlayer == null || !_mediaPlayer.isPlaying();
        }

        @Override
        public synchronized void playSound(final Context context, final int resId) {
            if (this._readyToPlay()) {
                release();
                // Performs the playback in another thread
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // create prepares on this background thread before the lock is taken and
                        // returns null on failure; start then throws, and the field is left null.
                        MediaPlayer player = MediaPlayer.create(context, resId);

                        synchronized (Simple.this) {
                            // A player set by another request in the meantime is released, so only
                            // one stays referenced. This player lacks the _getPlayer listeners and
                            // stays in the field after finishing until the next release.
                            release();
                            _mediaPlayer = player;

                            try {
                                _mediaPlayer.start();
                            } catch (Exception e) {
                                _mediaPlayer = null;
                            }
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }

        }
    }
}
