/*
 * Runs on the thread pool for one page of cloud rows. A non-empty page goes to
 * AiImageSync.extractFeatures, and ExtractFeatureCallback then requests the next page. An empty
 * page ends the whole sync with success.
 */
package telvarix;

import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.ai.AiImageCloud;
import cn.valririo.www.vo.ai.AiImageResponse;

import java.util.List;

final class AiImagePageProcessor implements Runnable {
  final AiImagePageCallback owner;
  final List<AiImageCloud> rows;
  final AiImageResponse response;

  @Override
  public void run() {
    if (CollectionUtil.isNotEmpty(rows)) {
      AiImageSync.extractFeatures(rows, new ExtractFeatureCallback(this));
    } else {
      owner.callback.success();
    }
  }

  AiImagePageProcessor(AiImagePageCallback owner, List<AiImageCloud> rows, AiImageResponse response) {
    this.owner = owner;
    this.rows = rows;
    this.response = response;
  }
}
