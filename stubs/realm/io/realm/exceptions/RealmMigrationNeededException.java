// Stand-in for io.realm.exceptions.RealmMigrationNeededException (unchecked, carries the store's path).
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    private final String path;

    public RealmMigrationNeededException(String path, String message) {
        super(message);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
