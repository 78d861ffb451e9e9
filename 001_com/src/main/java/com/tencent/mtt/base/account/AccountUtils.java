package com.tencent.mtt.base.account;

public class AccountUtils {
}
