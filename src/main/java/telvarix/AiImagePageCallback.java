/*
 * Handles the reply to one LoadAiImages page request on the recognizer path. A successful reply
 * sends the page's rows to an AiImagePageProcessor on the thread pool. Any failed reply, whether
 * an unsuccessful result or a transport error, reports the error to the caller and then clears
 * AiImageDao.
 */
package telvarix;

import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.ai.AiImageCloud;
import cn.valririo.www.vo.ai.AiImageResponse;

import db.AiImageDao;
import thread.ThreadPool;
import callback.ApiCallback;
import callback.DataSyncCallback;

import java.util.List;

final class AiImagePageCallback implements ApiCallback {
  /**
   * Every later page request in this run reuses this value unchanged.
   */
  final String lastQueryTime;
  final DataSyncCallback callback;

  @Override
  public void success(ApiRespondData respondData) {
    if (respondData.isSuccess()) {
      final AiImageResponse response = (AiImageResponse)respondData.getResult();
      final List<AiImageCloud> rows = response.getRows();
      // The rows are processed on the thread pool, not on the thread that delivers the response.
      ThreadPool.getInstance().execute((new AiImagePageProcessor(this, rows, response)));
    } else {
      callback.error(respondData.getVolleyErrorMessage());
      AiImageDao.getInstance().clear();
    }
  }

  @Override
  public void error(ApiRespondData respondData) {
    callback.error(respondData.getVolleyErrorMessage());
    AiImageDao.getInstance().clear();
  }

  AiImagePageCallback(String lastQueryTime, DataSyncCallback callback) {
    this.lastQueryTime = lastQueryTime;
    this.callback = callback;
  }
}
