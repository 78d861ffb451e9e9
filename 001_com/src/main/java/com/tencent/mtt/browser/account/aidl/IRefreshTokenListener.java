package com.tencent.mtt.browser.account.aidl;

import android.os.IInterface;

import com.tencent.mtt.browser.account.listener.TokenRefreshListener;

/** A token-refresh listener that other processes of the browser can hold. */
public interface IRefreshTokenListener extends TokenRefreshListener, IInterface {
}
