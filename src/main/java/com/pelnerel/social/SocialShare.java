package com.pelnerel.social;

public class SocialShare {

    // The text that a post starts with; the user may change it in the dialog.
    public static String getPostTextFacebook() {
        return "Look what I have drawn!";
    }
}
