/*
 * Adds a per-image select-and-upload step to the local image viewer. The map records the pages the
 * user has unchecked, not the checked ones. The bottom checkbox is kept in step with that map on
 * every page switch and every toggle. finishWithSelection turns the map and the upload flag into a
 * result intent for the host's result handler.
 */
package com.tencent.mtt.external.reader.image;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.tencent.mtt.external.ResourceIds;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBCheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public class ReaderImageSelectList extends ReaderLocalListImage {

    /**
     * Holds the indices of unchecked pages, with key and value both equal to the page index. It is
     * never created here. onPageSwitched tolerates null, but the toggle listener and
     * finishWithSelection read it directly, so it must be assigned before either runs.
     */
    HashMap<Integer, Integer> selectedPositions;
    /**
     * Set only by the upload button. finishWithSelection reports it as ACTION 1, and otherwise as
     * ACTION 0.
     */
    protected boolean uploadRequested;
    protected QBCheckBox selectCheckBox;
    protected HeadTextView uploadButton;

    @Override
    public void onPageSwitched(int position, int lastPostion) {
        super.onPageSwitched(position, lastPostion);
        int index = getCurrentPageIndex();

        if (selectedPositions != null && selectCheckBox != null) {
            boolean selected = selectedPositions.containsValue(index);
            selectCheckBox.setChecked(!selected);//记录的是未选中的图片，所以要取反
        }
    }

    /**
     * Builds the result intent. UN_SELECT_PIC is put only when at least one page is unchecked, and
     * its array follows HashMap iteration order. For example, if pages 2 and 5 are unchecked, the
     * array holds 2 and 5 in an unspecified order.
     */
    public void finishWithSelection(boolean animation) {
        Intent intent = new Intent();

        int count = selectedPositions.size();
        if (count != 0) {
            int[] pos = new int[count];
            int i = 0;
            for (int value : selectedPositions.values()) {
                pos[i] = value;
                i++;
            }
            intent.putExtra("UN_SELECT_PIC", pos);
        }
        if (uploadRequested) {
            intent.putExtra("ACTION", 1);
        } else {
            intent.putExtra("ACTION", 0);
        }

        // Without a host or a result handler, the intent is built but never delivered.
        if (windowHost != null)
            if (windowHost.resultHandler != null)
                windowHost.resultHandler.finish(windowHost.getWindowId(), intent, animation);

    }

    @Override
    protected View createBottomView() {
        ArrayList<ImageTopBar.ToolbarItem> arrayList = new ArrayList<ImageTopBar.ToolbarItem>();

        // The checkbox ignores its own clicks. Toggling goes through the toolbar item's
        // clickListener below, which keeps the map and the box in step.
        selectCheckBox = new QBCheckBox(context);
        selectCheckBox.setClickable(false);

        uploadButton = new HeadTextView(context);
        uploadButton.setText(ResourceUtils.getString(ResourceIds.Ids.uploadText));
        uploadButton.setTextColors(ResourceIds.Integers.uploadTextColorNormal, ResourceIds.Integers.uploadTextColorPressed, ResourceIds.Integers.uploadTextColorDisabled, 255);
        uploadButton.setTextSize(ResourceUtils.getDimension(ResourceIds.Colors.uploadTextSize));
        uploadButton.setClickable(true);
        uploadButton.setEnabled(true);
        ImageTopBar.ToolbarItem imageItem = new ImageTopBar.ToolbarItem();
        imageItem.clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = getCurrentPageIndex();
                boolean selected = selectedPositions.containsValue(index);
                // Here "selected" means the page is in the unchecked set, so a tap re-checks it.
                // Because keys equal values, removing by the index as a key drops that entry.
                if (selected) {
                    //从未选中记录中移除，即重新选中
                    selectCheckBox.setChecked(true);
                    selectedPositions.remove(index);
                } else {
                    selectCheckBox.setChecked(false);
                    selectedPositions.put(index, index);
                }
                // Upload is disabled once every page is unchecked, for example 3 of 3. Re-checking
                // any single page enables it again.
                if (selectedPositions.size() == getPageCount()) {
                    uploadButton.setEnabled(false);
                } else {
                    uploadButton.setEnabled(true);
                }
            }
        };

        imageItem.tag = "checkbox";
        imageItem.view = selectCheckBox;
        arrayList.add(imageItem);
        {
            ImageTopBar.ToolbarItem item = new ImageTopBar.ToolbarItem();
            item.view = uploadButton;
            item.tag = "upload";
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the upload so the ACTION extra becomes 1, then closes the window.
                    uploadRequested = true;
                    dismissWindow();
                }
            });
            arrayList.add(item);
        }

        // Both items sit in one ImageTopBar anchored to the bottom edge: the checkbox first, then
        // the upload button.
        topBar = new ImageTopBar(context, arrayList);
        topBar.setVisibility(View.VISIBLE);
        topBar.setGravity(Gravity.BOTTOM);
        return topBar;
    }

    protected ReaderImageSelectList() {
        super(null, null, null);
    }


}
