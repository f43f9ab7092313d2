package ctrip.business.orm;

/** A database statement could not be found or run. */
public class SqliteException extends Exception {
    public SqliteException(String message) {
        super(message);
    }

    public SqliteException(String message, Throwable cause) {
        super(message, cause);
    }
}
