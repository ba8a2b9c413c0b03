/*
 * Sends the file URIs passed in the arguments to a Bluetooth send activity when the user taps the
 * share button. createContentView inflates the layout and styles the button, and bindViews wires
 * the button to onClick. onActivityCreated reads the URI list from the "share_array" argument and
 * titles the toolbar. A tap calls shareViaBluetooth, which builds the send intent and reports
 * failures as toasts.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;
import java.util.List;

import app.util2.DrawableFactory;
import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

public class BluetoothShareFragment extends BaseStateFragment implements
        View.OnClickListener {
    public Button shareButton;
    /**
     * Filled in onActivityCreated; when it is null, a tap shows only the share-failed toast.
     */
    public ArrayList<Uri> shareUris;
    public static BluetoothShareFragment newInstance() {
        return new BluetoothShareFragment();
    }

    /**
     * Targets the com.android.bluetooth package first; if the package manager finds no activity
     * for it, the target switches to another Bluetooth package. The intent carries every URI as
     * EXTRA_STREAM and is wrapped in a chooser titled "Share File". Any exception on the way,
     * including a missing activity, is printed and shown as the bluetooth_open_error toast.
     */
    public final void shareViaBluetooth() {
        if (shareUris != null) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                // The wildcard type lets files of any kind go out in one send.
                intent.setType("*/*");
                intent.setPackage("com.android.bluetooth");
                List<ResolveInfo> apps = NineAppsApplication.getInstance().getPackageManager().queryIntentActivities(intent, 32);
                if(apps == null || apps.size()<1){
                    intent.setPackage("com.mediatek.bluetooth");
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareUris);
                startActivity(Intent.createChooser(intent, "Share File"));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(
                        NineAppsApplication.getInstance(),
                        NineAppsApplication.getInstance().getString(
                                R.string.bluetooth_open_error), Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            Toast.makeText(NineAppsApplication.getInstance(),
                    NineAppsApplication.getInstance().getString(R.string.fils_share_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public BaseCardView createPresenter(Context context) {
        return new ToolbarView(context);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root element's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.bluetooth_share_layout, null);
        bindViews(view);
        // The button background is a drawable that DrawableFactory builds from ninetwobgbutton_bg1
        // with the given int arrays.
        shareButton.setBackground(DrawableFactory.loadWrappedDrawable(getContext(), R.drawable.ninetwobgbutton_bg1, new int[] {2}, new int[] {0xFF3C86D9}));
        return view;
    }

    public void bindViews(View view) {
        shareButton = view.findViewById(R.id.bluetooth_share_btn);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be read before any tap, since shareViaBluetooth uses this list. The toolbar from
        // createPresenter is cast back to ToolbarView to hide its download notice.
        shareUris = getArguments().getParcelableArrayList("share_array");
        getPresenter().getStringRes(R.string.sharing_by_bluetooth);
        ToolbarView presenter = (ToolbarView) getPresenter();
        presenter.hideDownloadNotice();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bluetooth_share_btn:
                shareViaBluetooth();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
