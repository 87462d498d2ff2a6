/*
 * Exposes the voice service to system media controls through a media session. The constructor
 * creates and activates the session, and transport commands such as play, pause, skip, stop and
 * seek are forwarded to the service. The service pushes title, duration, playlist size and play
 * state back through updateMetadata and updatePlaybackState. release detaches the callback and
 * frees the session, so it belongs at the end of the service's life.
 */
package cn.com.teldadex.dz.presenter.service.voice;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import cn.com.teldadex.dz.model.BookanVoiceModel;

/**
 * 媒体会话管理者
 */

public class MediaSessionManager {

    private static final String TAG = "MediaSessionManager";

    private VoiceService service;

    private MediaSessionCompat session;

    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override public void onPause() {
            // Preparing counts as active here, so a pause request while loading goes through
            // togglePlayPause, which stops rather than pauses.
            if (service.isPlaying() || service.isPrepared()) {
                service.togglePlayPause();
            }
        }

        @Override public void onPlay() {
            // Toggles only from the stopped or paused states, where togglePlayPause reloads or
            // resumes the current item.
            if (!service.isPlaying() && !service.isPrepared()) {
                service.togglePlayPause();
            }
        }

        @Override public void onSkipToNext() {
            service.playNext();
        }

        @Override public void onSkipToPrevious() {
            service.playPrevious();
        }

        @Override public void onStop() {
            service.stopPlayback();
        }

        @Override public void onSeekTo(long pos) {
            // The position is narrowed to int milliseconds for the service's seekTo.
            service.seekTo((int) pos);
        }

    };

    public MediaSessionManager(VoiceService service) {
        this.service = service;
        setupSession();
    }

    /**
     * Sent with every playback state update so controllers know which commands the callback
     * handles.
     */
    private static final long ACTIONS =
            PlaybackStateCompat.ACTION_PLAY_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_STOP
                    | PlaybackStateCompat.ACTION_SEEK_TO
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    private void setupSession() {
        session = new MediaSessionCompat(this.service, TAG);
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                                  MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(sessionCallback);
        session.setActive(true);
    }

    public void release() {
        session.setCallback(null);
        session.setActive(false);
        session.release();
    }

    public void updateMetadata(BookanVoiceModel model) {
        if (model == null) {
            session.setMetadata(null);
            return;
        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, model.getName())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, model.getDuration());

        builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, service.playlist.size());
        session.setMetadata(builder.build());
    }

    public void updatePlaybackState() {
        // Preparing is reported as playing, so controllers show the item as active while it loads;
        // the position is 0 then, because getPosition reads the player only when it is playing or
        // paused.
        int state = service.isPlaying() || service.isPrepared() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                                  .setActions(ACTIONS)
                                  .setState(state, service.getPosition(), 1.0f)
                                  .build());

    }
}
