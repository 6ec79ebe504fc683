/*
 * Empty logger class with only a public no-argument constructor.
 */
package com.selrotor.core.log;

/**
 * The library's logger; each class creates one when it is loaded.
 */
public class Logger {
    public Logger() {
    }
}
