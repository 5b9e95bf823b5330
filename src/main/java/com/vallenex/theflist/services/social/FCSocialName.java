/*
 * Identifies the sign-in provider; NO_SOCIAL means none is set.
 */
package com.vallenex.theflist.services.social;

public enum FCSocialName {
    NO_SOCIAL, FACEBOOK, GOOGLE, MAILRU, YANDEX, VK;
}
