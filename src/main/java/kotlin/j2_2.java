/*
 * Final unchecked exception that cannot be subclassed; its four constructors hand message and
 * cause, each allowed to be null, straight to RuntimeException.
 */
package kotlin;

public final class j2_2 extends RuntimeException {
    public j2_2() {
        super();
    }

    public j2_2(@org.jetbrains.annotations.Nullable String message) {
        super(message);
    }

    public j2_2(@org.jetbrains.annotations.Nullable String message, @org.jetbrains.annotations.Nullable Throwable cause) {
        super(message, cause);
    }

    public j2_2(@org.jetbrains.annotations.Nullable Throwable cause) {
        super(cause);
    }
}
