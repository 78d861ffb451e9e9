/*
 * Declares an empty interface that ImageViewerWindow2 implements and passes to
 * ImageShowState.setCallback.
 */
package com.tencent.mtt.external.reader.image;

public abstract interface ImageWindowCallback
{
}
