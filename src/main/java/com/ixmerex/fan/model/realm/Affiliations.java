/*
 * The groups a user can follow as demographics: fans (parents included) and current students.
 */
package com.ixmerex.fan.model.realm;

public enum Affiliations {
    FAN,
    CURRENT_STUDENT
}
