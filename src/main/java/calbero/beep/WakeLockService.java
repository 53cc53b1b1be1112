/*
 * Base IntentService that keeps the CPU awake while a subclass's execute runs. start acquires a
 * shared partial wake lock before starting the service, and onHandleIntent releases it once
 * execute returns or throws. One lock is created lazily and shared by every subclass through the
 * static field.
 */
package calbero.beep;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakeLockService extends IntentService{

        protected static volatile PowerManager.WakeLock wakeLock = null;

    /**
     * Synchronized, so concurrent first calls create a single lock.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if( wakeLock == null ) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "calbero.beep.WakeLockService");
            // With reference counting, each acquire needs its own release, and the lock stays held
            // until the count returns to zero.
            wakeLock.setReferenceCounted(true);
        }
        return wakeLock;
    }

    public static void start(Context context, Intent intent) {
        getWakeLock(context).acquire();
        context.startService(intent);
    }

    public static void start(Context context, Class<?> classService) {
        start(context, new Intent(context, classService));
    }

    public WakeLockService(String name) {
        super(name);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start made without start() arrives with no lock held; acquiring one here keeps that
        // work awake too.
        if( ! getWakeLock(this).isHeld() )
            getWakeLock(this).acquire();
        return (super.onStartCommand(intent, flags, startId));
    }
    @Override
    final protected void onHandleIntent(Intent intent) {
        // The release runs even if execute throws, so a failure cannot leave the lock held; a start
        // that found the lock held acquired none, so there may be nothing left to release.
        try {
            execute(intent);
        } finally {
            if (getWakeLock(this).isHeld()) getWakeLock(this).release();
        }
    }
    /**
     * Subclass work. IntentService runs it on its worker thread, one intent at a time.
     */
    protected abstract void execute(Intent intent);


}
