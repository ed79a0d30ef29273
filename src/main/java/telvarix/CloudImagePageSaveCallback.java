/*
 * Final step for one page on the download path. It saves every non-deleted row of the page to
 * AiImageDao, then either requests the next page of 20 or reports success after the last page.
 */
package telvarix;

import cn.valririo.www.otto.AiEvent;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.vo.ai.AiImageCloud;

import db.AiImageDao;
import callback.DataSyncCallback;

class CloudImagePageSaveCallback implements DataSyncCallback {
  final CloudImageIdsCallback processor;

  @Override
  public void success() {
    for (AiImageCloud cloudImage : (Iterable<AiImageCloud>)processor.cloudsToSave) {
      if (cloudImage.getIsDelete() == 1) {
        continue;
      }
      AiImageDao.getInstance().saveImage(cloudImage);
    }
    // Example: page 2 of 3 loads page 3, while page 3 of 3 finishes. A response reporting zero
    // total pages finishes after the first page.
    if (processor.response.getPageNumber() < processor.response.getTotalPages()) {
      BusProvider.getInstance().post(new AiEvent(4));
      AiImageSync.loadAiImagePage(processor.response.getPageNumber() + 1, processor.owner.lastQueryTime, processor.owner.callback);
    } else {
      processor.owner.callback.success();
    }
  }

  @Override
  public void error(String error) {
    processor.owner.callback.error("学习列表同步失败：" + error);
  }

  CloudImagePageSaveCallback(CloudImageIdsCallback processor) {
    this.processor = processor;
  }
}
