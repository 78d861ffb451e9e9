package com.tencent.mtt.base.ui.dialog;

public interface MenuItemClickListener {
}
