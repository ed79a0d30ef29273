package telvarix;

import cn.valririo.www.vo.ai.AiImageCloud;
import cn.valririo.www.vo.ai.AiImageResponse;

import java.util.List;

/**
 * Passes the local paths of downloaded or already present images to
 * TelvaRixConfig.removeRecognizerImages, then saves the page.
 */
class CloudImageIdsCallback implements AiImageSync.CloudIdsCallback {
  final AiImageSyncPageCallback owner;
  final List<AiImageCloud> cloudsToSave;
  final AiImageResponse response;

  @Override
  public void onImageIds(List<String> imageIds) {
    TelvaRixConfig.removeRecognizerImages(imageIds, new CloudImagePageSaveCallback(this));
  }

  CloudImageIdsCallback(AiImageSyncPageCallback owner, List<AiImageCloud> cloudsToSave, AiImageResponse response) {
    this.owner = owner;
    this.cloudsToSave = cloudsToSave;
    this.response = response;
  }
}
