/*
 * Builds the '#'-separated text keys for a TrackInfo: a basic part made of packageId, fParam,
 * index1 and index2, an extra part made of the extra map's values, and the two joined together.
 */
package app.track.report;

import com.mobile.indiapp.track.TrackInfo;

import java.util.Map;

/**
 * @Desc 根据定义trackinfo的规格，在此定义统计数据的统一规格
 */
public final class TrackInfoFormatter {
      /**
       * The caller must pass a non-null trackInfo. Values go through %s, so packageId 12, fParam
       * "x", index1 0 and index2 4 give "12#x#0#4".
       */
      public static final StringBuilder buildBasicKey(TrackInfo trackInfo) {
            StringBuilder builder = new StringBuilder();
            String format = "%s#%s#%s#%s";
            String key = String.format(format,
                    trackInfo.getPackageId(),
                    trackInfo.getFParam(),
                    trackInfo.getIndex1(),
                    trackInfo.getIndex2());

            return builder.append(key);
      }

      /**
       * 构建trackinfo的extra部分数据
       *
       * @param trackInfo 数据源
       * @return extra
       */
       public static final StringBuilder buildExtraKey(TrackInfo trackInfo) {
            StringBuilder builder = new StringBuilder();
            // Only the map's values are used, each prefixed by '#', in the map's iteration order;
            // an empty map gives an empty builder.
            for (Map.Entry<String, String> entry : trackInfo.getExtra().entrySet()) {
                  String value = entry.getValue();
                  builder.append("#").append(value);
            }
            return builder;
      }

       //基础 key 加上 extra 部分
       public static final String buildFullKey(TrackInfo trackInfo) {
            // With extra values u and v, the example above becomes "12#x#0#4#u#v".
            return buildBasicKey(trackInfo).append(buildExtraKey(trackInfo).toString()).toString();
      }

}
