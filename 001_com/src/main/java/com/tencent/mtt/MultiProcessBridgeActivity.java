/*
 * Hosts an optional BridgeListener and forwards activity results, start, stop and destroy to it,
 * each null-checked. Its other lifecycle overrides only call through to the superclass.
 * initFullWindow adds the fullscreen flag to the window.
 */
package com.tencent.mtt;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MultiProcessBridgeActivity extends QbActivityBase {
    public static final String TAG = "MultiProcessBridgeActivity";
    /**
     * Intent extra keys for the task type and an attached object.
     */
    public static final String EXTRA_KEY_TASK_TYPE = "task_type";

    public static final String EXTRA_KEY_OBJECT = "object";

    /**
     * Stays null until setListener is called; setListener(null) detaches the listener.
     */
    BridgeListener listener = null;

    private void handleIntent(Intent intent) {
        intent.getIntExtra(EXTRA_KEY_TASK_TYPE, -1);
    }

    public void initFullWindow() {
        Window w = getWindow();
        // Does nothing when there is no window or no attributes. The OR keeps flags that are
        // already set.
        if (w != null && w.getAttributes() != null) {
            WindowManager.LayoutParams attributes = w.getAttributes();
            attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            w.setAttributes(attributes);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(listener != null) {
            // The listener sees the result before the superclass does.
            listener.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(listener != null) {
            // The listener is told only after the superclass's onDestroy has run.
            listener.onDestroy();
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(listener != null) {
            // The listener is notified after the superclass's onStart.
            listener.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(listener != null) {
            listener.onStop();
        }
    }

    public void setListener(BridgeListener listener) {
        this.listener = listener;
    }

}
