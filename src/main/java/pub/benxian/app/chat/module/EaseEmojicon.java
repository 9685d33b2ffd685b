package pub.benxian.app.chat.module;

/**
 * An emoticon of the chat input's emoticon panel.
 */
public class EaseEmojicon {
}
