package cn.valririo.www.hardware.printer.oject;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.valririo.www.app.ManagerApp;

/**
 * The label templates shipped with the app (res/raw/&lt;code&gt;.json): a JSON array of items with
 * X, Y, Width and Height in mm, from which labels of other sizes are scaled.
 */
public class LocalLabelTemplates {
    public static final LocalLabelTemplates instance = new LocalLabelTemplates();

    /** The template's JSON; "[]" for a code with no template. */
    public String loadTemplateJson(String code) {
        Context context = ManagerApp.getInstance();
        int id = context.getResources().getIdentifier(code, "raw", context.getPackageName());
        if (id == 0) {
            return "[]";
        }
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "[]";
        }
    }
}
