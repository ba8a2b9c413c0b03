/*
 * Callbacks through which a host, such as the activity, decides the layout, checked and disabled
 * state of apps and hears selection changes.
 */
package app.musthave;

import com.mobile.indiapp.bean.AppDetails;

public interface AppSelectionListener {

  boolean shouldUseCompactLayout();

  boolean isChecked(AppDetails appDetails);

  boolean isDisabled(AppDetails appDetails);

  void onSelectionChanged(AppDetails appDetails, boolean selected);
}
