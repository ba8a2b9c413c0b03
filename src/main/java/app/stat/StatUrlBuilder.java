/*
 * Fills fixed statistics templates, whose fields are separated by underscores, using plain string
 * replacement.
 */
package app.stat;

/**
 * 用于构建统计参数字符串
 */
public class StatUrlBuilder {

    /**
     * 格式: '57_0_{id}_{模块类型}_{position}'
     */
    public static String buildTypedStat(long id, String typeId, String moduleType, int position) {
        // The 0 placeholder must be replaced first, before any numbers are inserted, or zeros
        // inside id or position would be replaced too; id 42, typeId 7, moduleType banner and
        // position 3 give 57_7_42_banner_3.
        return "57_0_{id}_{模块类型}_{position}"
                .replace("0", typeId)
                .replace("{模块类型}", moduleType)
                .replace("{id}", String.valueOf(id))
                .replace("{position}", String.valueOf(position));
    }

    /**
     * 格式: '55_f2_f3_f4_{position}'
     * f2 -> typeId
     * f3 -> id
     * f4 -> moduleType
     * position 从1开始计数
     */
    public static String buildPositionStat(long id, String typeId, String moduleType, int position) {
        // Position is shifted to count from one: id 42, typeId 7, moduleType m and position 0 give
        // 55_7_42_m_1.
        return "55_f2_f3_f4_{position}"
                .replace("f2", typeId)
                .replace("f3", String.valueOf(id))
                .replace("f4", moduleType)
                .replace("{position}", String.valueOf(position + 1));
    }

}
