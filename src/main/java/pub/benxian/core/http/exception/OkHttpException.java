package pub.benxian.core.http.exception;

/**
 * A failed request: the server's code and message, or -1 and the cause when it failed on the way.
 */
public class OkHttpException extends Exception {

    private final int ecode;
    private final Object emsg;

    public OkHttpException(int ecode, Object emsg) {
        this.ecode = ecode;
        this.emsg = emsg;
    }

    public int getEcode() {
        return ecode;
    }

    public Object getEmsg() {
        return emsg;
    }
}
