package hex;

import java.io.File;

import app.settings.StoragePaths;
import cn.valririo.www.vo.ai.AiRespondData;

/**
 * The compute stick's side of the study images: the images registered with it are kept under
 * StoragePaths.modelDir/registered, one file per image id.
 */
public class HexClient {

    private static final HexClient INSTANCE = new HexClient();

    public interface DeleteCallback {
        void error(String error);

        void success(AiRespondData bean);
    }

    public static HexClient getInstance() {
        return INSTANCE;
    }

    /** Removes a registered image; an image that is not registered counts as removed. */
    public void deleteRegisteredImage(String imageId, DeleteCallback callback) {
        File file = new File(StoragePaths.modelDir + File.separator + "registered", imageId);
        if (file.exists() && !file.delete()) {
            callback.error("删除失败：" + imageId);
            return;
        }
        callback.success(new AiRespondData());
    }
}
