/*
 * Passes each loaded page of specials items through unchanged, so the list the loader returns is
 * the list the page shows.
 */
package app.specials.pagedata;

import app.list.ResultConverter;

import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;

import java.util.List;

public class SpecialsPageItemsConverter implements ResultConverter<List<SpecialsPageItem>, SpecialsPageItem> {
	@Override
	public List<SpecialsPageItem> convert(List<SpecialsPageItem> items) {
		return items;
	}
}
