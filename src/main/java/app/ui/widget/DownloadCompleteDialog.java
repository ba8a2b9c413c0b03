/*
 * Shows a bottom dialog listing up to four downloaded packages that are ready to install, with
 * buttons to install one, install all or close. onViewCreated gathers the installable tasks from
 * the download manager, and bindSlots fills the four fixed slots and tags each with its task. A
 * click reads that tag back to install, reports a statistics event and then forwards the view to
 * the listener set by setItemClickListener. The dialog registers as a package callback in onCreate
 * and unregisters in onDestroy. When a package shows up it rebuilds the slots, or, if none remain,
 * hands the host a click on the empty container.
 */
package app.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.callback.PackageCallback;
import app.dialog.BaseDialogFragment;
import app.dialog.BottomDialogStyle;
import app.download.manager.DownloadManager2;
import app.update.PackageManagerHelper;
import app.util2.AppInstallHelper;
import app.util2.DisplayUtil;
import app.util2.ListUtils;
import app.stat2.StatisticsManager;

import com.mobile.indiapp.R;
import com.mobile.indiapp.common.NineAppsApplication;
import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadCompleteDialog extends BaseDialogFragment implements
        View.OnClickListener, PackageCallback {
    public View mItemOne;
    public View mItemTwo;
    public View mItemThree;
    public View mItemFour;
    /**
     * Receives every click after this class has handled it, plus the direct empty-container click
     * from onPackageFound.
     */
    public View.OnClickListener mClickListener;
    /**
     * Installable tasks as bound by the last bindSlots call, in slot order. installAllCompleted
     * works from this list, not from a fresh query.
     */
    public List<DownloadTaskInfo> mCompleteInfo = new ArrayList<>();
    public View mRootView;
    public RequestManager mImageLoader;
    public BottomDialogStyle mDialogStyle = new BottomDialogStyle();

    @Override
    public int getLayoutRes() {
        // No resource here; onCreateView inflates its layout directly.
        return 0;
    }

    public static DismissListener getDialogHelper(DownloadCompleteDialog dialog) {
        return dialog.getListener();
    }

    /**
     * Returns the same listener as getDialogHelper. onBackPressed uses one for the null check and
     * the other for the call.
     */
    public static DismissListener getDialogHelperForBack(DownloadCompleteDialog dialog){
      return dialog.getListener();
    }
    /**
     * Collects the tasks that pass isInstallable, then moves business tasks to the front.
     * Collections.sort is stable, so each group keeps the map's iteration order.
     */
    public static List<DownloadTaskInfo> getCompletedTasks() {
        List<DownloadTaskInfo> list = new ArrayList<>();
        Collection<DownloadTaskInfo> values = DownloadManager2
                .getInstance().getDownloadTasks().values();
        for (DownloadTaskInfo downloadTaskInfo : values) {
            if (isInstallable(downloadTaskInfo)) {
                list.add(downloadTaskInfo);
            }
        }

        Collections.sort(list, new Comparator<DownloadTaskInfo>() {
            @Override
            public int compare(DownloadTaskInfo lhs,
                               DownloadTaskInfo rhs) {
                boolean lBusiness = lhs.isBussiness();
                boolean rBusiness = rhs.isBussiness();
                if (lBusiness == rBusiness) {
                    return 0;
                } else {
                    // Example: for a plain task A and a business task B, compare(A, B) returns 1,
                    // so B moves ahead of A. Two business tasks compare equal.
                    return lBusiness ? -1 : 1;
                }
            }
        });
        return list;
    }

    /**
     * Runs the full query and install check each time, so it costs as much as getCompletedTasks.
     */
    public static boolean hasCompletedTasks() {
        List<DownloadTaskInfo> completedTasks = getCompletedTasks();
        return ListUtils.isListNotEmpty(completedTasks);
    }

    /**
     * Every slot starts INVISIBLE, and bindSlots shows only the slots it fills. Slots left over
     * from an earlier, longer list are therefore hidden again.
     */
    public final void initSlots(View rootView) {
        mItemOne = (ViewGroup) rootView.findViewById(R.id.first_layout);
        mItemOne.setOnClickListener(this);


        mItemTwo = (ViewGroup) rootView.findViewById(R.id.second_layout);
        mItemTwo.setOnClickListener(this);

        mItemThree = (ViewGroup) rootView.findViewById(R.id.third_layout);
        mItemThree.setOnClickListener(this);

        mItemFour = (ViewGroup) rootView.findViewById(R.id.fourth_layout);
        mItemFour.setOnClickListener(this);

        this.mItemOne.setVisibility(View.INVISIBLE);
        this.mItemTwo.setVisibility(View.INVISIBLE);
        this.mItemThree.setVisibility(View.INVISIBLE);
        this.mItemFour.setVisibility(View.INVISIBLE);

    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.first_layout:
            case R.id.second_layout:
            case R.id.third_layout:
            case R.id.fourth_layout:
                // With no activity there is nothing to install from. Returning here also skips the
                // forwarded click at the end.
                if (getActivity() == null){
                    return;
                }
                // The tag is the task that bindSlots stored on this slot.
                DownloadTaskInfo taskInfo = (DownloadTaskInfo) v.getTag();

                // The source fields are set before installing so that the install carries this
                // dialog's codes. The package name replaces {PKGNAME}: for example, com.example.x
                // gives 216_1_2_0_com.example.x. String.valueOf turns a null name into "null".
                taskInfo.setFromLogtype("10010");
                taskInfo.setFromF("216_1_2_0_{PKGNAME}"
                        .replace("{PKGNAME}",
                                String.valueOf(taskInfo.getPackageName())));

                AppInstallHelper.installDownloadedTask(getActivity(), taskInfo);

                StatisticsManager.getInstance().report("10001",
                        "216_1_0_0_{PKGNAME}".replace("{PKGNAME}",
                                String.valueOf(taskInfo.getPackageName())));

                break;

            case R.id.continue_btn:
                // Installs from mCompleteInfo, the list last bound, not from a new query.
                installAllCompleted();
                StatisticsManager.getInstance().report("10001",
                        "216_1_1_0_0");
                break;
            case R.id.close_btn:
                StatisticsManager.getInstance().report("10001",
                        "216_4_0_0_0");
                break;
            case R.id.install_btn:
                StatisticsManager.getInstance().report("10001",
                        "216_2_0_0_0");
                break;
            case R.id.empty_container:

                StatisticsManager.getInstance().report("10001",
                        "216_3_0_0_0");

                break;
        }
        // Runs for every id, including ids the switch does not handle.
        if (mClickListener != null){
            mClickListener.onClick(v);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered for package events until onDestroy unregisters it.
        PackageManagerHelper.getInstance().register(this);
        // Glide is tied to this fragment, so icon loads follow its lifecycle.
        mImageLoader = Glide.with(this);
        StatisticsManager.getInstance().report("10010", "216_0_0_0_0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The two-argument inflate attaches the layout to container when container is not null,
        // and in that case returns container.
        View  rootView = inflater.inflate(R.layout.fragment_download_complete, container);


        return rootView;
    }

    @Override
    public void onDestroy() {
        PackageManagerHelper.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        // Queries afresh; bindSlots then filters the list again with isInstallable.
        List<DownloadTaskInfo> list =  getCompletedTasks();
        bindSlots(mRootView, list);
    }

    public final void installAllCompleted() {
        // Needs an earlier bindSlots call. Before that the list is empty and nothing happens.
        List<DownloadTaskInfo> completedInfo = mCompleteInfo;
        if (ListUtils.isListNotEmpty(completedInfo)) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Only the first business task is held back; later business tasks install in loop
            // order. Example: the sorted list [B1, B2, A], where B1 and B2 are business tasks,
            // installs B2, then A, then B1.
            DownloadTaskInfo interestTask = null;
            for (DownloadTaskInfo taskInfo : completedInfo) {
                taskInfo.setFromLogtype("10010");
                taskInfo.setFromF("216_1_2_0_{PKGNAME}"
                        .replace("{PKGNAME}",
                                String.valueOf(taskInfo.getPackageName())));
                // the first business task is installed last
                if (taskInfo.isBussiness() && interestTask == null) {
                    interestTask = taskInfo;
                    continue;
                }
                AppInstallHelper.installDownloadedTask(activity, taskInfo);
            }

            if (interestTask != null) {
                AppInstallHelper.installDownloadedTask(activity, interestTask);
            }
        }

    }


    /**
     * True only for a completed, non-silent task whose resource type is 0 and whose package is not
     * yet installed. The installed check uses the application instance. A null task gives false.
     */
    public static boolean isInstallable(DownloadTaskInfo taskInfo) {
        if (taskInfo == null) {
            return false;
        }
        return (taskInfo.getResType() == 0
                && (taskInfo.isCompleted())
                && !taskInfo.isSilenceDownload() && !AppInstallHelper
                .isPackageInstalled(NineAppsApplication.getInstance(),
                        taskInfo.getPackageName()));
    }

    public void setItemClickListener(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onBackPressed is overridden without calling super. The back key therefore only asks the
        // dismiss listener, if one is set, and does not cancel the dialog itself.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (getDialogHelper(DownloadCompleteDialog.this) != null) {
                    getDialogHelperForBack(DownloadCompleteDialog.this).onDismissRequested();
                }
            }
        };
    }

    @Override
    public void onPackageFound(PackageInfo packageInfo) {

        // Ignores events while the dialog is hidden or before onViewCreated has stored the root.
        if (!isVisible() || mRootView == null) {
            return;
        }
        List<DownloadTaskInfo> completedTasks = getCompletedTasks();

        if (ListUtils.isListNotEmpty(completedTasks)) {
            bindSlots(mRootView, completedTasks);
        } else if (mClickListener != null) {
            // With no installable tasks left, the empty-container view goes straight to the
            // listener. It bypasses this class's onClick, so that button's statistics event is not
            // reported.
            mClickListener.onClick(mRootView.findViewById(R.id.empty_container));
        }
    }

    public final void bindSlots(View v, List<DownloadTaskInfo> infos) {

        // The listeners are set again on every bind, replacing the same listener each time.
        v.findViewById(R.id.empty_container).setOnClickListener(this);
        v.findViewById(R.id.install_btn).setOnClickListener(this);
        v.findViewById(R.id.close_btn).setOnClickListener(this);
        v.findViewById(R.id.continue_btn).setOnClickListener(this);
        int i = 0;
        // Hides all four slots before the loop shows the ones that receive a task.
        initSlots(v);
        // Cleared and rebuilt so it matches the slots shown. Because infos is filtered again, a
        // package installed since the query is left out.
        mCompleteInfo.clear();

        for (DownloadTaskInfo taskInfo : infos) {
            if (!isInstallable(taskInfo)) {
                continue;
            }
            mCompleteInfo.add(taskInfo);
            ImageView imageView = null;
            TextView textView = null;

            // i counts only tasks that pass isInstallable, so installable tasks fill slots 0 to 3
            // in list order.
            switch (i) {
                case 0:
                    imageView = mItemOne.findViewById(R.id.image_view);
                    textView = mItemOne.findViewById(R.id.text);
                    mItemOne.setTag(taskInfo);
                    mItemOne.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    imageView = mItemTwo.findViewById(R.id.image_view);
                    textView = mItemTwo.findViewById(R.id.text);
                    mItemTwo.setTag(taskInfo);
                    mItemTwo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    imageView = mItemThree.findViewById(R.id.image_view);
                    textView = mItemThree.findViewById(R.id.text);
                    mItemThree.setTag(taskInfo);
                    mItemThree.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    imageView = mItemFour.findViewById(R.id.image_view);
                    textView = mItemFour.findViewById(R.id.text);
                    mItemFour.setTag(taskInfo);
                    mItemFour.setVisibility(View.VISIBLE);
                    break;

            }


            if (imageView != null) {

                // The default app icon is shown until the URL loads.
                RequestOptions options = RequestOptions.placeholderOf(R.drawable.ic_default_app_icon).centerCrop();
                // 12dp converted to pixels for the current density, used as the corner radius.
                int round = DisplayUtil.dp2px(NineAppsApplication.getInstance(), 12.0F);


                mImageLoader
                        .asDrawable()
                        .apply(options.transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(round)))
                        .load(taskInfo.getIconUrl())
                        .into(imageView);
            }
            if (textView != null) {
                textView.setText(taskInfo.getShowName());
            }
            i++;
            if (i > 4) {
                break;
            }
        }
    }

    @Override
    public void onPackageMissing(String packageName) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void applyWindowParams(WindowManager.LayoutParams lp) {
        mDialogStyle.applyWindowParams(lp);
    }


}
