/*
 * Publishes AudioService's playback state and current issue to a MediaSessionCompat and routes the
 * session's transport controls and media buttons back into the service. The constructor creates
 * and activates the session. AudioService calls updateMetadata and updatePlaybackState as playback
 * changes, and calls release when it is destroyed.
 */
package cn.com.teldadex.dz.presenter.service.audio;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import cn.com.teldadex.dz.model.IssueInfo;

public class MediaSessionManager {

    private static final String TAG = "MediaSessionManager";

    private MediaSessionCompat mediaSession;
    private AudioService service;
    /**
     * Every published playback state advertises this same action set, whatever the current state.
     */
    private static final long SUPPORTED_ACTIONS =
            PlaybackStateCompat.ACTION_STOP |
            PlaybackStateCompat.ACTION_PAUSE |
            PlaybackStateCompat.ACTION_PLAY |
            PlaybackStateCompat.ACTION_PLAY_PAUSE |
            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
            PlaybackStateCompat.ACTION_SEEK_TO;

    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPause() {
            // Pause acts only when playing or preparing; togglePlayPause then pauses, or stops the
            // preparation.
            if (service.isPlaying() || service.isPreparing()) {
                service.togglePlayPause();
            }
        }

        @Override
        public void onPlay() {
            // Play acts only from paused or stopped, either resuming or preparing the current
            // index again.
            if (!service.isPlaying() && !service.isPreparing()) {
                service.togglePlayPause();
            }
        }

        @Override
        public void onStop() {
            service.stopPlayback();
        }

        @Override
        public void onSkipToNext() {
            service.playNext();
        }

        @Override
        public void onSkipToPrevious() {
            service.playPrevious();
        }

        @Override
        public void onSeekTo(long pos) {
            // The position is narrowed to int milliseconds for the service's seek.
            service.seekTo((int) pos);
        }
    };

    public MediaSessionManager(AudioService service) {
        this.service = service;
        initSession();
    }

    private void initSession() {
        mediaSession = new MediaSessionCompat(service, TAG);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(sessionCallback);
        mediaSession.setActive(true);
    }

    public void release() {
        // The callback is cleared before deactivating and releasing, so no transport control
        // reaches the service afterwards.
        mediaSession.setCallback(null);
        mediaSession.setActive(false);
        mediaSession.release();
    }

    public void updateMetadata(IssueInfo issue) {
        if(issue == null)  {
            mediaSession.setMetadata(null);
        } else {

            // Fills the duration from getShow and the track count from the current playlist size.
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, issue.getIssueName())
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, issue.getShow());

            builder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, service.playlist.size());

            mediaSession.setMetadata(builder.build());
        }
    }

    public void updatePlaybackState() {
        // Preparing is reported as playing. The position comes from getPosition, so it reads 0
        // until playback has started, and the speed is fixed at 1.
        int state = service.isPlaying() || service.isPreparing()
                ? PlaybackStateCompat.STATE_PLAYING
                : PlaybackStateCompat.STATE_PAUSED;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(SUPPORTED_ACTIONS)
                .setState(state, service.getPosition(), 1)
                .build());
    }
}
