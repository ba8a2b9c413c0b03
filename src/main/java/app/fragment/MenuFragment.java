/*
 * Shows a menu page whose content comes from the app_version_container layout, with a ToolbarView
 * as the overlay presenter. onCreate keeps the activity as a context. onCreateView, through the
 * base class, calls createPresenter, which stores the toolbar. onActivityCreated, which runs
 * later, sets the title and hides the download notice, so it relies on the presenter existing by
 * then. No header is requested, so no loading or state views are built.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gamefun.apk2v.R;

import app.ui.widget.BaseCardView;
import app.ui.widget.ToolbarView;

public class MenuFragment extends BaseStateFragment implements View.OnClickListener {

    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    public ToolbarView menuPresenter;

    public Context hostContext;

    @Override
    public BaseCardView createPresenter(Context context) {
        // Stored so onActivityCreated can reach the toolbar; the base class keeps it as the
        // presenter too.
        menuPresenter = new ToolbarView(getActivity());
        return menuPresenter;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedStates) {
        // Inflated against the container without attaching; the base class adds it to its own root
        // layout.
        return inflater.inflate(R.layout.app_version_container, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        menuPresenter.setTitle(hostContext.getString(R.string.menu_widget_text));
        menuPresenter.hideDownloadNotice();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        hostContext = getActivity();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
