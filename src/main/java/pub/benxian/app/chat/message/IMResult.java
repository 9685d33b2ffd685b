/*
 * Holds one value of type T; only this package can construct it.
 */
package pub.benxian.app.chat.message;

public class IMResult<T> {
    IMResult()
    {

    }
    private T data;
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
