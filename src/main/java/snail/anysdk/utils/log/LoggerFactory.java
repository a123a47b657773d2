/*
 * Hands out one Logger per fully qualified class name, creating it on the first request and
 * returning the cached instance on every later call.
 */
package snail.anysdk.utils.log;

import java.util.HashMap;

public class LoggerFactory
{
    public static final String TRACE_TAG = "Snail_AnySDK";

    private static final HashMap<String, Logger> _logs = new HashMap<String, Logger>();

    public static Logger getLogger(Class<?> clazz)
    {
        String tKey = clazz.getName();
        if(!_logs.containsKey(tKey))
        {
            _logs.put(tKey, new Logger(tKey));
        }

        return _logs.get(tKey);
    }

}
