/*
 * Writes Android log lines under the shared tag LoggerFactory.TRACE_TAG at debug, info, warn and
 * error levels. Each message is the logger's target in brackets followed by the arguments joined
 * with commas. Every level has a second overload that also logs a Throwable's stack trace.
 */
package snail.anysdk.utils.log;

import android.util.Log;

public class Logger
{
    private String _target;

    public Logger(String target)
    {
        super();
        this._target = target;
    }

    public void debug(Object ... args)
    {
        Log.d(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args));
    }

    public void debug(Throwable tr, Object ... args)
    {
        Log.d(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args), tr);
    }

    public void error(Object ... args)
    {
        Log.e(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args));
    }

    public void error(Throwable tr, Object ... args)
    {
        Log.e(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args), tr);
    }

    public void info(Object ... args)
    {
        Log.i(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args));
    }

    public void info(Throwable tr, Object ... args)
    {
        Log.i(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args), tr);
    }

    public void warn(Object ... args)
    {
        Log.w(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args));
    }

    public void warn(Throwable tr, Object ... args)
    {
        Log.w(LoggerFactory.TRACE_TAG,"["+this._target+"]" + getArgsString(args), tr);
    }

    /**
     * Joins with commas and no spaces using String.valueOf, so ("a", 1, null) gives "a,1,null" and
     * the logged message reads "[Target]a,1,null"; no arguments give an empty string.
     */
    private String getArgsString(Object[] args)
    {
        String tArgStr = "";
        int tSize = args.length;
        if(tSize > 0)
        {
            tArgStr = String.valueOf(args[0]);
            for(int i = 1; i < tSize; i++)
            {
                tArgStr += ("," + args[i]);
            }
        }
        return tArgStr;
    }


}
