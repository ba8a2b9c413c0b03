/*
 * Re-exports three string resource ids from R as constants, so callers can refer to ResourceIds
 * instead of R.
 */
package app.core2;

import com.gamefun.apk2v.R;

public final class ResourceIds {
  public static final int app_name = R.string.app_name;
  public static final int not_open_sys_app = R.string.not_open_sys_app;
  public static final int not_open_type = R.string.not_open_type;
}
