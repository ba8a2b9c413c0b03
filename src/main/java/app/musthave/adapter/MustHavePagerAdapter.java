/*
 * Feeds the pager one MustHaveColumnFragment per column bean; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
 */
package app.musthave.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.musthave.fragment.MustHaveColumnFragment;

import com.mobile.indiapp.biz.musthave.bean.MustHaveColumnBean;

import java.util.List;

public class MustHavePagerAdapter extends FragmentPagerAdapter {

  public List<MustHaveColumnBean> columns;

  /**
   * Only stores the list; it does not call notifyDataSetChanged.
   */
  public void setColumns(List<MustHaveColumnBean> columns) {
    this.columns = columns;
  }

  public MustHavePagerAdapter(FragmentManager fm) {
    super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
  }

  @Override
  public int getCount() {
    // No columns means no pages.
    return columns == null ? 0 : columns.size();
  }

  @Override
  public Fragment getItem(int position) {
    // Called for a position whose fragment the manager does not hold yet; the column reaches the
    // fragment as an argument.
    MustHaveColumnBean column = columns.get(position);
    MustHaveColumnFragment fragment = MustHaveColumnFragment.newInstance(column);
    return fragment;
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    MustHaveColumnFragment fragment = (MustHaveColumnFragment) object;
    super.setPrimaryItem(container, position, object);
  }
}
