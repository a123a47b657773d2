/*
 * Reads one value from the application's manifest meta-data and returns it as a string. It returns
 * null when the context, the key or the meta-data bundle is absent, except for a default channel
 * name.
 */
package snail.anysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils
{
    /**
     * get meta info
     */
    public static String getMeta(String metaID, Context ctx) throws PackageManager.NameNotFoundException
    {
        String tRet = null;
        if(null != ctx)
        {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if(null != ai && null != ai.metaData && null != metaID)
            {
                // These three ids are read with getInt, so a stored 1001 comes back as "1001", and
                // a key missing from the bundle yields "0" rather than null.
                if(metaID.equals("SNAIL_GAME_ID") || metaID.equals("SNAIL_CHANNEL_ID") || metaID.equals("SNAIL_PARTNER_ID"))
                {
                    tRet = String.valueOf(ai.metaData.getInt(metaID));
                }else
                {
                    tRet = ai.metaData.getString(metaID);
                }
            }
        }

        // This fallback also runs when ctx is null, so SNAIL_CHANNEL_NAME never returns null or an
        // empty string.
        if( metaID != null && metaID.equals("SNAIL_CHANNEL_NAME") && (tRet == null || tRet.isEmpty()))
        {
            tRet = "official";
        }

        return tRet;
    }
}
