package pub.benxian.app.chat.message;

/**
 * The ordinal is sent to listeners as an error code, so reordering the constants changes those
 * codes.
 */
public enum IMConnectionState {

    Connecting,
    // Indicates that the connection has been opened.
    Open,
    // Indicates that the connection is in the process of closing.
    Closing,
    // Indicates that the connection has been closed or could not be opened.
    Closed

}
