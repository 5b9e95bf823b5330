/*
 * Result of checking a social login's email against the app's server.
 */
package com.vallenex.theflist.services.social;

import java.io.Serializable;

public enum FCSocialEmailStatus implements Serializable {
    NOT_VALID, LOGIN_ERROR, NOT_REGISTERED, ALREADY_REGISTERED;
}
