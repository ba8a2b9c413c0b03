package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.activity.CommonWebViewActivity;
import com.mobile.indiapp.story.activity.StoryPageActivity;

import java.util.Calendar;
import java.util.Locale;

import app.storage.prefs.SystemInfo;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;
import app.update.PortalConfigManager;
import app.stat2.StatisticsManager;
import share.param.ShareHelper;
import story.manager.StoryResourceManager;

public class AboutFragment extends BaseStateFragment implements View.OnClickListener {

    // Counts taps that fall within the last three seconds
    public static class LoadTestThread extends Thread {

        /**
         * Number of recent taps at which the toast is shown; with 5, the fifth tap within three
         * seconds reaches it.
         */
        public static int threshold = 5;
        /**
         * Shared by every LoadTestThread and by onClick on the UI thread; volatile makes each
         * reader see the latest written count.
         */
        public static volatile int loadCount;

        @Override
        public void run() {
            // Each started thread adds one tap, holds it for three seconds, then removes it, so
            // the value tracks how many threads are still inside their window.
            ++loadCount;

            SystemClock.sleep(3000);

            // The guard keeps the count from going below zero.
            if(loadCount > 0) {
                --loadCount;
            }
        }
    }

    public LinearLayout shareLayout;

    public View debugView;

    public ToolbarView toolbarView;

    public TextView copyrightText;
    public LinearLayout storyLayout;
    public TextView privacyPolicyText;
    public TextView contentPolicyText;

    public ImageView logoImage;
    public TextView versionText;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the caller places the returned
        // view.
        View view = inflater.inflate(R.layout.about_fragment_layout, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds on the view the base class returns, so the fields point into the view actually
        // shown.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must run before onActivityCreated, which reads versionText, storyLayout and shareLayout.
     * Every looked-up id must exist in the layout, because each field is dereferenced right away
     * to attach this fragment as click listener.
     */
    public final void bindViews(View view) {
        logoImage = view.findViewById(R.id.img_logo);
        versionText = view.findViewById(R.id.version_txt);
        storyLayout = view.findViewById(R.id.layout_story);
        shareLayout = view.findViewById(R.id.layout_share);

        // about_thank_txt is the hidden tap target that onClick hands to LoadTestThread.
        debugView = view.findViewById(R.id.about_thank_txt);

        copyrightText = view.findViewById(R.id.copyright_txt);
        privacyPolicyText = view.findViewById(R.id.privacy_policy_txt);
        contentPolicyText = view.findViewById(R.id.content_policy_txt);

        shareLayout.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        versionText.setOnClickListener(this);
        storyLayout.setOnClickListener(this);
        debugView.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        contentPolicyText.setOnClickListener(this);

        // The current year, read from the device clock as a plain decimal string, is the format
        // argument of about_copyright.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        String calendarYear = String.valueOf(calendar.get(Calendar.YEAR));
        copyrightText.setText(getString(R.string.about_copyright, calendarYear));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        toolbarView.getStringRes(R.string.about);
        toolbarView.hideDownloadNotice();
        // The version name from SystemInfo gets a leading "V", so a name of 1.2 shows as V1.2.
        versionText.setText("V"+ SystemInfo.getVersionName(getActivity()));
        shareLayout.setOnClickListener(this);

        // The story entry shows only when a story config exists, its switch is 2 or 3, and
        // StoryResourceManager reports ready. Short-circuiting means ensureReady is called only
        // once the config checks pass. Any other case hides the entry with GONE, so it takes no
        // space.
        if (PortalConfigManager.getInstance().getStoryServerConfig() != null
                && (PortalConfigManager.getInstance().getStoryServerConfig().getStorySwitch() == 2
                || PortalConfigManager.getInstance().getStoryServerConfig().getStorySwitch() == 3)
                && StoryResourceManager.getInstance().ensureReady()) {
            storyLayout.setVisibility(View.VISIBLE);
            // The {D} placeholder becomes 1, so event 10010 is sent with 170_1_2_0_1 each time the
            // entry is shown.
            StatisticsManager.getInstance().trackEvent("10010",
                    "170_1_2_0_{D}".replace("{D}", "1"));
        } else {
            storyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        // toolbarView is assigned only here and is read in onActivityCreated.
        toolbarView = new ToolbarView(getActivity());
        return toolbarView;
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so each id handled here must match a view registered in
        // bindViews.
        int viewId = v.getId();
        switch (viewId) {
            case R.id.layout_share:
                ShareHelper.openFacebookPage(getActivity());
                // The template with type 2 gives 178_3_4_0_2; the story entry below sends the same
                // template with type 1.
                StatisticsManager.getInstance().trackEvent("10001",
                        "178_3_4_0_{type}".replace("{type}", "2"));
                break;
            case R.id.privacy_policy_txt: {
                // Both policy pages open in CommonWebViewActivity with the app name as its title
                // and null as the third argument.
                CommonWebViewActivity.startUrlWithSource(getContext(), "https://www.store.example/about/privacy_policy.html", null,
                        getString(R.string.app_name));
                break;
            }
            case R.id.content_policy_txt: {
                CommonWebViewActivity.startUrlWithSource(getContext(), "https://www.store.example/about/content_policy.html", null,
                        getString(R.string.app_name));
                break;
            }
            case R.id.about_thank_txt: {
                // Each tap starts its own thread; with threshold 5, a tap that finds five or more
                // taps still inside their window shows the toast.
                new LoadTestThread().start();

                if (LoadTestThread.loadCount >= LoadTestThread.threshold) {
                    Toast.makeText(getContext(), "LOAD_TEST_PATCH ENABLED", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case R.id.layout_story: {
                StatisticsManager.getInstance().trackEvent("10001",
                        "178_3_4_0_{type}".replace("{type}", "1"));
                // Opens the story page with the argument 2 after logging the tap.
                StoryPageActivity.start(getContext(), 2);
                break;
            }
            default:
                break;
        }
    }

}
