/*
 * Helpers shared by the models. detach returns the plain copy a Detachable gives, or null for null,
 * so copy constructors can detach optional linked records in one call.
 */
package com.ixmerex.fan.model;

import com.ixmerex.fan.model.realm.Detachable;

public class ModelUtil {

    @SuppressWarnings("unchecked")
    public static <T extends Detachable> T detach(T model) {
        return model == null ? null : (T) model.getDetached();
    }
}
