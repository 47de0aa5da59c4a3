package com.pb.geocoding.logger.context;

import com.pb.geocoding.logger.SeedLogger;
import com.pb.geocoding.logger.SeedLoggerProvider;
import com.pb.geocoding.logger.Weighted;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class that provides access to the current SeedLogger instance (if one is available)
 * via a ServiceLoader
 */
public class LoggerContext {

    private static final Logger logger = LoggerFactory.getLogger(LoggerContext.class);

    /**
     * Finds a {@link SeedLogger} instance using the ServiceLoader utility to load the
     * current classpath provided {@link SeedLoggerProvider}s in priority order
     *
     * @return the first SeedLogger returned by a provider, or null if none was found
     */
    public static SeedLogger getSeedLoggerOrNull() {
        // Nothing is cached, so every call scans the classpath and creates the providers again.
        ClassLoader classLoader = getContextClassLoader();
        return findSeedLoggerInClassLoader(classLoader);
    }


    /**
     * Find a SeedLogger for the given ClassLoader
     *
     * @param classLoader the ClassLoader to find a SeedLogger for
     *
     * @return SeedLogger for the given ClassLoader instance or null if one was not found.
     */
    private static SeedLogger findSeedLoggerInClassLoader(final ClassLoader classLoader){

        if (logger.isDebugEnabled()) {
            logger.debug("No cached ServiceManager for class loader: " + classLoader);
        }

        ServiceLoader<SeedLoggerProvider> loader = ServiceLoader.load(SeedLoggerProvider.class);

        Iterator<SeedLoggerProvider> iter = loader.iterator();

        List<SeedLoggerProvider> providers = new ArrayList<SeedLoggerProvider>();
        // The iterator creates each provider as it goes. A provider that fails to load throws
        // ServiceConfigurationError here, and nothing catches it.
        while(iter.hasNext()){
            providers.add(iter.next());
        }

        // The sort fixes which provider is asked first. Collections.sort is stable, so providers
        // of equal weight stay in classpath discovery order.
        Collections.sort(providers, new Weighted.WeightedComparator());

        if (logger.isDebugEnabled()) {
            logger.debug("Found " + providers.size() + " SeedLoggerProvider implementations...");
        }

        SeedLogger seedLogger = null;
        // Only the first provider that returns a non-null SeedLogger is used, and later providers
        // are never asked. An empty list, or one where every provider returns null, leaves null.
        for (SeedLoggerProvider provider : providers) {
            seedLogger = provider.getSeedLogger();
            if (logger.isDebugEnabled()) {
                if (seedLogger != null) {
                    logger.debug("Provider " + provider.getClass().getName() +
                            " returned SeedLogger: " + seedLogger.getClass().getName());
                } else {
                    logger.debug("No SeedLogger provided by " + provider.getClass().getName());
                }
            }
            if (seedLogger != null) {
                break;
            }
        }

        return seedLogger;
    }

    /**
     * Get the Context ClassLoader for the current Thread
     *
     * @return the Context ClassLoader for the current Thread
     *
     * @throws IllegalStateException thrown if the context class loader is null
     */
    private static ClassLoader getContextClassLoader(){

        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        // A null context loader throws, so getSeedLoggerOrNull can fail instead of returning null.
        if( classLoader == null ){
            throw new IllegalStateException("Unable to get the context class loader for the current thread!");
        }

        return classLoader;
    }
}
