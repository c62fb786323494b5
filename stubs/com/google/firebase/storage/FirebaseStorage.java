package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage (its client is not served and its server cannot be reached here).
 */
public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }
}
