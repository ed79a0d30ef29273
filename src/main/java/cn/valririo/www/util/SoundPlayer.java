/*
 * Keeps one lazily built SoundPool and a cache from raw resource id to sample id. The first play
 * of a sound only starts loading it and marks it pending; the load-complete listener then plays
 * it. All state is static and guarded by the class lock.
 */
package cn.valririo.www.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.SparseIntArray;

/** Short prompt sounds from res/raw, loaded once and played through one SoundPool. */
public class SoundPlayer {

    private static SoundPool pool;
    private static final SparseIntArray loaded = new SparseIntArray();
    private static final SparseIntArray pending = new SparseIntArray();

    public static synchronized void init() {
        if (pool != null) {
            return;
        }
        // At most two sounds play at once, as notification audio.
        pool = new SoundPool.Builder()
                .setMaxStreams(2)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
                .build();
        pool.setOnLoadCompleteListener((p, sampleId, status) -> {
            synchronized (SoundPlayer.class) {
                // Status 0 is a successful load, and clearing the pending mark keeps the automatic
                // play to one.
                if (status == 0 && pending.get(sampleId, 0) == 1) {
                    pending.delete(sampleId);
                    p.play(sampleId, 1f, 1f, 1, 0, 1f);
                }
            }
        });
    }

    /** Plays the raw sound resId (loading it on first use). */
    public static synchronized void play(Context context, int resId) {
        init();
        int id = loaded.get(resId, 0);
        // 0 stands for a resource with no sample loaded yet.
        if (id == 0) {
            id = pool.load(context.getApplicationContext(), resId, 1);
            loaded.put(resId, id);
            pending.put(id, 1);
            return;
        }
        pool.play(id, 1f, 1f, 1, 0, 1f);
    }
}
