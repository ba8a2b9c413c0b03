/*
 * Contract for an ad item view that receives an OwnAdBean and an AlvaLixListener.
 */
package app.alvalix.view;

import com.mobile.indiapp.biz.ownad.OwnAdBean;

public interface AlvaLixItemView {
    void bind(OwnAdBean data, AlvaLixListener listener);
}
