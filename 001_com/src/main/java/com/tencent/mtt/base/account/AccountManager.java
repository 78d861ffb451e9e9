package com.tencent.mtt.base.account;

public interface AccountManager {
}
