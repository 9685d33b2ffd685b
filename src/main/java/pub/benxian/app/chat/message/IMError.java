package pub.benxian.app.chat.message;

/**
 * Error holder handed to the contact lookups.
 */
public class IMError {
}
