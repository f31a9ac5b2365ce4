package com.google.firebase.database;

/** Listener of the Realtime Database stand-in (see {@link FirebaseDatabase}). */
public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
