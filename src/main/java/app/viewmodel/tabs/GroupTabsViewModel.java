/*
 * Owns three tab fragments, built once with the view model in a fixed order: 0 GamePostFragment, 1
 * MiniGamesFragment, 2 MyGamesFragment. publishTabs hands that list to observers of groups, the
 * tab callbacks forward to the fragment at an index, and handleEnterIntent logs an entry event and
 * picks the starting index.
 */
package app.viewmodel.tabs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.feed.gamepost.GamePostFragment;
import app.fragment.BaseFragment;
import app.fragment.BaseStateFragment;
import app.sp.hook.EventTracker;

import com.prinerel.fragment.h5game.MiniGamesFragment;
import com.prinerel.fragment.h5game.MyGamesFragment;

import kotlin.collections.CollectionsKt;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class GroupTabsViewModel extends ViewModel {

    private final List<BaseStateFragment> tabs = CollectionsKt.listOf(new BaseStateFragment[]{GamePostFragment.Companion.newInstance(),
            MiniGamesFragment.Companion.newInstance(),
            MyGamesFragment.Companion.newInstance()});

    private final MutableLiveData<List<BaseFragment>> groupsSource = new MutableLiveData<>();
    private final LiveData<List<BaseFragment>> groups = groupsSource;

    public final LiveData<List<BaseFragment>> getGroups() {
        return groups;
    }

    public final void publishTabs() {
        // Publishes the stored list itself, so observers get the same fragment instances on every
        // call.
        groupsSource.setValue((List) tabs);
    }

    /**
     * An index outside 0 to 2 is ignored through getOrNull; otherwise the fragment's onInVisible
     * gets the bundle.
     */
    public final void onTabSelected(int index, Bundle bundle) {
        BaseFragment tab = CollectionsKt.getOrNull(tabs, index);
        if (tab != null) {
            tab.onInVisible(bundle);
        }
    }

    public final void onTabReselected(int index, Bundle bundle) {
        BaseStateFragment tab = CollectionsKt.getOrNull(tabs, index);
        if (tab != null) {
            tab.onVisible(bundle);
        }
    }


    /**
     * @return tabIndex
     * */
    public final int handleEnterIntent(Intent intent) {
        // With no data URI or no fragment parameter, group_enter is logged with the default source
        // and tab 0 is chosen.
        Uri uri = intent.getData();
        if (uri == null) {
            EventTracker.trackPostEvent("group_enter", null, null, new String[]{"f", "1007_0_0_0_0"});
            return 0;
        }
        String target = uri.getQueryParameter("fragment");
        if (TextUtils.isEmpty(target)) {
            EventTracker.trackPostEvent("group_enter", null, null, new String[]{"f", "1007_0_0_0_0"});
            return 0;
        }
        int section = 1;
        String value = uri.getQueryParameter("logF");
        // Only a fragment value equal to miniGame selects tab 1 and logs minigame_box_enter, with
        // logF replacing the default source when present. For fragment=miniGame and logF=x, the
        // event carries f=x and 1 is returned; any other value returns 0.
        if (target != null && target.hashCode() == -1360207639 && target.equals("miniGame")) {
            EventTracker.trackPostEvent("minigame_box_enter", null, null, new String[]{"f", value == null ? "1006_0_0_0_0" : value});
        } else {
            EventTracker.trackPostEvent("group_enter", null, null, new String[]{"f", value == null ? "1007_0_0_0_0" : value});
            section = 0;
        }
        return section;
    }


}
