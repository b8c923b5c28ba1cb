package com.fenreren.product.error;

import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;

/**
 * Checks the errors a task logged against the errors the build expects. The build passes when
 * each logged error matches one expected description and each description is matched.
 */
public final class ErrorTaskContainer {
    private final List<ErrorDescription> descriptions = new ArrayList<ErrorDescription>();
    private boolean omitWarnings;

    public void setOmitWarnings(boolean omitWarnings) {
        this.omitWarnings = omitWarnings;
    }

    public void addConfiguredErrorDescription(ErrorDescription description) {
        this.descriptions.add(description);
    }

    /**
     * Compares the logged errors with the expected ones; fails the build with what differs.
     */
    public void outputError(ErrorLog errorLog) {
        List<ErrorDescription> unmatched = new ArrayList<ErrorDescription>(this.descriptions);
        StringBuilder differences = new StringBuilder();
        for (int i = 0; i <= errorLog.lastIndex; i++) {
            LocalizedError error = errorLog.errors[i];
            if (this.omitWarnings && error.isWarning()) {
                continue;
            }
            String message = LocalizedError.formatMessage(error.code, error.args, error.getMessages());
            ErrorDescription match = null;
            for (ErrorDescription description : unmatched) {
                if (description.matches(error, message)) {
                    match = description;
                    break;
                }
            }
            if (match == null) {
                differences.append("Unexpected ").append(error.getLabel()).append(" ").append(message).append('\n');
            } else {
                unmatched.remove(match);
            }
        }
        for (ErrorDescription description : unmatched) {
            differences.append("Expected error not logged: ").append(description).append('\n');
        }
        errorLog.lastIndex = -1;
        if (differences.length() > 0) {
            throw new BuildException("Logged errors differ from the expected errors:\n" + differences);
        }
    }
}
