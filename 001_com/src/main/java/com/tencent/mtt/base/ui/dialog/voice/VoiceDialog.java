package com.tencent.mtt.base.ui.dialog.voice;

public class VoiceDialog {
}
