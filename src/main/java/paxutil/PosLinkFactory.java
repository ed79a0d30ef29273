/*
 * Creates a PosLink whose data folder is the app's private files directory.
 */
package paxutil;

import android.content.Context;

import com.pax.poslink.PosLink;

public class PosLinkFactory {

    public static PosLink create(Context context) {
        PosLink posLink = new PosLink(context);
        posLink.appDataFolder = context.getFilesDir().getAbsolutePath();
        return posLink;
    }
}
