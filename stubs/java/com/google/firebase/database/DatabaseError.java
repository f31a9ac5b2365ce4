package com.google.firebase.database;

/** An error of the Realtime Database stand-in (see {@link FirebaseDatabase}); it reports none. */
public class DatabaseError {
    private DatabaseError() {
    }
}
