package pub.benxian.core.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide configuration: the application context and the settings its configurator stores.
 */
public final class BenXian {

    private static final Map<String, Object> CONFIGS = new HashMap<>();
    private static Context application;

    public static Configurator init(Context context) {
        application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new Configurator();
    }

    public static Map<String, Object> getConfigurations() {
        return CONFIGS;
    }

    public static Context getApplication() {
        return application;
    }

    public static final class Configurator {

        /** The system property benxian.api.host, when set, replaces the host given here. */
        public Configurator withApiHost(String host) {
            CONFIGS.put("API_HOST", System.getProperty("benxian.api.host", host));
            return this;
        }
    }
}
