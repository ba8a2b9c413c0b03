/*
 * Lists the categories of one type and, when one is tapped, swaps the matching app grid into a
 * container. Each concrete subclass supplies the type, soft or game, which drives the view model
 * fetch, the adapter and the tracking id. Categories come from CategoryViewModel and are observed
 * into the adapter. A click goes through onItemClick to selectCategory, which detaches the current
 * CategoryAppsFragment and attaches or adds the one for the tapped category, tagged by its id.
 * selectedCategoryId links these steps and is kept across recreation through the saved instance
 * state.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.list.CategoryAdapter;
import app.stat2.StatisticsManager;

import com.prinerel.model.home.OnItemClickListener;
import com.prinerel.viewmodel.category.CategoryViewModel;
import com.mobile.indiapp.R;
import com.mobile.indiapp.biz.category.bean.CategoryItem;

public abstract class CategoryTabFragment extends BaseStateFragment implements OnItemClickListener<CategoryItem> {

  public static class SoftTabFragment extends CategoryTabFragment {

    @Override public String getCategoryType() {
      return "soft";
    }
  }

  public static class GameTabFragment extends CategoryTabFragment {

    @Override public String getCategoryType() {
      return "game";
    }
  }

  public abstract String getCategoryType();

  public RecyclerView recyclerView;
  public CategoryAdapter adapter;
  /**
   * 0 means no category has been selected yet. Any other value equals the tag of the child
   * fragment most recently shown.
   */
  public int selectedCategoryId = 0;
  public CategoryViewModel viewModel;

  @Nullable @Override public View createContentView(
      LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_category, container, false);
  }

  @Override public void onContentCreated(@NonNull View content, @Nullable Bundle savedView) {
    recyclerView = content.findViewById(R.id.categories_recycler_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    adapter = new CategoryAdapter(getCategoryType(), this);
    recyclerView.setAdapter(adapter);
    showLoading();

    observeCategories();
    // Logs the tab view event with only the type id filled in: 3 for soft and 4 for game.
    StatisticsManager.getInstance().logEvent("10001", "200_{A}_0_0_0 "
        .replace("{A}", getTrackId()));
  }

  public final String getTrackId() {
    return getCategoryType().equals("soft") ? "3" : "4";
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    viewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
    if (savedInstanceState != null) {
      // Restored so that selectCategory can find the previously shown child fragment by its tag.
      selectedCategoryId = savedInstanceState.getInt("selected_category_id", 0);
    }
    setHasHeader(true);
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("selected_category_id", selectedCategoryId);
  }

  @Override public void onFirstShow(@Nullable Bundle savedState) {
    loadCategories();
  }

  @Override public void onRetry() {
    showLoading();
    loadCategories();
  }

  public final void loadCategories() {
    viewModel.fetchCategory(getCategoryType());
  }

  public final void observeCategories() {
    // An empty list shows the empty state; otherwise content is shown and the adapter receives the
    // list.
    viewModel.getCategories().observe(this, (categories) -> {
      if (categories.isEmpty()) {
        showEmpty();
      } else {
        showContent();
        adapter.setData(categories);
      }
    });
  }

  @Override public boolean isOverlay() {
    return false;
  }

  @Override public void onItemClick(View view, CategoryItem item, int pos) {
    selectCategory(item, pos);

    // Logs the click with the type id, the category id and the name stripped of underscores and
    // spaces, in the same form as the per-category tracking key.
    StatisticsManager.getInstance().logEvent("10001", "200_{A}_{B}_{C}_0"
        .replace("{A}", getTrackId()).replace("{B}", String.valueOf(item.id))
        .replace("{C}", item.name.replace("_", "").replace(" ", "")));
  }

  public final void selectCategory(CategoryItem item, int pos) {
    // Tapping the category that is already selected does nothing.
    if (selectedCategoryId == item.id) {
      return;
    }

    FragmentManager fm = getFragmentManager();
    if (fm == null) {
      return;
    }

    // When nothing is selected yet, there is no current fragment to detach.
    BaseStateFragment curFragment = (selectedCategoryId != 0) ?
        (BaseStateFragment) fm.findFragmentByTag(String.valueOf(selectedCategoryId)) : null;

    FragmentTransaction ft = fm.beginTransaction();
    if (curFragment != null && curFragment.isAdded()) {
      ft.detach(curFragment);
      // The detached fragment is told it is no longer visible straight away, before the
      // transaction is committed.
      curFragment.onInVisible(null);
    }

    Fragment fragment = (BaseStateFragment) fm.findFragmentByTag(String.valueOf(item.id));

    if (fragment == null) {
      fragment = CategoryAppsFragment.FACTORY.newInstance(getCategoryType(), item);
    }

    // A fragment created just now is neither added nor detached, so it is added to the container
    // under its id tag. Any fragment found by tag is attached instead.
    if (!fragment.isAdded() && !fragment.isDetached()) {
      ft.add(R.id.category_apps_wrapper, fragment, String.valueOf(item.id));
      ft.commit();
    } else {
      ft.attach(fragment);
      ft.commit();
    }
    // Runs the transaction synchronously so the fragment manager's state is settled before
    // selectedCategoryId moves to the new id.
    fm.executePendingTransactions();

    selectedCategoryId = item.id;

  }

}
