/*
 * Keeps the UsernameRegisterFragment it was built with and declares no methods of its own.
 */
package com.brileren.internal;

public final class RegisterActionListener implements ActionIconListener {
    public final UsernameRegisterFragment owner;

    public RegisterActionListener(UsernameRegisterFragment owner) {

        this.owner = owner;
    }
}
