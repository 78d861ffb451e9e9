package com.tencent.mtt.browser.update.dialog;

import com.tencent.mtt.base.ui.dialog.CommonDialog;

/**
 * Holds a main and a secondary dialog reference, both null until assigned.
 */
public class DialogHolder {
    CommonDialog mainDialog = null;
    CommonDialog subDialog = null;
}
