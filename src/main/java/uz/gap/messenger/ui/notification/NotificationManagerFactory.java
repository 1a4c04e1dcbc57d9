/*
 * Creates the NotificationManagerCompat from the application context. Its single instance is the
 * initializer of OSNotificationController's lazy manager, so the manager is built only on first
 * use.
 */
package uz.gap.messenger.ui.notification;

import androidx.core.app.NotificationManagerCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import uz.gap.messenger.GapApplication;

final class NotificationManagerFactory extends Lambda<NotificationManagerCompat> implements Function0<NotificationManagerCompat> {
    public static final NotificationManagerFactory INSTANCE = new NotificationManagerFactory();
    
    NotificationManagerFactory() {
        // Arity 0, matching Function0.
        super(0);
    }
    
    @Override
    public final NotificationManagerCompat invoke() {
        return NotificationManagerCompat.from(GapApplication.Companion.getContext());
    }
}
