package pub.benxian.app.chat.message;

/**
 * Thrown with an error code; code 1 means a message attribute is missing or of the wrong type.
 */
public class IMException extends Exception {
    public IMException(int code) {
        super("IM error " + code);
    }
}
