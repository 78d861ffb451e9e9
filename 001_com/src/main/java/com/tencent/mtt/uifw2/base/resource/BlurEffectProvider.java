package com.tencent.mtt.uifw2.base.resource;

/** Hands the framework the host's blur effect. */
public interface BlurEffectProvider {
	BlurEffect getBlurEffect();
}
