// Stand-in for Firebase Cloud Messaging topics: keeps the subscribed topics.
package com.google.firebase.messaging;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new TreeSet<>();

    /** getInstance */
    public static synchronized FirebaseMessaging a() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** subscribeToTopic */
    public synchronized void a(String topic) {
        topics.add(topic);
    }

    /** unsubscribeFromTopic */
    public synchronized void b(String topic) {
        topics.remove(topic);
    }

    public synchronized Set<String> topics() {
        return new TreeSet<>(topics);
    }
}
