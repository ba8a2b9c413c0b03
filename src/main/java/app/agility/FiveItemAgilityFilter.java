/*
 * Accepts a loaded list only when it holds exactly five entries; null or empty lists are rejected.
 */
package app.agility;

import app.util2.ListUtils;

import com.mobile.indiapp.bean.Agility;

import java.util.List;

public class FiveItemAgilityFilter implements AgilityLoader.AgilityFilter {

    @Override
    public boolean accept(List<Agility> agility) {
        return ListUtils.isListNotEmpty(agility) && agility.size() == 5;
    }
}
