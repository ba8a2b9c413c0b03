/*
 * Supplies the XAPK list's empty state: the empty-XAPK drawable, the no-XAPK message and a third
 * argument of 0.
 */
package app.xapk.manager;

import app.fragment.BaseStateFragment;

import com.gamefun.apk2v.R;
import com.mobile.indiapp.bean.ResultResource;

public final class EmptyResultProvider extends BaseStateFragment.ResourceProvider {
    @Override
    public ResultResource emptyResource() {
        return new ResultResource(R.drawable.ic_empty_xapk, R.string.no_xapk, 0);
    }
}
