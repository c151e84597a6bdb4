/*
 * Unchecked, non-final exception whose four constructors pass message and cause straight to
 * RuntimeException. Either may be null, and callers need no throws clause.
 */
package kotlin;

public class i0_2 extends RuntimeException {
    public i0_2() {
        super();
    }

    public i0_2(@org.jetbrains.annotations.Nullable String message) {
        super(message);
    }

    public i0_2(@org.jetbrains.annotations.Nullable String message, @org.jetbrains.annotations.Nullable Throwable cause) {
        super(message, cause);
    }

    public i0_2(@org.jetbrains.annotations.Nullable Throwable cause) {
        super(cause);
    }
}
