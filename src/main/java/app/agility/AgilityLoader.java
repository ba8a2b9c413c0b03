/*
 * Fetches the Agility list for one id and hands it to a listener: execute sends an AgilityRequest
 * with this object as callback, and a non-empty result reaches onLoaded only if the optional
 * filter accepts it.
 */
package app.agility;

import app.net.BaseRequest;
import app.util2.ListUtils;

import com.mobile.indiapp.bean.Agility;

import java.util.List;

public class AgilityLoader implements BaseRequest.Callback<List<Agility>> {

    public int agilityId;
    public AgilityListener listener;
    public AgilityFilter filter;

    public AgilityLoader(int agilityId, AgilityListener listener, AgilityFilter filter) {
        this.agilityId = agilityId;
        this.listener = listener;
        this.filter = filter;
    }

    public void execute() {
        AgilityRequest.create(agilityId, this).send();
    }

    @Override
    public void onResponseSuccess(List<Agility> agilities, Object extendObject, boolean fromCache) {
        boolean validDate = ListUtils.isListNotEmpty(agilities);
        if (validDate && listener != null) {
            if (filter == null || filter.accept(agilities)) {
                listener.onLoaded(agilities);
            }
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object extendObject) {
        //do nothing
    }

    public interface AgilityListener {
        void onLoaded(List<Agility> agilities);
    }

    public interface AgilityFilter {
        boolean accept(List<Agility> agility);
    }
}
