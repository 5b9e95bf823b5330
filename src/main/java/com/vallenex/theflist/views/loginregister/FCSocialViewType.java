/*
 * The three screens the social button block can be built for.
 */
package com.vallenex.theflist.views.loginregister;

public enum FCSocialViewType {LOGIN_REGISTER, REGISTER, LOGIN}
