/*
 * Keeps one shared pool of detail cards and hands them out by type. obtainView reuses a pooled
 * card whose index matches the type and whose checked flag is clear; if none is free, it builds
 * one with createView and adds it to the pool. Either way the card is marked checked before it is
 * returned. refreshAllViews pushes a skin change to the card classes and then to each pooled card
 * that is skin-switchable.
 */
package com.tencent.mtt.browser.homepage.feeds.card.view;

import android.content.Context;

import com.tencent.mtt.browser.homepage.feeds.MTT.HomepageFeedsSubInfoDetail;
import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;

import java.util.ArrayList;

public class FeedsViewFactory
{
    public static FeedsViewFactory sInstance = null;
    public static Object sLock = new Object();
    private ArrayList<FeedsCardCallback> mViews = new ArrayList<FeedsCardCallback>();

    private FeedsViewFactory()
    {

    }

    /**
     * Detail types 1, 2 and 3 pass through unchanged. A null detail or any other type maps to 0,
     * for which createView builds no card.
     */
    public static int getDetailType(HomepageFeedsSubInfoDetail detail)
    {
        int type = 0;
        if (detail != null)
        {
            switch (detail.type)
            {
                case 1:
                    type = 1;
                    break;
                case 2:
                    type = 2;
                    break;
                case 3:
                    type = 3;
                    break;
            }
        }

        return type;
    }

    /**
     * Creates the instance lazily and checks again under sLock, so two threads racing here still
     * create only one instance.
     */
    public static FeedsViewFactory getInstance()
    {
        if (sInstance == null)
        {
            synchronized (sLock)
            {
                if (sInstance == null)
                {
                    sInstance = new FeedsViewFactory();
                }
            }
        }
        return sInstance;
    }

    private FeedsCardCallback createView(Context context, int type)
    {
        FeedsCardCallback card = null;

        switch (type)
        {
            case 1:
                card = new FeedsDetailHeadView(context);
                break;
            case 2:
                card = new FeedsDetailGuideView(context);
                break;
            case 3:
                card = new FeedsDetailItemView(context);
                break;
        }

        return card;
    }

    public static void refreshAllViews()
    {
        FeedsImageView2.onSkinChanged();
        FeedsImageView.updateAlpha();
        FeedsDetailGuideView.onSkinChanged();
        FeedsDetailItemView.onSkinChanged();
        FeedsViewFactory.getInstance().switchSkin();
    }

    /**
     * Synchronized so that two callers can't claim the same free card. A returned card stays
     * claimed until its checked flag is cleared. An unknown type returns null and leaves the pool
     * untouched.
     */
    public synchronized FeedsCardCallback obtainView(Context context, int type)
    {
        FeedsCardCallback card = null;
        int size = mViews.size();
        for (int i = 0; i < size; i++)
        {
            FeedsCardCallback c = mViews.get(i);
            if (c.getIndex() == type && !c.isChecked())
            {
                card = c;
                break;
            }
        }
        if (card == null) {
            card = createView(context, type);
            if (card != null) {
                mViews.add(card);
            }
        }

        if (card != null) {
            card.setChecked(true);
        }
        return card;
    }

    public void switchSkin()
    {
        if (mViews != null)
        {
            for (FeedsCardCallback t : mViews)
            {
                if (t instanceof SkinSwitchable)
                {
                    ((SkinSwitchable) t).switchSkin();
                }
            }
        }
    }
}
