/*
 * Sends tracking-URL requests for FullTrackInfo events and retries the ones that fail. reportEvent
 * picks the URL that matches the event type in the pair and hands it to sendRequest. sendRequest
 * tags a TrackRequest with the current time as its trackId, and the request calls back into this
 * object. A failure schedules a resend on WorkerThread two seconds later, counting attempts per
 * trackId in retryCounts, and a true response removes that trackId's count.
 */
package app.track.report;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.core2.WorkerThread;
import app.net.BaseRequest;
import app.track.callback.TrackHolder;

import com.mobile.indiapp.track.FullTrackInfo;

import java.util.HashMap;

import okhttp3.Response;

public class TrackReportCallback
          implements TrackHolder<Pair<Integer, FullTrackInfo>>, BaseRequest.Callback<Boolean> {

      /**
       * Retry attempts per trackId; a missing entry means no retry yet. Entries are written when a
       * retry runs and removed on a true response.
       */
      public HashMap<Long, Integer> retryCounts = new HashMap<>();

      /**
       * 每次调用应该报一种统计类型
       *
       * @param input 显示/下载/安装
       */
      public void reportEvent(Pair<Integer, FullTrackInfo> input) {
            // A null pair, or a pair with either member null, is dropped silently; checking first
            // here also keeps the unboxing below from failing.
            if (null == input || null == input.first || null == input.second)
                  return;

            FullTrackInfo trackInfo = input.second;
            int type = input.first;
            String trackUrl = null;
            // Type 0 selects click_url and 5 selects show_url; 1 to 4 pick the download and
            // install URLs. Any other type leaves trackUrl null, and nothing is sent.
            switch (type) {
                  case 1:
                        trackUrl = trackInfo.download_surl;
                        break;
                  case 2:
                        trackUrl = trackInfo.download_eurl;
                        break;
                  case 3:
                        trackUrl = trackInfo.install_surl;
                        break;
                  case 4:
                        trackUrl = trackInfo.install_eurl;
                        break;
                  case 0:
                        trackUrl = trackInfo.click_url;
                        break;
                  case 5:
                        trackUrl = trackInfo.show_url;
                        break;
            }

            Log.d(">>>report ", input.first + "  " + trackUrl);
            // A type outside the switch, or an empty or null URL for the chosen event, sends
            // nothing.
            if (TextUtils.isEmpty(trackUrl))
                  return;

            sendRequest(trackUrl);
      }

      @Override public void onResponseFailure(Exception e, Object o) {
            TrackRequest trackRequest = ((TrackRequest) o);
            final long trackId = trackRequest.trackId;
            String url = trackRequest.trackUrl;
            //失败延迟重试 至多3次
            final int count = null != retryCounts.get(trackId) ? retryCounts.get(trackId) : 0;
            if (count < 3) {
                  WorkerThread.postTaskDelayed(new Runnable() {
                        @Override public void run() {
                              // The retry keeps the original trackId, so its attempts add up under
                              // the same key; the count is stored only when the delayed task runs.
                              new TrackRequest(url, TrackReportCallback.this, trackId).send();
                              retryCounts.put(trackId, count + 1);
                        }
                  }, 2000L);
            }
      }

      public final void sendRequest(String trackUrl) {
            // The send time in milliseconds becomes the key that retry counting uses for this
            // request.
            long trackId = System.currentTimeMillis();
            new TrackRequest(trackUrl, this, trackId).send();
      }

      @Override public void onResponseSuccess(Boolean response, Object o, boolean isCache) {
            // A null response counts as false and leaves the retry count in place.
            boolean success = response != null ? response : false;
            if (success) {
                  long trackId = ((TrackRequest) o).trackId;
                  retryCounts.remove(trackId);
            }
      }

      /**
       * Request that also keeps its URL and trackId, so onResponseFailure can rebuild an identical
       * request.
       */
      public static class TrackRequest extends BaseRequest<Boolean> {
            public String trackUrl;
            public long trackId;

            public TrackRequest(String trackUrl, Callback callback, long trackId) {
                  super(1, trackUrl, callback);
                  this.trackUrl = trackUrl;
                  this.trackId = trackId;
            }

            @Override public Boolean parseResponse(Response response, String url)
                      throws Exception {

                  // Success means HTTP 200 and nothing else, so a 204 or a 302 gives false.
                  return response.code() == 200;
            }
      }
}
