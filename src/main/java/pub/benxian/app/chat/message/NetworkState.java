package pub.benxian.app.chat.message;

/**
 * The kind of network the device is on; any change other than to NETWORK_NONE reconnects.
 */
public enum NetworkState {
    NETWORK_NONE,
    NETWORK_WIFI,
    NETWORK_MOBILE,
    NETWORK_CABLE
}
