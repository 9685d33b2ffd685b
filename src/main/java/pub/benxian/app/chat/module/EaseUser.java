package pub.benxian.app.chat.module;

import pub.benxian.app.chat.message.IMContact;

/**
 * A chat user's profile as the user profile provider gives it.
 */
public class EaseUser extends IMContact {
}
