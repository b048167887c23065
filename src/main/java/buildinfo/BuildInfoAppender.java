package buildinfo;

/**
 * Appends one build field to a device fingerprint as its length mod width.
 */
public class BuildInfoAppender {
    public static void append(String value, int width, StringBuilder buffer) {
        buffer.append(value.length() % width);
    }
}
