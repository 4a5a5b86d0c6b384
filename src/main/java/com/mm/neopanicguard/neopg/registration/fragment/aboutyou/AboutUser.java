/*
 * Holds the About-you answers shared with AboutYouFragment and turns them into form fields: gender
 * and the registration token are always added, while each spinner-backed value is added only once
 * it differs from the placeholder text given to the constructor.
 */
package com.mm.neopanicguard.neopg.registration.fragment.aboutyou;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class AboutUser {
    public String gender = "Male";
    /**
     * Index of the checked gender radio button in the fragment's array; -1 means none has been
     * recorded yet.
     */
    int rbIsChecked = -1;

    public int spGenderPosition = -1;
    public int spHairColorPosition = -1;
    public int spEyeColorPosition = -1;
    public int spBuildPosition = -1;
    public int spHeightPosition = -1;
    private final String spInitialText;
    public String hairColor;
    public String eyeColor;
    public String build;
    public String height;

    /**
     * Set true only by the fragment's Next button; Skip and the tab links leave it false.
     */
    public boolean sendData;

    public AboutUser(String spInitialText) {
        this.spInitialText = spInitialText;
        this.hairColor = this.spInitialText;
        this.eyeColor = this.spInitialText;
        this.build = this.spInitialText;
        this.height = this.spInitialText;
        sendData = false;
    }

    public MultiValueMap<String, String> multiValueMap(String regToken) {
        MultiValueMap<String, String> map = new LinkedMultiValueMap<>();
        map.add("gender",gender);

        map.add("data[hash]",regToken);

        // For example, with placeholder "Select", a hairColor of "Brown" is added, while a height
        // still equal to "Select" is left out of the map.
        if (!this.hairColor.equals(spInitialText)) {
            map.add("hairColor",this.hairColor);
        }

        if (!this.eyeColor.equals(this.spInitialText)) {
            map.add("eyeColor",this.eyeColor);
        }

        if (!this.build.equals(this.spInitialText)) {
            map.add("build",this.build);
        }

        if (!this.height.equals(this.spInitialText)) {
            map.add("height",this.height);
        }

        return map;
    }
}
