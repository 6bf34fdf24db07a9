package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging, which can't be had
 * here. The SDK only looks it up by name to learn that Firebase messaging is present.
 */
public class FirebaseMessaging {
}
