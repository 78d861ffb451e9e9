package com.tencent.mtt.browser.file;

/** Implemented by the file plug-in jar (com.tencent.mtt.filemgr.jar), which the host loads by name. */
public interface IBaiduyunManager
{
}
