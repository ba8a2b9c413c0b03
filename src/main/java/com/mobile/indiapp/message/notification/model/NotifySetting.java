package com.mobile.indiapp.message.notification.model;

/**
 * Settings a notification is sent with; NotifyManagerWrapper only checks it is given.
 */
public class NotifySetting {
}
