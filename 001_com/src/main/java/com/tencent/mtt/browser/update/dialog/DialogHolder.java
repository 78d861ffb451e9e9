/*
 * Holds a main and a secondary alert dialog, both null until assigned.
 */
package com.tencent.mtt.browser.update.dialog;

import com.tencent.mtt.base.ui.dialog.AlertDialog;

public class DialogHolder {
    AlertDialog mainDialog = null;
    AlertDialog subDialog = null;
}
