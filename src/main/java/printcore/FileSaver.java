package printcore;

import android.graphics.Bitmap;

import java.io.IOException;

/** Image files of the print core (logos, rendered labels). */
public interface FileSaver {
    boolean exists(String url);

    void saveBitmap(Bitmap image, String fileUrl) throws IOException;
}
