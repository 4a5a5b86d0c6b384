/*
 * Describes one menu button by name, link and icon, and fills a display title in the constructor
 * by looking up an Android string resource whose name equals the button name.
 */
package com.mm.neopanicguard.neopg.objects.login;

import com.mm.neopanicguard.neopg.cache.Session;

public class OAuthAppDynamicMenuButton
{
    private String mName;
    private String mLink;
    private String mIcon;

    /**
     * Marked transient, so Gson neither writes nor reads it; the title exists only when the
     * constructor found a resource or setTitle was called.
     */
    transient private String mTitle;

    public OAuthAppDynamicMenuButton(String mKey, String link, String mIcon) {
        this.mName = mKey;

        this.mLink = link;
        this.mIcon = mIcon;

        // Resources come from Session.unwrappedContext and the package name from Session.context,
        // so both must be set before a button is built. getIdentifier returns 0 when no string
        // resource named mName exists, and then mTitle stays null.
        int resId = Session.unwrappedContext.getResources().getIdentifier(mName, "string", Session.context.getPackageName());
        if (resId != 0)
            mTitle = Session.context.getString(resId);

    }

    public String getName()
    {
        return mName;
    }

    public String getLink()
    {
        return mLink;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    @Override
    public String toString()
    {
        return "OAuthAppDynamicMenuButton{" +
                "mName='" + mName + '\'' +
                ", mLink='" + mLink + '\'' +
                ", mIcon='" + mIcon + '\'' +
                '}';
    }
}
