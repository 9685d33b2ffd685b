package pub.benxian.app.chat.utils;

/**
 * Cipher settings of the chat client; the mode is set once by IMClient.init.
 */
public class CryptoUtils {
    private int mode;

    public void init(int mode) {
        this.mode = mode;
    }
}
