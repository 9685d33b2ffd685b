/*
 * Reasons a socket connection can fail, as passed to didFailWithError.
 */
package pub.benxian.app.chat.message;

public enum IMConnectionError {
    Timeout,
    Failed,
    Unknown,
    None
}
