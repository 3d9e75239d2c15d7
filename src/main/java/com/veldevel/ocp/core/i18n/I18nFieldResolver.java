package com.veldevel.ocp.core.i18n;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.stereotype.Component;

/**
 * Resolves i18n keys of stored names and descriptions through the application's messages.
 */
@Component
public class I18nFieldResolver {

    @Autowired
    private MessageSource messageSource;

    /**
     * The message of the key for the locale, null when the key is blank or unknown.
     */
    public String resolve(String key, Locale locale) {
        if (key == null || key.isBlank()) {
            return null;
        }
        return messageSource.getMessage(key, null, null, locale);
    }
}
