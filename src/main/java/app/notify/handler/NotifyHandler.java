/*
 * Contract for notification handlers: the actions each one claims, how it shows a message, and how
 * it reacts to a tapped notification's intent. BaseNotifyHandler supplies the application context,
 * picks a style from the message's notifyStyle extra with style 0 as the fallback, and matches
 * actions against getActions.
 */
package app.notify.handler;

import android.content.Context;
import android.content.Intent;

import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.message.bean.MessageModel;

import app.message.helper.MessageValidator;
import app.notify.style.NotifyStyle;

import java.util.List;

/**
 * define several message handle interface
 *
 */
public interface NotifyHandler {

	public String[] getActions();

	public void handleMessage(MessageModel model);

	public void handleIntent(Intent intent);

	public boolean handlesAction(String action);

	public abstract class BaseNotifyHandler implements NotifyHandler {
		public Context context;

		public BaseNotifyHandler() {
			context = NineAppsApplication.getContext();
		}

		public abstract NotifyStyle createStyle(int style);

		/**
		 * Returns the first non-null style among the ids in order; with no ids or no match it
		 * tries createStyle(0), whose null result dispatchMessage skips.
		 */
		public NotifyStyle findStyle(List<Integer> ids) {
			if (ids != null && !ids.isEmpty()) {
				for (Integer id : ids) {
					NotifyStyle style = createStyle(id.intValue());
					if (style != null) {
						return style;
					}
				}
			}

			return createStyle(0);
		}

		public void dispatchMessage(MessageModel model) {
			String notifyStyle = model.getExtraValue("notifyStyle");
			NotifyStyle style = findStyle(MessageValidator.parseIds(notifyStyle));
			if (style != null) {
				style.triggerNotify(model);
			}
		}

		@Override
		public boolean handlesAction(String action) {
			String[] actions = getActions();
			if (actions == null) {
				return false;
			}
			for(String act : actions) {
				// Only an exact, case-sensitive match counts; a null action never matches.
				if (act.equals(action)) {
					return true;
				}
			}
			return false;
		}
	}
}
