package com.tencent.mtt.browser.db.user;

/** The name the free novel module uses for a stored reading session (see ReadActionBean). */
public class ReadActionEntity extends ReadActionBean {
}
