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
        @Override public void h() {
            service.togglePlayPause();
        }

        @Override public void i() {
            service.togglePlayPause();
        }

        @Override public void z() {
            service.playNext();
        }

        @Override public void A() {
            service.playPrevious();
        }

        @Override public void C() {
            service.stopPlayback();
        }

        @Override public void t(long pos) {
            service.seekTo((int) pos);
        }

    };

    public MediaSessionManager(VoiceService service) {
        this.service = service;
        setupSession();
    }

    /**
     * Transport actions advertised to media controllers with every playback state.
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
        session.t(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                                  MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.p(sessionCallback);
        session.o(true);
    }

    public void release() {
        session.p(null);
        session.o(false);
        session.l();
    }

    public void updateMetadata(BookanVoiceModel model) {
        // A null model clears the metadata shown to controllers.
        if (model == null) {
            session.v(null);
            return;
        }

        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                .e(MediaMetadataCompat.METADATA_KEY_TITLE, model.getName())
                .c(MediaMetadataCompat.METADATA_KEY_DURATION, model.getDuration());

        builder.c(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, service.playlist.size());
        session.v(builder.a());
    }

    public void updatePlaybackState() {
        // Preparing is reported as playing so controllers do not show paused while the stream
        // loads.
        int state = service.isPlaying() || service.isPrepared() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        session.w(new PlaybackStateCompat.Builder()
                                  .d(ACTIONS)
                                  .j(state, service.getPosition(), 1.0f)
                                  .c());

    }
}
