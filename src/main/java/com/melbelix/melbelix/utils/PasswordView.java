package com.melbelix.melbelix.utils;

/**
 * Interface that all PassView needs to implement
 */
interface PasswordView {
    String getPassWord();

    void setPasswordType(PasswordType type);

    void setPasswordVisibility(boolean visible);

    void clearPassword();

    void setPassword(String newPassword);

    void togglePasswordVisibility();

}
