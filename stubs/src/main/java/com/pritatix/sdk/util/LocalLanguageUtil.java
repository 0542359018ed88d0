package com.pritatix.sdk.util;

/**
 * Stand-in for the publisher SDK's class (the real SDK is not served): the SDK's current language
 * and the first privacy text shown to the player.
 */
public class LocalLanguageUtil {

    /**
     * The property that holds the version of the privacy texts.
     */
    static final String LANGUAGE_VERSION = "languageVersion";

    private static final LocalLanguageUtil INSTANCE = new LocalLanguageUtil();

    private volatile String currentLanguage = "";

    private LocalLanguageUtil() {
    }

    public static LocalLanguageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The language set by initSDK or switchLanguage; "" before either.
     */
    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String language) {
        currentLanguage = language == null ? "" : language;
    }

    /**
     * The first privacy text: the string lt_privacy_common_read_protocol.
     */
    public String getFirstPrivacyInfo() {
        return ResUtil.getLocalString("lt_privacy_common_read_protocol");
    }

    /**
     * The language of the first privacy text: the current language.
     */
    public String getFirstPrivacyLanguageCode() {
        return getCurrentLanguage();
    }

    /**
     * The version of the first privacy text: the property languageVersion.
     */
    public String getFirstPrivacyLanguageVersion() {
        return PropertiesUtil.getPropertiesValue(LANGUAGE_VERSION);
    }
}
