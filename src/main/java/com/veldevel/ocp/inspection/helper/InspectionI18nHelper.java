package com.veldevel.ocp.inspection.helper;

import com.veldevel.ocp.core.i18n.I18nFieldResolver;
import com.veldevel.ocp.inspection.internal.util.InspectionUtils;

import java.util.Locale;

/**
 * Names and descriptions come from their i18n key when it resolves, else from the stored text, whose
 * '|'-separated segments are the Chinese and the English message.
 */
public class InspectionI18nHelper {

    public static String resolveName(String key, String text, I18nFieldResolver resolver, Locale locale) {
        return resolve(key, text, resolver, locale);
    }

    public static String resolveDescription(String key, String text, I18nFieldResolver resolver,
        Locale locale) {
        return resolve(key, text, resolver, locale);
    }

    private static String resolve(String key, String text, I18nFieldResolver resolver, Locale locale) {
        String resolved = resolver.resolve(key, locale);
        if (resolved != null || text == null) {
            return resolved;
        }
        if (locale != null && Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return InspectionUtils.tryToGetEnglishMessage(text);
        }
        return text.split("\\|", -1)[0];
    }
}
