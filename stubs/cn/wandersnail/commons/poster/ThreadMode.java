// Stand-in for the wandersnail commons ThreadMode: the thread on which observer methods are called.
package cn.wandersnail.commons.poster;

public enum ThreadMode {
    /** On the main thread. */
    MAIN,
    /** On a background thread of the library. */
    BACKGROUND
}
