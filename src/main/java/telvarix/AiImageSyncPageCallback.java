/*
 * Handles a LoadAiImages page on the path without the recognizer. The rows of a successful
 * non-empty page go to AiImageSync.downloadCloudImages, which hands the collected local paths to
 * CloudImageIdsCallback. An empty page ends the sync with success, and failures go to the caller.
 * Unlike AiImagePageCallback, errors here do not clear AiImageDao.
 */
package telvarix;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.ai.AiImageCloud;
import cn.valririo.www.vo.ai.AiImageResponse;

import callback.ApiCallback;
import callback.DataSyncCallback;

import java.util.ArrayList;
import java.util.List;

final class AiImageSyncPageCallback implements ApiCallback {
  final String lastQueryTime;
  final DataSyncCallback callback;

  @Override
  public void success(final ApiRespondData respondData) {
    if (respondData.isSuccess()) {
      final AiImageResponse response = (AiImageResponse)respondData.getResult();
      final List<AiImageCloud> cloudImages = response.getRows();
      if (CollectionUtil.isNotEmpty(cloudImages)) {
        // The copy is needed because downloadCloudImages empties cloudImages as it walks it, while
        // saving later needs every row.
        final List<AiImageCloud> cloudsToSave = new ArrayList<>(cloudImages);
        List<String> newList = new ArrayList<>(cloudImages.size());
        // 下载云端图片
        AiImageSync.downloadCloudImages(cloudImages, newList, new CloudImageIdsCallback(this, cloudsToSave, response));
      } else {
        callback.success();
      }
    } else {
      callback.error(respondData.getVolleyErrorMessage());
    }
  }

  @Override
  public void error(ApiRespondData respondData) {
    callback.error(respondData.getVolleyErrorMessage());
  }

  AiImageSyncPageCallback(String lastQueryTime, DataSyncCallback callback) {
    this.lastQueryTime = lastQueryTime;
    this.callback = callback;
  }
}
