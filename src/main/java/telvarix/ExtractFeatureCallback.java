/*
 * Continues recognizer-path paging after a page's rows are processed. Both outcomes request the
 * next page of 50; success first posts AiEvent(4).
 */
package telvarix;

import cn.valririo.www.otto.AiEvent;
import cn.valririo.www.otto.BusProvider;

import callback.DataSyncCallback;

class ExtractFeatureCallback implements DataSyncCallback {
  final AiImagePageProcessor processor;

  @Override
  public void success() {
    BusProvider.getInstance().post(new AiEvent(4));
    AiImageSync.loadAiImagePageLarge(processor.response.getPageNumber() + 1, processor.owner.lastQueryTime, processor.owner.callback);
  }

  @Override
  public void error(final String error) {
    // An error does not stop the paging.
    AiImageSync.loadAiImagePageLarge(processor.response.getPageNumber() + 1, processor.owner.lastQueryTime, processor.owner.callback);
  }

  ExtractFeatureCallback(AiImagePageProcessor processor) {
    this.processor = processor;
  }
}
