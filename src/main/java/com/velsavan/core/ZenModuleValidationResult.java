/*
 * What a module's self-check found: the problems that its parts add; valid when there are none.
 */
package com.velsavan.core;

import java.util.ArrayList;
import java.util.List;

public class ZenModuleValidationResult {
    private final List<String> errors = new ArrayList<>();

    public void addError(String error) {
        errors.add(error);
    }

    public boolean isValid() {
        return errors.isEmpty();
    }

    @Override
    public String toString() {
        return isValid() ? "valid" : "invalid: " + errors;
    }
}
