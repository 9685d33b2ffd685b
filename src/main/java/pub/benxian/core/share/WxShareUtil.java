/*
 * Static helpers that turn a bitmap or an HTTP resource into a byte array. getHtmlByteArray opens
 * the URL and takes the body stream only on HTTP 200. It hands that stream to inputStreamToByte,
 * then closes the stream and disconnects.
 */
package pub.benxian.core.share;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class WxShareUtil {
    private static final String TAG = "SDK_Sample.Util";

    //将bitmap图片转换成字节数组
    public static byte[] bmpToByteArray(Bitmap pBitmap, boolean pX) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        pBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // When pX is true, the caller's bitmap is recycled; compression has already finished, so
        // the bytes are captured first.
        if (pX) {
            pBitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //得到图片地址中的流
    public static byte[] getHtmlByteArray(final String URL) {
        URL myURL = null;
        InputStream inputStream = null;
        HttpURLConnection httpConn = null;
        try {
            myURL = new URL(URL);
            URLConnection ucon = myURL.openConnection();
            httpConn = (HttpURLConnection) ucon;
            // Reading the response code sends the request; on any status other than 200,
            // inputStream stays null.
            int responseCode = httpConn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = httpConn.getInputStream();
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // If inputStream is null because of a non-200 status or an exception, calling read
            // inside inputStreamToByte throws, that error is caught there, and null is returned.
            return inputStreamToByte(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
    }

    //将inputStream转byte数组
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bAOutputStream = new ByteArrayOutputStream();
            int ch;
            // The stream is copied one byte at a time until read returns -1 at the end of the
            // stream.
            while ((ch = is.read()) != -1) {
                bAOutputStream.write(ch);
            }
            byte data[] = bAOutputStream.toByteArray();
            bAOutputStream.close();
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
