// Stand-in for Firebase Cloud Messaging under its short name (a): the same class.
package com.google.firebase.messaging;

public class a extends FirebaseMessaging {
}
