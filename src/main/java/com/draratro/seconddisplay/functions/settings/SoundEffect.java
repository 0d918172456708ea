/*
 * Plays short sound effects from a static SoundPool shared across the app. InitSound creates the
 * pool and loads nine raw sounds into an array indexed by the ID constants, so it must run before
 * PlaySound or releaseSound. PlaySound plays a sound only while the on flag set through
 * setSoundEffect is true. releaseSound frees the pool.
 */
package com.draratro.seconddisplay.functions.settings;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.draratro.seconddisplay.view.R;

public class SoundEffect {
    public final static int SID_FLICK = 0;
    public final static int SID_TAP = 1;
    public final static int SID_SELECT = 2;
    public final static int SID_TAB_TAP = 3;
    public final static int SID_DRAWER = 4;
    public final static int SHAKE_ON = 5;
    public final static int SHAKE_OFF = 6;
    public final static int SID_CATCH = 7;
    public final static int SID_THROW = 8;

    /**
     * Sets both the array size and the pool's stream limit; every ID constant must stay below this
     * value or the array lookup fails.
     */
    public final static int SOUND_NUM = 9;

    private static final float VOLUME_GAIN = 1;

    private static int[] sSound;

    private static SoundPool mSoundPool;
    /**
     * Sound is on by default until setSoundEffect turns it off.
     */
    private static boolean sIsSoundOn = true;

    public static void InitSound(Context context) {
        // Up to nine streams can play at once on the ring stream; the last argument is the
        // sample-rate quality setting.
        mSoundPool = new SoundPool(SOUND_NUM, AudioManager.STREAM_RING, 0);
        sSound = new int[SOUND_NUM];
        sSound[SoundEffect.SID_FLICK] = mSoundPool.load(context, R.raw.sr_flick, 1);
        sSound[SoundEffect.SID_TAP] = mSoundPool.load(context, R.raw.sr_select, 1);
        sSound[SoundEffect.SID_SELECT] = mSoundPool.load(context, R.raw.sr_tap, 1);
        sSound[SoundEffect.SID_TAB_TAP] = mSoundPool.load(context, R.raw.tb_tap, 1);
        sSound[SoundEffect.SID_DRAWER] = mSoundPool.load(context, R.raw.drawer, 1);
        sSound[SoundEffect.SHAKE_ON] = mSoundPool.load(context, R.raw.shake, 1);
        sSound[SoundEffect.SHAKE_OFF] = mSoundPool.load(context, R.raw.failed, 1);
        sSound[SoundEffect.SID_CATCH] = mSoundPool.load(context, R.raw.mobile_catch, 1);
        sSound[SoundEffect.SID_THROW] = mSoundPool.load(context, R.raw.mobile_throw, 1);
    }

    public static void PlaySound(int sid) {
        if (sIsSoundOn) {
            // Plays at full volume on both channels with priority 1, no loop and normal rate; sid
            // must be one of the ID constants.
            mSoundPool.play(sSound[sid], VOLUME_GAIN, VOLUME_GAIN, 1, 0, 1.0f);
        }
    }

    public static void setSoundEffect(boolean isSoundOn) {
        sIsSoundOn = isSoundOn;
    }

    public static void releaseSound() {
        mSoundPool.release();
    }
}
