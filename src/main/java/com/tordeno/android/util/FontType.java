package com.tordeno.android.util;

/** The weights of the club's custom font (PacesetterCustomFontDetails.fonts), see ApplicationPS.getCustomFont. */
public enum FontType {
    THIN, REGULAR, BOLD, ITALIC, MEDIUM, HEAVY
}
