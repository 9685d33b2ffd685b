/*
 * Result whose value is a list, plus a cursor string that starts empty and is set only within the
 * package.
 */
package pub.benxian.app.chat.message;

import java.util.List;

public class IMCursorResult<T> extends IMResult<List<T>> {
    private String cursor = "";

    void setCursor(String cursor){
        this.cursor = cursor;
    }

    public String getCursor(){
        return cursor;
    }
}
