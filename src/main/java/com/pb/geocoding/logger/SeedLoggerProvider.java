/*
 * Contract for providers of a SeedLogger, each also carrying a Weighted priority.
 */
package com.pb.geocoding.logger;

public interface SeedLoggerProvider extends Weighted {

    SeedLogger getSeedLogger();
}
