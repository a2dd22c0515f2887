/*
 * Callback that receives a Notification value to handle.
 */
package dk.velvatec.patterns.shared.interfaces;

import dk.velvatec.patterns.shared.enums.Notification;

public interface NotificationListener {
    void handleNotification(Notification notification);
}
