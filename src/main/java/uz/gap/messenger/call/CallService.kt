/*
 * Runs a foreground service for the duration of a call. On creation it posts a low-importance
 * notification whose tap opens CallActivity, then stops itself when the call manager's end-event
 * stream emits. Binding returns a fresh CallBinder, which adds nothing to Binder.
 */
package uz.gap.messenger.call

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import io.reactivex.functions.Consumer
import uz.gap.messenger.GapApplication
import uz.gap.messenger.R
import uz.gap.messenger.ext.subscribeEvents
import uz.gap.messenger.ui.calls.CallActivity

class CallService : Service() {
    inner class CallBinder : Binder()

    override fun onBind(intent: Intent?): IBinder = CallBinder()

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel() {
        /**
         * The channel id "calls" must match the id given to NotificationCompat.Builder below, or
         * the notification has no channel on API 26+. IMPORTANCE_LOW keeps the ongoing-call notice
         * silent.
         */
        val channel = NotificationChannel("calls", "Gap Call Service", NotificationManager.IMPORTANCE_LOW)
        (GapApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }

    private fun getNotification(): Notification {
        // Notification channels exist only from API 26 (O), so channel creation is skipped on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel()
        }
        val activity = PendingIntent.getActivity(GapApplication.getApplicationInstance(), 0, Intent(GapApplication.getApplicationInstance(), CallActivity::class.java), 0)
        return NotificationCompat.Builder(this, "calls").apply {
            setSmallIcon(R.mipmap.ic_launcher)
            setContentTitle("Ongoing Gap call")
            setContentIntent(activity)
        }.build()
    }

    override fun onCreate() {
        super.onCreate()
        // Promotes the service to the foreground right away, using 101 as the notification id.
        startForeground(101, getNotification())
        // Every emission of endEvents calls stopSelf, which ends the service and removes its
        // foreground notification.
        GapApplication.getApplicationInstance().callManager2.endEvents().subscribeEvents(Consumer {
            stopSelf()
        })
    }

    companion object
}
