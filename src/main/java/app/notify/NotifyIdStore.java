/*
 * Removes a notification id by cancelling it through the system NotificationManager and then
 * deleting at most one matching entry from each of the four id lists. The lists start empty, and
 * removeId is synchronized so two removals never run over the same lists at once.
 */
package app.notify;

import android.app.NotificationManager;
import android.content.Context;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotifyIdStore {

	public NotificationManager notificationManager;

	public List<Integer> appContentIds = new ArrayList<Integer>();
	public List<Integer> appDownloadIds = new ArrayList<Integer>();
	public List<Integer> landingIds = new ArrayList<Integer>();
	public List<Integer> activeIds = new ArrayList<Integer>();

	public NotifyIdStore() {
		this.notificationManager = (NotificationManager) NineAppsApplication.getContext().getSystemService(
				Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The system cancel happens first and runs even when the id is in none of the lists.
	 */
	public synchronized void removeId(int id) {
		this.notificationManager.cancel(id);

		// activeIds is left out of this array and handled by the loop below; a null or empty list
		// is skipped.
		for (List selected : new List[] { this.appContentIds, this.appDownloadIds, this.landingIds }) {
			if (selected == null || selected.isEmpty()) {
				continue;
			}

			for (Iterator it = selected.iterator(); it.hasNext();) {
				Object item = it.next();
				// The Integer is unboxed for the comparison, and the break removes only the first
				// equal entry, so a duplicated id stays in the list once.
				if (item instanceof Integer && id == ((Integer) item)) {
					it.remove();
					break;
				}
			}
		}

		for (Iterator it = this.activeIds.iterator(); it.hasNext();) {
			Object active = it.next();
			if (active instanceof Integer && id == ((Integer) active)) {
				it.remove();
				break;
			}
		}
	}

}
