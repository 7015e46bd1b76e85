/*
 * Chooses the set of push sources that NotificationHelper reports; MOB is its default.
 */
package com.evtator.edurelease.receiver;

/**
 * Which push channels bring the app's notifications: MobPush alone, or MobPush and TPNS (for the
 * parents whose children use the smart phone).
 */
public enum NotificationType {
    MOB,
    MOBANDTPNS
}
