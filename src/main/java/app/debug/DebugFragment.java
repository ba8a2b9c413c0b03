/*
 * Debug screen that lets a tester toggle three stored flags, view and copy device identifiers,
 * override the country code and AB slot, upload logs and trigger a must-have reload.
 * onContentCreated registers this fragment as the click listener for each row and save button, and
 * fills the views from stored preferences. onClick routes each click by view id either to save a
 * change or to start an action. Flags and overrides live in the "pref_debug" named preferences, so
 * values saved here are read back the next time the screen is built. Views are looked up through a
 * cache that onDestroyView empties.
 */
package app.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.storage.prefs.SystemInfo;
import app.util2.ToastUtils;
import app.fragment.BaseStateFragment;
import app.sdk.setup.ActivationHelper;
import app.update.MustHaveManager;
import app.util2.ClipboardUtils;
import app.util2.PrefsStore;

import com.mobile.indiapp.R;
import com.mobile.indiapp.common.NineAppsApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;
import java.util.concurrent.Executors;

public final class DebugFragment extends BaseStateFragment implements View.OnClickListener {

    /**
     * Maps view ids to views in the current hierarchy; created lazily on first lookup and cleared
     * on view destruction so views from an old hierarchy are not handed out.
     */
    public HashMap viewCache;
    /**
     * Shared factory; each create() call builds a new fragment instance.
     */
    public static final DebugFragment.DebugFragmentFactory FACTORY = new DebugFragment.DebugFragmentFactory(null);

    @Override
    public void onContentCreated(View view, Bundle savedInst) {
        // Every row and both save buttons share this fragment as listener, and onClick tells them
        // apart by view id.
        view.findViewById(R.id.sv_network_switch).setOnClickListener(this);
        view.findViewById(R.id.sv_log_switch).setOnClickListener(this);
        view.findViewById(R.id.sv_log_export).setOnClickListener(this);
        view.findViewById(R.id.sv_crash_switch).setOnClickListener(this);
        view.findViewById(R.id.sv_copy_push_token).setOnClickListener(this);
        view.findViewById(R.id.sv_copy_did).setOnClickListener(this);
        view.findViewById(R.id.sv_copy_channel).setOnClickListener(this);
        view.findViewById(R.id.sv_upload_mh).setOnClickListener(this);
        ((Button) this._$_findCachedViewById(R.id.btn_country_save)).setOnClickListener(this);
        ((Button) this._$_findCachedViewById(R.id.btn_abslot_save)).setOnClickListener(this);
        // Each switch icon shows its stored flag through its selected state, defaulting to off
        // when nothing was saved; onClick flips the same key later.
        boolean networkSwitch = PrefsStore.getBooleanFromNamedPrefs("pref_debug", "network_switch", false);
        ImageView iv_switch_network = (ImageView) this._$_findCachedViewById(R.id.iv_switch_network);
        iv_switch_network.setSelected(networkSwitch);

        boolean logSwitch = PrefsStore.getBooleanFromNamedPrefs("pref_debug", "log_switch", false);
        ImageView iv_switch_log = (ImageView) this._$_findCachedViewById(R.id.iv_switch_log);
        iv_switch_log.setSelected(logSwitch);
        boolean crashSwitch = PrefsStore.getBooleanFromNamedPrefs("pref_debug", "crash_switch", false);
        ImageView iv_switch_crash = (ImageView) this._$_findCachedViewById(R.id.iv_switch_crash);
        iv_switch_crash.setSelected(crashSwitch);
        // Push token defaults to an empty string, so the label stays blank when no token was
        // stored.
        String pushToken = PrefsStore.getStringFromNamedPrefs(PrefsStore.pushDataPrefsName, "push_token", "");
        TextView ver = (TextView) this._$_findCachedViewById(R.id.pushTokenTv);
        ver.setText(pushToken);
        TextView didTv = (TextView) this._$_findCachedViewById(R.id.didTv);
        didTv.setText(ActivationHelper.getDid());
        TextView chn = (TextView) this._$_findCachedViewById(R.id.channelTv);
        chn.setText(ActivationHelper.getActivationCode());
        // A saved custom AB slot wins; when it is null or empty the activation id is shown
        // instead, so saving an empty field brings back the default display.
        CharSequence abSlot = PrefsStore.getStringFromNamedPrefs("pref_debug", "custom_abslot", "");
        if (abSlot == null || abSlot.length() == 0) {
            abSlot = ActivationHelper.getActivationId();
        }
        TextView email = (TextView) this._$_findCachedViewById(R.id.abslotTv);
        email.setText(abSlot);
        updateCountryText();
    }

    /**
     * Shows the saved custom country id when it is non-empty, otherwise the system country code;
     * runs at setup and again after a save so the label reflects the override at once.
     */
    public final void updateCountryText() {
        String cus_cou = PrefsStore.getStringFromNamedPrefs("pref_debug", "custom_cou_id", "");
        String cou_str;
        if (TextUtils.isEmpty(cus_cou)) {
            cou_str = SystemInfo.getCountryCode(this.getActivity());
        } else {
            cou_str = cus_cou;
        }
        TextView country = (TextView) this._$_findCachedViewById(R.id.countryTv);
        country.setText(cou_str);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInst) {
        View view = inflater.inflate(R.layout.fragment_debug, container, false);
        return view;
    }

    /**
     * Copies only non-empty text, using the application context for the clipboard, then shows a
     * toast; null or empty content shows a different toast and leaves the clipboard untouched.
     */
    public final void copyToClipboard(String content) {
        if (content != null && content.length() != 0) {
            ClipboardUtils.copyToClipboard(NineAppsApplication.getContext(), content);
            ToastUtils.show(this.getContext(), "\u590d\u5236\u6210\u529f");
        } else {
            ToastUtils.show(this.getContext(), "\u5185\u5bb9\u4e3a\u7a7a\uff0c\u590d\u5236\u5931\u8d25");
        }

    }

    @Override
    public void onClick(View v) {
        boolean selected;
        switch(v.getId()) {
            // Saves the field text as is, even when empty; the AB slot label is not refreshed
            // here, so the new value appears only when onContentCreated runs again.
            case R.id.btn_abslot_save:
                PrefsStore.putStringInNamedPrefs("pref_debug", "custom_abslot", ((EditText) this._$_findCachedViewById(R.id.abslot_edit)).getText().toString());
                ToastUtils.show(this.getContext(), "abslot\u4fee\u6539\u6210\u529f");
                break;
            case R.id.btn_country_save:
                PrefsStore.clearAll();
                // Saves the typed country id and then refreshes the label, which falls back to the
                // system code if the typed text was empty.
                PrefsStore.putStringInNamedPrefs("pref_debug", "custom_cou_id", ((EditText) this._$_findCachedViewById(R.id.cou_edit)).getText().toString());
                ToastUtils.show(this.getContext(), "\u56fd\u5bb6\u7801\u4fee\u6539\u6210\u529f");
                this.updateCountryText();
                break;
            case R.id.sv_copy_channel:
                this.copyToClipboard(ActivationHelper.getActivationCode());
                break;
            case R.id.sv_copy_did:
                this.copyToClipboard(ActivationHelper.getDid());
                break;
            case R.id.sv_copy_push_token:
                // Reads the token from preferences again rather than from the label text.
                this.copyToClipboard(PrefsStore.getStringFromNamedPrefs(PrefsStore.pushDataPrefsName, "push_token", ""));
                break;
            case R.id.sv_crash_switch:
                // Each switch inverts the icon's selected state and stores that same inverted
                // value, keeping view and preference in step; for example a selected icon becomes
                // unselected and crash_switch is saved as false.
                ImageView switchView = (ImageView) this._$_findCachedViewById(R.id.iv_switch_crash);
                selected = switchView.isSelected();
                switchView = (ImageView) this._$_findCachedViewById(R.id.iv_switch_crash);
                switchView.setSelected(!selected);
                PrefsStore.putBooleanInNamedPrefs("pref_debug", "crash_switch", !selected);
                break;
            case R.id.sv_log_export:

                // The upload runs on a new single-thread executor, so the zipping that
                // LogUploader.uploadFile does before sending happens off the click's thread.
                Executors.newSingleThreadExecutor().submit(UploadLogRunnable.INSTANCE);

                break;
            case R.id.sv_log_switch:
                switchView = (ImageView) this._$_findCachedViewById(R.id.iv_switch_log);
                selected = switchView.isSelected();
                switchView = (ImageView) this._$_findCachedViewById(R.id.iv_switch_log);
                switchView.setSelected(!selected);
                PrefsStore.putBooleanInNamedPrefs("pref_debug", "log_switch", !selected);
                break;
            case R.id.sv_network_switch:
                switchView = (ImageView) this._$_findCachedViewById(R.id.iv_switch_network);
                selected = switchView.isSelected();
                switchView = (ImageView) this._$_findCachedViewById(R.id.iv_switch_network);
                switchView.setSelected(!selected);
                PrefsStore.putBooleanInNamedPrefs("pref_debug", "network_switch", !selected);
                break;
            case R.id.sv_upload_mh:
                MustHaveManager.getInstance().forceLoad();
        }

    }

    public void _$_clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Returns the cached view for an id, searching the fragment's root view on a miss, and returns
     * null without caching when the fragment has no view. A null search result is stored but still
     * reads as a miss, so the next call searches again.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            cached = root.findViewById(id);
            this.viewCache.put(id, cached);
        }
        return cached;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the super call drops references to the destroyed hierarchy, so a
        // recreated view gets fresh lookups.
        this._$_clearFindViewByIdCache();
    }

    /**
     * Stateless task whose single shared INSTANCE, built in the static initializer, is submitted
     * for every log export; run only delegates to LogUploader.uploadLogs.
     */
    public static final class UploadLogRunnable implements Runnable {
        public static final UploadLogRunnable INSTANCE;

        public UploadLogRunnable() {
        }

        @Override
        public final void run() {
            LogUploader.uploadLogs();
        }

        static {
            UploadLogRunnable runnable = new UploadLogRunnable();
            INSTANCE = runnable;
        }
    }

    public static final class DebugFragmentFactory {
        public final DebugFragment create() {
            return new DebugFragment();
        }

        public DebugFragmentFactory() {
        }

        /**
         * Only delegates to the no-argument constructor; FACTORY is built through it with null.
         */
        public DebugFragmentFactory(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
