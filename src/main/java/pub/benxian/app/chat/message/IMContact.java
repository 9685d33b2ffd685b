/*
 * A contact identified by user name, with an optional nickname, that can be passed between Android
 * components as a Parcelable. getNickname falls back to the user name when no nickname is set, and
 * both nickname setters write the same field. Only the user name goes into a Parcel, so a contact
 * sent that way arrives without its nickname and reports its user name instead.
 */
package pub.benxian.app.chat.message;

import android.os.Parcel;
import android.os.Parcelable;

public class IMContact implements Parcelable {
    protected String username;
    protected String nick;

    protected IMContact() {
    }

    public IMContact(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    @Deprecated
    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setNickname(String nickname) {
        this.nick = nickname;
    }

    public String getNick() {
        return getNickname();
    }

    public String getNickname() {
        return nick == null ? this.getUsername() : this.nick;
    }

    @Override
    public String toString() {
        return "<contact , username:" + username + ">";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
    }

    /**
     * Rebuilds contacts through the private Parcel constructor, which reads back the single string
     * that writeToParcel writes; the two must stay in step.
     */
    public static final Creator CREATOR = new Creator() {
        public IMContact createFromParcel(Parcel in) {
            return new IMContact(in);
        }

        public IMContact[] newArray(int size) {
            return new IMContact[size];
        }
    };

    private IMContact(Parcel in) {
        this.username = in.readString();
    }
}
