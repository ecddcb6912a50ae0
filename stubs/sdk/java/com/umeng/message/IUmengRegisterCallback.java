// Stand-in for the Umeng push SDK (not on Maven Central): the registration callback, as the app implements it.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
