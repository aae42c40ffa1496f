/*
 * Stand-in for org.xutils.common.Callback of xUtils 3, which no package registry serves. Written
 * from the app's callbacks: CommonCallback, CacheCallback (onCache), Cancelable (what request()
 * returns) and CancelledException.
 * The nested callback types extend Callback, so callers can write CancelledException unqualified.
 */
package org.xutils.common;

public interface Callback {

    interface CommonCallback<ResultType> extends Callback {

        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    /**
     * There is no cache here, so onCache is never called: every answer comes through onSuccess.
     */
    interface CacheCallback<ResultType> extends CommonCallback<ResultType> {

        boolean onCache(ResultType result);
    }

    interface Cancelable {

        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {

        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
