package com.tencent.mtt.base.ui.image;

public class UrlImageView {
}
