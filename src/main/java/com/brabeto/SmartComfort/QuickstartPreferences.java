/*
 * Holds two public string constants shared by name across the program.
 */
package com.brabeto.SmartComfort;

public class QuickstartPreferences {

    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
