/*
 * Pulls the specials list out of a page list result, and gives null when the result itself is
 * null.
 */
package app.specials.pagedata;

import app.list.ResultConverter;

import com.mobile.indiapp.biz.specials.bean.SpecialsPageItem;
import com.mobile.indiapp.biz.specials.bean.SpecialsPageListData;

import java.util.List;

public class SpecialsPageListExtractor implements ResultConverter<SpecialsPageListData, SpecialsPageItem> {
	@Override
	public List<SpecialsPageItem> convert(SpecialsPageListData result) {
		return result != null ? result.specials : null;
	}
}
