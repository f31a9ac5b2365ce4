package com.google.firebase.database;

/** A path in the Realtime Database stand-in (see {@link FirebaseDatabase}). */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String joined = path.isEmpty() ? pathString : path + "/" + pathString;
        // Keys are not checked here, unlike Firebase, which throws DatabaseException for keys
        // holding '.', '#', '$', '[' or ']'.
        return new DatabaseReference(database, joined.replaceAll("/+", "/").replaceAll("^/|/$", ""));
    }

    public String getKey() {
        return path.isEmpty() ? null : FirebaseDatabase.keyOf(path);
    }

    /**
     * Returns nothing here; Firebase's setValue returns a Task.
     */
    public void setValue(Object value) {
        database.write(path, value);
    }

    public void setValue(Object value, CompletionListener listener) {
        database.write(path, value);
        database.post(() -> listener.onComplete(null, this));
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(getKey(), database.read(path));
        database.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(path, listener);
    }
}
