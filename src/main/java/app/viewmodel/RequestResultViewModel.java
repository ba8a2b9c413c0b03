/*
 * Turns one request result into updates on three LiveData streams. A null entity, an unsuccessful
 * one, or a successful one without data goes to failure; otherwise data and then response are
 * published. Subclasses can override prepareData and prepareResponse to transform what is
 * published.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.sp.hook.ResourceHelper;

import com.prinerel.model.RequestFailure;
import com.prinerel.net.ResponseEntity;
import com.gamefun.apk2v.R;

/**
 * @param <T> represent the response data
 *
 * 主要逻辑是分发请求结果，如果成功，则 publish data，否者发布 request failure 信息。
 */
public class RequestResultViewModel<T> extends ViewModel {

    /**
     * Each public LiveData is the same object as its mutable source, exposed under the read-only
     * type so callers see no setValue.
     */
    private final MutableLiveData<ResponseEntity<T>> responseSource = new MutableLiveData<>();
    private final LiveData<ResponseEntity<T>> response = responseSource;

    private final MutableLiveData<T> dataSource = new MutableLiveData<>();
    private final LiveData<T> data = dataSource;

    private final MutableLiveData<RequestFailure> failureSource = new MutableLiveData<>();
    private final LiveData<RequestFailure> failure = failureSource;

    public final LiveData<ResponseEntity<T>> getResponse() {
        return response;
    }

    public final LiveData<T> getData() {
        return data;
    }

    public final LiveData<RequestFailure> getFailure() {
        return failure;
    }

    /**
     * Uses setValue, so it must run on the main thread. A null entity yields code -1000; the other
     * two failures keep t.code and differ only in message. On success, fromCache is written onto
     * the entity before publishing.
     */
    public final void dispatchRequestResult(ResponseEntity<T> t, boolean fromCache) {
        if (t == null) {
            failureSource.setValue(new RequestFailure(-1000, ResourceHelper.getStringById(R.string.err_response_null), fromCache));
        } else {
            if (!t.isSuccess()) {
                failureSource.setValue(new RequestFailure(t.code, ResourceHelper.getStringById(R.string.no_Internet), fromCache));
            } else {
                T data = t.data;
                if (data == null) {
                    failureSource.setValue(new RequestFailure(t.code, ResourceHelper.getStringById(R.string.no_more_data), fromCache));
                } else {
                    t.fromCache = fromCache;
                    // Data is published before response, so data observers are notified first.
                    this.dataSource.setValue(this.prepareData(data));
                    this.responseSource.setValue(this.prepareResponse(t));
                }
            }
        }
    }


    public T prepareData(T t) {
        return t;
    }


    public ResponseEntity<T> prepareResponse(ResponseEntity<T> t) {
        return t;
    }
}
