/*
 * Lowers the music stream volume for an ad and puts it back afterwards. setDesiredVolume scales
 * the current volume and records both the old and the new level. restoreVolume uses those values
 * and undoes the change only if the stream still sits at the ad level. Call restoreVolume before
 * any second setDesiredVolume; otherwise the already lowered level is saved as the previous
 * volume.
 */
package com.meldelix.sdk.mobileads.util;

import android.content.Context;
import android.media.AudioManager;

public class AdVolumeSettings {

    private final AudioManager mAudioManager;
    /**
     * Set only when setDesiredVolume actually lowered the stream; restoreVolume clears it.
     */
    private boolean mVolumeChanged = false;

    private int mAdVolume;
    private int mPreviousVolume;

    public AdVolumeSettings(final Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private boolean shouldMute() {
        return (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
                (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE);
    }

    public void restoreVolume() {
        if (mVolumeChanged) {
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == mAdVolume) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreviousVolume, 0);
            }
        }
        mVolumeChanged = false;
    }

    public void setDesiredVolume(float desiredVolume) {
        // Silent or vibrate ringer modes force the volume to zero, and the fraction is clamped to
        // 0..1.
        if (shouldMute() || desiredVolume < 0.0f) {
            desiredVolume = 0.f;
        } else if (desiredVolume > 1.0f) {
            desiredVolume = 1.0f;
        }
        mPreviousVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // For example, a current level of 10 with 0.35 gives round(3.5) = 4; a fraction of 1 keeps
        // 10 and changes nothing.
        mAdVolume = Math.round(desiredVolume * mPreviousVolume);
        if (mAdVolume < mPreviousVolume) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAdVolume, 0);
            mVolumeChanged = true;
        }
    }
}
