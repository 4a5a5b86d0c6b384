/*
 * Builds and draws the rows of a slide-out menu list, made of section headers and clickable
 * entries, and maps row positions back to which menu action they stand for. The constructor fills
 * itemClasses once, in a fixed order: an account header, the top static items, an optional
 * evidence button, server-supplied dynamic buttons, then the caller's bottom items with headers
 * placed before some of them. The get…Index methods scan that list for a title resource and return
 * its position. The is… methods compare a clicked position with those results. getView renders a
 * row by position and sends clicks to the registered listener with that same position.
 */
package com.mm.neopanicguard.neopg.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mm.neopanicguard.neopg.R;
import com.mm.neopanicguard.neopg.RemoteConfig_;
import com.mm.neopanicguard.neopg.cache.Session;
import com.mm.neopanicguard.neopg.objects.login.OAuthAppDynamicMenuButton;
import com.mm.neopanicguard.neopg.objects.login.SettingsResponse;
import com.mm.neopanicguard.neopg.util.Utils;
import com.mm.neopanicguard.neopg.view.SingleLineTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SlideMenuAdapter extends BaseAdapter {
    /**
     * ID-s of special items, returned when the item is not in the menu
     */
    private static final int MEETING_ID = -2;
    /**
     * Distinct negative values let a caller tell which item is missing and never confuse them with
     * -1; isDynamic, isEvidence and getUrlForButton treat both as non-positions.
     */
    private static final int JOURNEY_ID = -3;

    /**
     * Each field pair uses -1 or null for "absent": the title comes from textInt when it is not
     * -1, otherwise from textString. The icon comes from drawableInt, then drawable, then
     * mDrawableUrl.
     */
    public static class ItemClass {
        int textInt;
        String textString;
        int drawableInt;
        Drawable drawable;
        boolean isDynamic = false;
        boolean isEvidence = false;
        String mDrawableUrl;
        /**
         * Read only when isDynamic is set.
         */
        String urlForButton = null;

        ItemClass(int textInt, String textString, int drawableInt, Drawable drawable) {
            this.textInt = textInt;
            this.textString = textString;
            this.drawableInt = drawableInt;
            this.drawable = drawable;
        }

        public boolean isHeader() {
            return false;
        }
    }

    /**
     * Differs only in isHeader, which picks the header layout in getView and hides the row's icon.
     */
    public static class HeaderClass extends ItemClass {

        public HeaderClass(int textInt, String textString, int drawableInt, Drawable drawable) {
            super(textInt, textString, drawableInt, drawable);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    // Top menu strings list should be unique
    private List<Integer> topMenuStaticItemTitleOrder = Arrays.asList(
            R.string.menu_array_profile,
            R.string.menu_array_contacts,
            R.string.menu_array_change_login_details
    );
    // Order of icons should correspond for titles
    private int[] topMenuStaticItemIcons = {
            R.drawable.ic_menu_profile,
            R.drawable.ic_menu_friends,
            R.drawable.ic_menu_update_pin
    };
    /**
     * Must be set before any row is clicked, because each row's click handler calls it without a
     * null check.
     */
    private OnClickToItemListener onClickToItemListner;
    private Context context;

    /**
     * Index in this list equals the row position in the list view; nothing changes it after the
     * constructor.
     */
    private ArrayList<ItemClass> itemClasses;

    public interface OnClickToItemListener {
        void selectedItemPosition(int position);
    }

    public void setOnClickToItemListner(OnClickToItemListener onClickToItemListner) {
        this.onClickToItemListner = onClickToItemListner;
    }

    public SlideMenuAdapter(Context context, int backgroundColor, List<Integer> bottomMenuStaticItemTitleOrder, List<Integer> bottomMenuStaticItemIcons) {
        // Setting static items header
        itemClasses = new ArrayList<>();

        this.context = context;
        // The header has no icon, so drawableInt is -1 and drawable is null.
        itemClasses.add(new SlideMenuAdapter.HeaderClass(R.string.account, null, -1, null));

        // Setting static menu items top list
        for (int i = 0; i < topMenuStaticItemTitleOrder.size(); i++) {
            // Contacts is added only when remote config reports feature "ec". The other top items
            // are always added.
            if (topMenuStaticItemTitleOrder.get(i) != R.string.menu_array_contacts
                    || RemoteConfig_.getInstance_(Session.context).hasFeature("ec")) {
                // Titles and icons are parallel arrays indexed by the same i, so skipping contacts
                // still pairs each remaining title with its own icon.
                itemClasses.add(new SlideMenuAdapter.ItemClass(topMenuStaticItemTitleOrder.get(i), null, topMenuStaticItemIcons[i], null));
            }
        }

        // Setting evidence button
        SettingsResponse.SettingsData data = Session.getInstance().getSettingsData();
        // The evidence entry takes its title and drawable from settings, with -1 for both resource
        // ids.
        if (data.enable_evidences) {
            ItemClass button = new ItemClass(-1, data.evidences_button_name, -1, data.evidences_drawable);
            button.isEvidence = true;
            itemClasses.add(button);
        }

        // Setting dynamic menu buttons
        List<OAuthAppDynamicMenuButton> buttons = data.getDynamicButtons();
        if (buttons != null) {
            for (OAuthAppDynamicMenuButton b : buttons) {
                ItemClass nextButton = new ItemClass(-1, b.getName(), -1, null);
                nextButton.isDynamic = true;
                nextButton.urlForButton = b.getLink();
                nextButton.mDrawableUrl = b.getIcon();
                itemClasses.add(nextButton);
            }
        }

        // Setting static menu items bottom list
        for (int i = 0; i < bottomMenuStaticItemTitleOrder.size(); i++) {
            // bottomMenuStaticItemIcons must have at least as many entries as the title list,
            // since it is read at the same i.
            int id = bottomMenuStaticItemTitleOrder.get(i);

            // Headers go in just before the item that opens their section. With no evidence or
            // dynamic buttons, ec on, and bottom list [home_home, action_settings, home_exit],
            // home lands at 4, the app-and-device header at 5, settings at 6, a blank header at 7
            // and exit at 8.
            if (id == R.string.action_settings) {
                itemClasses.add(new SlideMenuAdapter.HeaderClass(R.string.app_and_device, null, -1, null));
            }
            if (id == R.string.menu_array_manage_subscription) {
                itemClasses.add(new SlideMenuAdapter.HeaderClass(R.string.plus_plus, null, -1, null));
            }

            if (id == R.string.menu_array_support) {
                itemClasses.add(new SlideMenuAdapter.HeaderClass(R.string.menu_help, null, -1, null));
            }
            if (id == R.string.home_exit) {
                // A header with no text and no icon, drawn as an empty section row above exit.
                itemClasses.add(new SlideMenuAdapter.HeaderClass(-1, null, -1, null));
            }
            itemClasses.add(new SlideMenuAdapter.ItemClass(id, null, bottomMenuStaticItemIcons.get(i), null));
        }
    }


    /**
     * Returns the position of the first item with this title resource, found by a linear scan.
     * indexOf uses ItemClass identity here, since equals is not overridden, so it yields that
     * item's own index. Returns -1 when absent; the sibling getters follow the same pattern.
     */
    public int getHomeIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.home_home) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getProfileIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.menu_array_profile) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    /**
     * Returns JOURNEY_ID rather than -1 when absent, as getMeetingIndex does with MEETING_ID.
     */
    public int getJourneyIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.home_journey) {
                return itemClasses.indexOf(i);
            }
        }
        return JOURNEY_ID;
    }

    public int getContactsIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.menu_array_contacts) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getManageSubscriptionIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.menu_array_manage_subscription) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getChangeLoginDetailsIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.menu_array_change_login_details) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getMeetingIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.menu_array_meeting) {
                return itemClasses.indexOf(i);
            }
        }
        return MEETING_ID;
    }

    public int getRestartTutorialIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.restart_tutorial) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getIntegrationsIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.integrations) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getSettingsIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.action_settings) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getAlertProfileIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.alert_profile) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getSupportIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.menu_array_support) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getExitIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.home_exit) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getTestAlarmIndex() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.start_test_alarm) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    public int getWalletPosition() {
        for (ItemClass i : itemClasses) {
            if (i.textInt == R.string.home_file_wallet) {
                return itemClasses.indexOf(i);
            }
        }
        return -1;
    }

    /**
     * Compares the position with a fresh scan on each call. The sibling is… methods work the same
     * way.
     */
    public boolean isHome(int index) {
        return index == getHomeIndex();
    }

    public boolean isProfile(int index) {
        return index == getProfileIndex();
    }

    public boolean isJourney(int index) {
        return index == getJourneyIndex();
    }

    public boolean isContacts(int index) {
        return index == getContactsIndex();
    }

    public boolean isManageSubscription(int index) {
        return index == getManageSubscriptionIndex();
    }

    public boolean isChangeLoginDetails(int index) {
        return index == getChangeLoginDetailsIndex();
    }

    public boolean isMeeting(int index) {
        return index == getMeetingIndex();
    }

    public boolean isRestartTutorial(int index) {
        return index == getRestartTutorialIndex();
    }

    public boolean isIntegrations(int index) {
        return index == getIntegrationsIndex();
    }

    /**
     * Any index other than the three sentinels must be a valid list position, or get throws.
     */
    public boolean isDynamic(int index) {
        if (index == -1 || index == MEETING_ID || index == JOURNEY_ID) {// Not-found and special ids are not list positions
            return false;
        }
        return itemClasses.get(index).isDynamic;
    }

    public boolean isEvidence(int index) {
        if (index == -1 || index == MEETING_ID || index == JOURNEY_ID) { // Not-found and special ids are not list positions
            return false;
        }
        return itemClasses.get(index).isEvidence;
    }

    public boolean isSettings(int index) {
        return index == getSettingsIndex();
    }

    public boolean isAlertProfile(int index) {
        return index == getAlertProfileIndex();
    }

    public boolean isWallet(int index) {
        return index == getWalletPosition();
    }

    /**
     * The extra index >= 0 check keeps a not-found -1 from counting as support.
     */
    public boolean isSupport(int index) {
        return index >= 0 && index == getSupportIndex();
    }

    public boolean isExit(int index) {
        return index == getExitIndex();
    }

    public boolean isTestAlarm(int index) {
        return index == getTestAlarmIndex();
    }

    /**
     * Non-dynamic rows and sentinel indices both give an empty string instead of null.
     */
    public String getUrlForButton(int index) {
        if (index == -1 || index == MEETING_ID || index == JOURNEY_ID) {// Not-found and special ids are not list positions
            return "";
        }
        if (itemClasses.get(index).isDynamic) {
            return itemClasses.get(index).urlForButton;
        }
        return "";
    }

    @Override
    public int getCount() {
        return itemClasses.size();
    }

    /**
     * Rows are identified by position through the index and is… methods, not through item objects.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater li = LayoutInflater.from(context);
        ItemClass itemClass = itemClasses.get(position);

        // A new row is inflated on every call and convertView is not reused. Each row therefore
        // gets its own listener and its own Glide target.
        View view = li.inflate(itemClass.isHeader() ? R.layout.item_header_list : R.layout.item_menu_list, null);

        ImageView imageView = view.findViewById(R.id.menu_icon);
        TextView textView = (TextView) view.findViewById(R.id.textView4);

        // Selecting the text view lets marquee ellipsizing, if the layout sets it, scroll long
        // titles.
        textView.setSelected(true);

        // This one black value is used as the text colour for non-header rows and as every icon
        // tint below.
        final int color = context.getResources().getColor(R.color.black);
        if (!itemClass.isHeader()) {
            textView.setTextColor(color);
        }
        // TEXT_SIZE of -1 means no shared size has been set, so the layout's size stays. Other
        // values are applied in pixels.
        if (SingleLineTextView.TEXT_SIZE != -1) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SingleLineTextView.TEXT_SIZE);
        }

        // Only the first character is upper-cased, so "settings" shows as "Settings". Titles must
        // be non-empty, since substring(0, 1) needs one character. With neither source, the
        // layout's text stays.
        if (itemClass.textInt != -1) {
            String text = context.getString(itemClass.textInt);
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
            textView.setText(text);
        } else if (itemClass.textString != null) {
            String text = itemClass.textString;
            text = text.substring(0, 1).toUpperCase() + text.substring(1);
            textView.setText(text);
        }

        // The icon is tinted black twice: on the drawable before it becomes a bitmap, and again on
        // the ImageView.
        if (itemClass.drawableInt != -1) {
            Drawable d = Session.context.getResources().getDrawable(itemClass.drawableInt);
            d.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            imageView.setImageBitmap(Utils.drawableToBitmap(d));
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        // A supplied drawable overrides any resource icon set just above. Without one, the code
        // falls through to a URL load.
        if (itemClass.drawable != null) {
            imageView.setImageBitmap(Utils.drawableToBitmap(itemClass.drawable));
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            String url = itemClass.mDrawableUrl;
            if (url != null && !itemClass.mDrawableUrl.startsWith("https:")) {
                url = "https:" + itemClass.mDrawableUrl;
            }
            Glide.with(context)
                    .load(url)
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(Drawable arg0) {
                        }

                        @Override
                        public void onResourceReady(@NonNull final Drawable resource, Transition<? super Drawable> transition) {

                            // The loaded drawable is applied in a runnable posted to a Handler on
                            // the current thread's looper. It first gets a cyan multiply filter,
                            // then the view gets the black tint.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                public void run() {
                                    imageView.setImageDrawable(resource);
                                    imageView.getDrawable().setColorFilter(Color.CYAN, PorterDuff.Mode.MULTIPLY);
                                    imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                }
                            });

                        }
                    });
        }

        // Headers never show an icon, even if a load above completes later.
        if (itemClass.isHeader()) {
            imageView.setVisibility(View.GONE);
        }

        // This replaces the view's earlier SRC_IN filter with a multiply filter of the same black.
        imageView.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The captured position is the list index, which is why the is… methods can be fed the
        // listener's argument directly.
        view.setOnClickListener(v -> onClickToItemListner.selectedItemPosition(position));

        parent.getParent();

        return view;
    }
}
