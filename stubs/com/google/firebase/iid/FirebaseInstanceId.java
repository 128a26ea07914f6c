/*
 * Stand-in for Firebase's instance id (Google's messaging service has no server here). No token is
 * ever issued, so getToken answers null, as Firebase does before it has one.
 */
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
