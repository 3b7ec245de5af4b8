/*
 * Callbacks for each stage of a page's server request: requesting, response received, success,
 * failure or empty page.
 */
package z.sye.space.library;

public interface PageStateListener {
    /**
     * 请求服务器中
     */
    void onRequesting();

    /**
     * 请求得到响应
     */
    void onLoading();

    /**
     * 请求服务器成功
     */
    void onSucceed();

    /**
     * 请求服务器失败
     */
    void onError();

    /**
     * 空页面
     */
    void onEmpty();
}
