package com.tencent.mtt.base.ui.notification;

public class NotificationDialog {
}
