package com.tencent.mtt.base.utils.rom;

public class RomShortcutHelper {
}
