/*
 * Supplies a SeedLogger that writes the header and then the message as two separate error-level
 * entries to this class's SLF4J logger, with priority 100.
 */
package com.pb.geocoding.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSeedLoggerProvider implements SeedLoggerProvider {

    private static final Logger logger = LoggerFactory.getLogger(DefaultSeedLoggerProvider.class);

    @Override
    public SeedLogger getSeedLogger() {
        return (header, message) -> {
            logger.error(header);
            logger.error(message);
        };
    }

    @Override
    public int priority() {
        return 100;
    }
}
