// Stand-in for the Hyphenate chat SDK (its served AAR needs native libraries): callback without a result value.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);
}
