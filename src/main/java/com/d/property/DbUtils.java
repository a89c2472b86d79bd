/*
 * Holds the static settings that Database.open reads, so config must be set before the first open.
 */
package com.d.property;

import com.common.core.SharedSettings;

public final class DbUtils {
    /**
     * Global configuration read by each Database when it opens.
     */
    public static SharedSettings config;
}
