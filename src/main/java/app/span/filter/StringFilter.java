/*
 * Single-method predicate that reports whether a given URL string passes a filter.
 */
package app.span.filter;

public interface StringFilter {

    /**
     * 返回是否满足过滤条件
     */
    public boolean accept(String url);


}
