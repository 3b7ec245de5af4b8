/*
 * Lists the five states a page's server request can be in.
 */
package z.sye.space.library.utils;

public enum PageState {
    LOADING,
    EMPTY,
    ERROR,
    SUCCEED,
    REQEUSTING;
}
