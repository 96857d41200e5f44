/* Stand-in for the Gensee SDK, which is not available here: the service type. */
package com.gensee.common;

public enum ServiceType {
    ST_TRAINING
}
