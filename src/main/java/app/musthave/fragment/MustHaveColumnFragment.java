/*
 * Shows one column of apps: its title and description above a three-column grid of selectable
 * apps. The column arrives through newInstance as a Parcelable argument and is saved again in
 * onSaveInstanceState. onViewCreated looks up the views, and onActivityCreated, which runs after
 * it, fills them. It also attaches an AppSelectAdapter that reports to the host activity when the
 * activity implements AppSelectionListener.
 */
package app.musthave.fragment;

import com.gamefun.apk2v.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseFragment;
import app.musthave.AppSelectionListener;
import app.musthave.adapter.AppSelectAdapter;
import app.ui.widget.GridSpacingDecoration;
import app.util2.DisplayUtil;

import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.biz.musthave.CustomGridLayoutManager;
import com.mobile.indiapp.biz.musthave.bean.MustHaveColumnBean;

import java.util.List;

public final class MustHaveColumnFragment extends BaseFragment {

  private static final String KEY_MUST_HAVE_COLUMN = "KEY_MUST_HAVE_COLUMN";

  public RecyclerView appsView;
  public TextView titleView;
  public TextView descriptionView;
  public AppSelectAdapter appsAdapter;

  public MustHaveColumnBean column;
  public List<AppDetails> apps;
  public AppSelectionListener listener;

  public static MustHaveColumnFragment newInstance(MustHaveColumnBean bean) {
    MustHaveColumnFragment fragment = new MustHaveColumnFragment();
    Bundle bundle = new Bundle();
    // Arguments survive re-creation of the fragment, unlike constructor parameters.
    bundle.putParcelable(KEY_MUST_HAVE_COLUMN, bean);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      column = args.getParcelable(KEY_MUST_HAVE_COLUMN);
    }
    // Saved state is read only when the arguments gave no column.
    if (column == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_MUST_HAVE_COLUMN)) {
      column = savedInstanceState.getParcelable(KEY_MUST_HAVE_COLUMN);
    }
    if (column != null) {
      // A listener set beforehand wins over the activity. Without any listener, items are bound
      // without selection handling and the layout is not compact.
      if (listener == null && getActivity() instanceof AppSelectionListener) {
        listener = (AppSelectionListener) getActivity();
      }
      boolean shouldUseCompactLayout = listener != null ? listener.shouldUseCompactLayout() : false;
      apps = column.getShowApps();
      titleView.setText(column.getTitle());
      descriptionView.setText(column.getDescription());
      CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), 3);
      layoutManager.setCompactLayout(shouldUseCompactLayout);
      appsView.setLayoutManager(layoutManager);
      // Splits the width left by three 106 dp cells into four equal gaps; if 106 dp is 318 px on a
      // 1080 px screen, each gap is (1080 − 954) / 4 = 31 px.
      int itemSpace = (DisplayUtil.getScreenWidth(getContext()) - DisplayUtil.dp2px(getContext(), 106) * 3) / 4;
      appsView.addItemDecoration(new GridSpacingDecoration(3, itemSpace, DisplayUtil.dp2px(getActivity(), 14), true));
      appsAdapter = new AppSelectAdapter(getActivity(), apps, listener);
      appsView.setAdapter(appsAdapter);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.musthave_column_fragment, container, false);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Keeps the column for the fallback read in onActivityCreated.
    outState.putParcelable(KEY_MUST_HAVE_COLUMN, column);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    titleView = view.findViewById(R.id.tv_title);
    descriptionView = view.findViewById(R.id.tv_description);
    appsView = view.findViewById(R.id.ry_column_apps);
  }
}
