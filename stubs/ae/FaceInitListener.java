// Stand-in for the offline face SDK's init callback (the vendor SDK is not served by any registry).
package ae;

import com.pospalface.bean.model.FaceBaseModel;

public interface FaceInitListener {
    void mooelNotExist(FaceBaseModel faceBaseModel);

    void error(String msg);

    void success();
}
