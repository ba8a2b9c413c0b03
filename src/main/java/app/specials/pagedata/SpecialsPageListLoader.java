/*
 * Loads one page of the specials list by sending a list request that carries the hot flag fixed at
 * construction, and reads the page number back from the finished request.
 */
package app.specials.pagedata;

import app.list.PageLoader;
import app.net.BaseRequest;
import app.net.CacheRequest;
import specials.request.SpecialsListRequest;

import com.mobile.indiapp.biz.specials.bean.SpecialsPageListData;

public class SpecialsPageListLoader implements PageLoader<SpecialsPageListData> {
	/**
	 * Selects which list each request asks for: SpecialsPageFragment passes true and
	 * SpecialsRecommendFragment passes false.
	 */
	public boolean hot;

	public SpecialsPageListLoader(boolean hot) {
		this.hot = hot;
	}

	@Override
	public void loadPage(boolean refresh, int page, BaseRequest.Callback callback) {
		SpecialsListRequest.create(refresh, hot, page, callback).send();
	}

	@Override
	public int parsePage(CacheRequest request) {
		return ((SpecialsListRequest) request).page;
	}
}
