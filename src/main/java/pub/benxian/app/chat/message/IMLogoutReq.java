/*
 * Logout request that reports it needs no protocol wrapping.
 */
package pub.benxian.app.chat.message;

/**
 * 退出请求
 */

public class IMLogoutReq extends IMRequestMessage
{
    @Override
    public boolean needProtocolWrap()
    {
        return false;
    }
}
