/*
 * Fetches one page of specials items by building and sending a page request with the refresh flag,
 * page number and callback, and reads the page number back from a finished request.
 */
package app.specials.pagedata;

import app.list.PageLoader;
import app.net.BaseRequest;
import app.net.CacheRequest;
import specials.request.SpecialsPageRequest;

import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;

import java.util.List;

public class SpecialsPageItemsLoader implements PageLoader<List<SpecialsPageItem>> {
	@Override
	public void loadPage(boolean refresh, int page, BaseRequest.Callback callback) {
		SpecialsPageRequest.create(refresh, page, callback).send();
	}

	@Override
	public int parsePage(CacheRequest request) {
		// The cast assumes the request is one that loadPage built; any other CacheRequest type
		// throws ClassCastException here.
		return ((SpecialsPageRequest) request).page;
	}
}
