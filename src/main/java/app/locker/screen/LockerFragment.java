/*
 * Runs the lock screen page, which shows the clock, a battery view with charging text, an ad slot
 * and a menu whose exit dialog can switch the locker off. Battery updates come through a
 * BatteryMonitor listener that is added in onCreate and removed in onDestroy. Each update copies
 * the level and plug state and then redraws. Views are looked up in initViews once the content
 * exists, so updateBatteryView does nothing until then. Ad callbacks slide the clock and battery
 * margins or close the activity, and the timing fields feed the statistics reports.
 */
package app.locker.screen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog2.ConfirmDialog;
import app.fragment.BaseStateFragment;
import c.m.a.e.i.battery.BatteryDischargeCalc;
import app.alvalix.AlvaLixManager;
import app.alvalix.view.AlvaLixListener;
import app.alvalix.view.AlvaLixViewController;
import app.stat.report.locker.LockerReporter;
import app.stat2.StatisticsManager;
import app.ui.widget.CenterCropDrawable;
import app.update.BatteryMonitor;
import app.util2.AutoUpdateSettings;
import app.util2.DateUtils2;
import app.util2.DisplayUtil;
import app.util2.LogUtils;
import app.util2.SystemUtils;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.biz.locker.widget.BatteryView;
import com.mobile.indiapp.biz.ownad.OwnAdBean;
import com.mobile.indiapp.widget.DateTimeLayout;

import java.util.HashMap;
import java.util.Map;

/**
* Lock screen page with clock, battery state and an own ad slot.
*/
public class LockerFragment extends BaseStateFragment implements View.OnClickListener,
BatteryMonitor.BatteryListener, AlvaLixListener {

	public PopupWindow mMenuWindow;
	public FrameLayout adContainer;
	public DateTimeLayout dateTimeLayout;
	public BatteryView batteryView;
	public TextView chargeText;
	public ImageView menuButton;

	public ConfirmDialog exitDialog;
	public AlvaLixViewController adController;

	/**
	 * Times from SystemClock.elapsedRealtime: createTime is set once in onCreate, resumeTime on
	 * every onStart, and adLoadTime when an ad binds; zero in adLoadTime means no ad has bound
	 * yet.
	 */
	public long createTime;
	public long resumeTime;
	public long adLoadTime;

	/**
	 * Latest battery readings, copied from BatteryMonitor in initViews and onBatteryChanged and
	 * read by updateBatteryView.
	 */
	public int batteryLevel;
	public boolean charging;

	public static LockerFragment newInstance() {
		return new LockerFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.logVerbose("onCreate");
		createTime = SystemClock.elapsedRealtime();
		// Paired with removeListener in onDestroy, so the monitor stops calling this fragment once
		// it is destroyed.
		BatteryMonitor.getInstance().addListener(this);
		new Handler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Returning null skips content creation when the host activity is already finishing.
		if (getActivity() == null || getActivity().isFinishing()) {
			return null;
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		LogUtils.logVerbose("onDestroy");
		BatteryMonitor.getInstance().removeListener(this);
		reportDuration();
		super.onDestroy();
	}

	@Override
    public void onStart() {
	    LogUtils.logVerbose("onStart");
	    super.onStart();
	    // loadAd runs on every start but stops trying after the first successful bind, because
	    // adLoadTime is then non-zero.
	    loadAd();
	    reportStart();
		resumeTime = SystemClock.elapsedRealtime();
		LockerReporter.reportLockerState(charging);
    }

	@Override
	public void onStop() {
		LogUtils.logVerbose("onStop");
		// The popup and dialog are dismissed and dropped on stop, so neither stays attached after
		// the page is hidden.
		if (mMenuWindow != null) {
			mMenuWindow.dismiss();
			mMenuWindow = null;
		}

		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog = null;
		}
		super.onStop();
	}

	@Override
	public void onContentCreated(View rootView, Bundle savedInstanceState) {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		initViews(rootView);
	}

	@Override
	public View createContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_locker, null);
	}

	@Override
	public boolean isOverlay() {
		return false;
	}

	@Override
	public void onBatteryChanged(Context context, Intent intent, boolean sticky) {
		// Battery broadcasts that arrive after the fragment is no longer alive are ignored.
		if (!SystemUtils.isFragmentAlive(this)) {
			return;
		}
		batteryLevel = BatteryMonitor.getInstance().getLevel();
		charging = BatteryMonitor.getInstance().isPlugged();
		updateBatteryView();
	}

	public final void loadAd() {
		if (adLoadTime > 0) {
			return;
		}
		LogUtils.logVerbose("LOCKER", " 加载自家广告");
		// A false result leaves adLoadTime at zero, so the next onStart tries again.
		if (AlvaLixManager.getInstance().bindAd(adController)) {
			adLoadTime = SystemClock.elapsedRealtime();
		}
	}

	public final void updateBatteryView() {
		if (batteryView == null || chargeText == null) {
			return;
		}
		batteryView.setLevel(batteryLevel);
		if (charging) {
			// The discharge value is cast to whole minutes; a null formatted time is shown as the
			// charge-complete text.
			String time = DateUtils2.formatMinutes((int) BatteryDischargeCalc.getCurrentDischarge());
			String text;
			if (time == null) {
				text = getString(R.string.charge_complete);
			} else {
				text = getString(R.string.time_to_charge, time);
			}
			chargeText.setText(text);
			// Alpha hides the text without freeing its layout space, so nearby views do not shift
			// when charging stops.
			chargeText.setAlpha(1f);
		} else {
			chargeText.setAlpha(0f);
		}
	}

	public final void initViews(View rootView) {
		dateTimeLayout = rootView.findViewById(R.id.date_time_layout);
		chargeText = rootView.findViewById(R.id.chargeText);
		batteryView = rootView.findViewById(R.id.batteryView);
		menuButton = rootView.findViewById(R.id.menu_button);
		adContainer = rootView.findViewById(R.id.fl_status_bar_ad);
		adController = new AlvaLixViewController(getContext(), adContainer, this);
		menuButton.setOnClickListener(this);
		batteryLevel = BatteryMonitor.getInstance().getLevel();
		charging = BatteryMonitor.getInstance().isPlugged();
		updateBatteryView();
	}

	public final void reportStart() {
		StatisticsManager.getInstance().onEvent("10010", "190_0_0_0_0");
	}

	public final void reportDuration() {
		Map<String, String> map = new HashMap<>(1);
		// Whole seconds since onCreate, truncated: 95,400 ms elapsed is reported as "95".
		map.put("showtime", String.valueOf((SystemClock.elapsedRealtime() - createTime) / 1000L));
		StatisticsManager.getInstance().onEventWithMap("10010", "190_3_0_0_0", null, map);
	}

	@Override
	public void onClick(View view) {
		if (menuButton == view) {
			LockerReporter.reportMenuClick();
			showMenu(view);
		}
	}

	public final void showMenu(View anchor) {
		Context context = anchor.getContext();
		// Both the activity and this fragment must still be alive before a popup is attached to
		// the anchor.
		if (!SystemUtils.isActivityAlive(context)) {
			return;
		}
		if (!SystemUtils.isFragmentAlive(this)) {
			return;
		}
		View contentView = View.inflate(context, R.layout.menu_popup, null);
		mMenuWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView closeTxt = contentView.findViewById(R.id.tv_close_lockscreeen);
		closeTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				LockerReporter.reportMenuItemClick();
				StatisticsManager.getInstance().onEvent("10010", "190_1_1_0_0");
				if (mMenuWindow != null) {
					mMenuWindow.dismiss();
					mMenuWindow = null;
				}
				showExitDialog();
			}
		});
		// Outside touches dismiss the popup when it also has a background drawable, which the next
		// line sets.
		mMenuWindow.setOutsideTouchable(true);
		mMenuWindow.setBackgroundDrawable(new CenterCropDrawable());
		// Offset is 136 dp to the left of the anchor and 4 dp below it, converted to pixels for
		// the current display.
		mMenuWindow.showAsDropDown(anchor, -DisplayUtil.dp2px(context, 136.0f), DisplayUtil.dp2px(context, 4.0f));
		StatisticsManager.getInstance().onEvent("10010", "190_1_0_0_0");
	}

	public final void showExitDialog() {
		if (!SystemUtils.isActivityAlive(getContext()) || getActivity().isFinishing()) {
			return;
		}
		exitDialog = new ConfirmDialog(getContext(), R.style.PopupDialog);
		exitDialog.show();

		exitDialog.setPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().onEvent("10010", "190_1_1_1_0");
				// The positive choice only closes the dialog and leaves the lock screen in place.
				if (exitDialog != null) {
					exitDialog.dismiss();
					exitDialog = null;
				}
			}
		});

		exitDialog.setNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatisticsManager.getInstance().onEvent("10010", "190_1_1_2_0");
				LockerReporter.report(1, 3, resumeTime);

				// Turning auto update off also makes LockerSwitch.isEnabled return false, so the
				// locker's triggers are removed the next time refreshState runs.
				AutoUpdateSettings.setAutoUpdate(getContext(), false);
				if (exitDialog != null) {
					exitDialog.dismiss();
					exitDialog = null;
				}
				getActivity().finish();
			}
		});
	}

	public void reportShown() {
		// Reports against the time of the latest onStart.
		LockerReporter.report(1, 1, resumeTime);
	}

	@Override
	public void onAdClose() {
		// Closing the ad ends the whole lock screen activity.
		getActivity().finish();
	}

	@Override
	public void onAdClick(OwnAdBean bean) {
		animateMargins(true);
	}

	@Override
	public void onAdDismiss() {
		animateMargins(false);
	}

	// Animates the top margins of the clock and battery views between their two positions.
	public final void animateMargins(boolean isAnim) {
		final int date_margin_res1 = getResources().getDimensionPixelSize(R.dimen.date_margin_top_space_17);
		final int date_margin_res2 = getResources().getDimensionPixelSize(R.dimen.date_margin_top_space_18);
		final int battery_margin_res1 = getResources().getDimensionPixelSize(R.dimen.battery_margin_top_space_19);
		final int battery_margin_res2 = getResources().getDimensionPixelSize(R.dimen.battery_margin_top_space_20);

		final int date_tmp;
		final int date_margin_start;
		final int date_margin_end;
		final int battery_margin_start;
		final int battery_margin_end;
		// When isAnim is true, both views move from the _18 and _20 dimensions to the _17 and _19
		// ones; when it is false, they move the other way.
		if (isAnim) {
			date_tmp = date_margin_res1;
			date_margin_start = date_margin_res2;
			date_margin_end = date_tmp;
			battery_margin_start = battery_margin_res2;
			battery_margin_end = battery_margin_res1;
		} else {
			date_tmp = date_margin_res2;
			date_margin_start = date_margin_res1;
			date_margin_end = date_tmp;
			battery_margin_start = battery_margin_res1;
			battery_margin_end = battery_margin_res2;
		}
		// With a single value the animator runs from 0 to 1 over 250 ms and slows toward the end.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f).setDuration(250);
		valueAnimator.setInterpolator(new DecelerateInterpolator());
		valueAnimator.start();
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float percent = (Float) animation.getAnimatedValue();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dateTimeLayout.getLayoutParams();
				// Linear blend between start and end: with a start of 100 px, an end of 40 px and
				// a percent of 0.5, the margin is 70 px.
				layoutParams.topMargin = (int) (date_margin_start + (date_margin_end - date_margin_start) * percent);
				RelativeLayout.LayoutParams batteryParams = (RelativeLayout.LayoutParams) batteryView.getLayoutParams();
				batteryParams.topMargin = (int) (battery_margin_start + (battery_margin_end - battery_margin_start) * percent);
				batteryView.requestLayout();
			}
		});
	}
}
