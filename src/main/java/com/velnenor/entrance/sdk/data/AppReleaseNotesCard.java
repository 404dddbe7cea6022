package com.velnenor.entrance.sdk.data;

import com.velnenor.entrance.sdk.internal.util.StringUtils;

import java.util.List;

/**
 * A text card presenting the release notes of an app, e.g. the changelog.
 * The sections are joined with HTML line breaks.
 */
public class AppReleaseNotesCard extends TextCard {

    private String mText;

    /**
     * Constructor.
     *
     * @param name
     *         A string resource for the card name.
     * @param contents
     *         A list of strings that will be presented as text in the card.
     */
    public AppReleaseNotesCard(int name, List<String> contents) {
        super(name);
        // Joined once here, so later changes to contents do not show. For "a", "b" the text is
        // "a<br />\nb".
        mText = StringUtils.join(contents, "<br />\n");
    }
    
    @Override
    public String getText() {
        return mText;
    }

}
