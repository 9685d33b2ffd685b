package pub.benxian.core.http.listener;

/**
 * Holds the listener of a request and the class its data maps to (null: the body as given).
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener;
    public Class<?> mClass;

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        mListener = listener;
        mClass = clazz;
    }
}
