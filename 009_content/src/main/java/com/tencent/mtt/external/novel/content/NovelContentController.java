package com.tencent.mtt.external.novel.content;

/** A page stack whose root page shows a book's chapters. */
public interface NovelContentController {
}
