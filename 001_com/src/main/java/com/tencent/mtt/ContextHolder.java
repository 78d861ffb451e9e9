package com.tencent.mtt;

/** The application context under the name some pages import; the same holder as AppContext. */
public class ContextHolder extends AppContext {
}
