package app.placeholder;

/**
 * Has no members and exists only as a type.
 */
public class Marker {
    // no contents, just type
}
