/*
 * Gson fills the private fields from the JSON keys. Each action getter copies its screen number
 * into the returned enum constant. A constant is shared by every entity, so its screenNum holds
 * whatever the latest getter call wrote, and it should be read right after that call.
 */
package com.mm.neopanicguard.neopg.objects;

import com.google.gson.annotations.SerializedName;

/**
 * One tutorial screen read from the tutorial asset: its texts and what its two buttons do. A
 * SHOW_SCREEN action goes on to the screen number given beside it.
 */
public class TutorialEntity {
    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("primary_text")
    private String primaryText;

    @SerializedName("secondary_text")
    private String secondaryText;

    @SerializedName("primary_action")
    private TutorialAction primaryAction;

    /**
     * A missing primary_screen key leaves 0, which is then copied onto the action.
     */
    @SerializedName("primary_screen")
    private int primaryScreen;

    @SerializedName("secondary_action")
    private TutorialAction secondaryAction;

    @SerializedName("secondary_screen")
    private int secondaryScreen;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public TutorialAction getPrimaryAction() {
        // A null action skips the copy, and the stored screen number goes unused.
        if (primaryAction != null) {
            primaryAction.screenNum = primaryScreen;
        }
        return primaryAction;
    }

    public TutorialAction getSecondaryAction() {
        if (secondaryAction != null) {
            secondaryAction.screenNum = secondaryScreen;
        }
        return secondaryAction;
    }

    public enum TutorialAction {
        SHOW_SCREEN, SKIP, TEST_ALERT;

        /**
         * There is one value per constant for the whole process, written by getPrimaryAction and
         * getSecondaryAction. For example, primary_screen 3 makes SHOW_SCREEN.getScreenNum()
         * return 3 until another getter call writes it.
         */
        private int screenNum;

        public int getScreenNum() {
            return screenNum;
        }
    }
}
