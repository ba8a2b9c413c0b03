/*
 * Base for reporters that turn a map of TrackInfo into statistics strings. reportAll hands the
 * work to an executor task, splits the map's values into batches of at most 20, and joins each
 * entry as buildKey plus buildExtra with '|' between entries. Each non-empty batch string then
 * goes to the subclass's send with an empty timeSubPosition. Subclasses only choose the key layout
 * and where send delivers it.
 */
package app.track.report;

import android.text.TextUtils;

import app.track.callback.TrackHolder;
import app.util2.ThreadPools;

import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 统计类型必须的基类。负责选择合适的组装形式并进行统计发送
 */
public abstract class TrackReporter<T> implements TrackHolder<Map<T, TrackInfo>> {

      public void reportAll(final Map<T, TrackInfo> input) {
            // The work runs as a task on ThreadPools.getSerialExecutor(), so the map is read when
            // the task runs, not at the time of the call.
            ThreadPools.getSerialExecutor().execute(() -> {
                  List<List<TrackInfo>> result = splitIntoBatches(input);
                  // splitIntoBatches always returns at least one list; an empty map arrives as one
                  // empty batch, which the check below skips.
                  if (result.isEmpty()) {
                        return;
                  }
                  for (List<TrackInfo> trackInfos : result) {
                        if (trackInfos == null || trackInfos.isEmpty()) {
                              continue;
                        }
                        StringBuilder statsContent = new StringBuilder();
                        int size = trackInfos.size();
                        for (int i = 0; i < size; i++) {
                              TrackInfo trackInfo = trackInfos.get(i);
                              if (null != trackInfo) {
                                    statsContent.append(buildKey(trackInfo))
                                            .append(buildExtra(trackInfo));
                              }
                              // The separator follows every entry except the last, a null entry
                              // included, so entries a, null, b give "A||B", where A and B are the
                              // full texts for a and b.
                              if (i < size - 1) {
                                    statsContent.append("|");
                              }
                        }
                        String statsAction = statsContent.toString();
                        if (!TextUtils.isEmpty(statsAction)) {
                              send(statsAction, "");
                        }
                  }
            });
      }

      /**
       * 根据不同的统计类型，实现对应的发送逻辑
       *
       * @param statsContent key
       * @param timeSubPosition timeSub
       */
      public abstract void send(String statsContent, String timeSubPosition);

      /**
       * 将数据源进行切分，分界点统一为20条
       *
       * @param input 原始数据源
       * @return 分片数据
       */
      public final List<List<TrackInfo>> splitIntoBatches(Map<T, TrackInfo> input) {
            List<List<TrackInfo>> result = new ArrayList<>();

            List<TrackInfo> currList = new ArrayList<>();

            result.add(currList);

            for (TrackInfo info : input.values()) {
                  // A new list starts once the current one holds 20, so 45 values give batches of
                  // 20, 20 and 5, in the order values() returns them.
                  if (currList.size() == 20) {
                        currList = new ArrayList<>();//新建
                        result.add(currList);
                  }
                  currList.add(info);
            }
            return result;
      }

      /**
       * 构建trackinfo的extra部分数据
       *
       * @param trackInfo 数据源
       * @return extra
       */
      public final String buildExtra(TrackInfo trackInfo) {
            StringBuilder builder = TrackInfoFormatter.buildExtraKey(trackInfo);
            return builder.toString();
      }

      /**
       * 构建统计时的 key 部分
       *
       * @param trackInfo 数据源
       * @return key
       */
      public abstract String buildKey(TrackInfo trackInfo);
}
