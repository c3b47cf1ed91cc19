/*
 * The login types; their names are what gets stored as the last login type and sent to the server.
 */
package io.lorrerel.channel;

public enum LorreRelChannelType {
    NONE,
    GUEST,
    GOOGLE
}
