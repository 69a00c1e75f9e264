/*
 * Registers UserAccountFactory with HK2 so resources can have the current request's UserAccount
 * injected.
 */
package com.sylatro.webjar.web.provider;

import com.sylatro.webjar.entity.UserAccount;

import org.glassfish.hk2.utilities.binding.AbstractBinder;

public class UserAccountBinder extends AbstractBinder {

    @Override
    protected void configure() {
        bindFactory(UserAccountFactory.class).to(UserAccount.class);
    }
}
