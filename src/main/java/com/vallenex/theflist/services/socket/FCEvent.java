/*
 * Hands badge refreshes and message events to the FCTabBarManager that last registered, always on
 * the main thread. Each call posts a task to the main looper, and that task looks for a receiver
 * only when it runs, so an event raised while no tab bar is registered is dropped.
 */
package com.vallenex.theflist.services.socket;

import android.os.Handler;
import android.os.Looper;

import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

/**
 * Delivers badge refreshes and events on the main thread to the running FCTabBarManager. Nothing
 * is delivered while no tab bar is running.
 */
public class FCEvent {

    private static FCTabBarManager receiver;

    public static void register(FCTabBarManager manager) {
        receiver = manager;
    }

    public static void unregister(FCTabBarManager manager) {
        // Only the registered manager can clear itself, so an older manager unregistering after a
        // newer one registered leaves the newer one in place.
        if (receiver == manager) receiver = null;
    }

    public static void refreshActivityBadge() {
        deliver(() -> receiver.setBadgeActivity("" + FCActivitiesProvider.getTotNum()));
    }

    public static void refreshMessageBadge() {
        deliver(() -> receiver.setBadgeChat("" + FCMessagesProvider.messagesNum));
    }

    public static void post(MessageEvent event) {
        deliver(() -> receiver.onMessageEvent(event));
    }

    private static void deliver(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (receiver != null) runnable.run();
        });
    }
}
