/*
 * Supplies a single view through getView.
 */
package com.tencent.mtt.search.ui;

import android.view.View;

public interface ViewProvider {
    View getView();
}
