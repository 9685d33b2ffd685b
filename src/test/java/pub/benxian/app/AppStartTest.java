/*
 * Checks under Robolectric that the application object is the app's own BenXianApplication and
 * that every public static String in HttpConstants begins with the API host read from the
 * benxian.api.host system property. The test server is started once, before any test of the class
 * runs.
 */
package pub.benxian.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pub.benxian.app.base.BenXianApplication;
import pub.benxian.app.net.HttpConstants;
import pub.benxian.stubs.server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void pointAtThisMachine() {
        TestServer.start();
    }

    @Test
    public void applicationStartsAndEveryUrlUsesTheConfiguredHost() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BenXianApplication);
        String host = System.getProperty("benxian.api.host");
        int urls = 0;
        for (Field field : HttpConstants.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                assertTrue(field.getName(), ((String) field.get(null)).startsWith(host));
                urls++;
            }
        }
        // Requiring more than 100 matches keeps the test from passing when reflection finds no URL
        // fields at all.
        assertTrue(urls > 100);
        assertEquals(host, HttpConstants.ROOT_URL);
    }
}
