/*
 * The school an app is built for, with its own design; a School in every other respect.
 */
package com.ixmerex.fan.model.realm;

public class CustomDesignSchool extends School {}
