/*
 * Turns command-line arguments into optional preferences, a job name and the job's arguments, then
 * builds the configuration and asks the first factory found by ServiceLoader for a geocoder. main
 * lets readPreferences consume the leading "--" option pairs before it removes the job name, so
 * the remaining list holds only job arguments. run and runInteractive read that list through the
 * small parsers (type, address, point, arg, number, keyType) and pass each response to an
 * overloaded print. suggest and findNearest use the interactive API and every other job uses a
 * GeocodingAPI that is closed after the job; any GeocodingException or RuntimeException ends the
 * process with status 1.
 */
package com.pb.geocode.example;

import com.mapinfo.geocode.GeocodeAddress;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Address;
import com.mapinfo.geocode.api.Candidate;
import com.mapinfo.geocode.api.CapabilitiesResponse;
import com.mapinfo.geocode.api.Dictionary;
import com.mapinfo.geocode.api.GeocodeType;
import com.mapinfo.geocode.api.GeocodingAPI;
import com.mapinfo.geocode.api.InteractiveGeocodingAPI;
import com.mapinfo.geocode.api.Key;
import com.mapinfo.geocode.api.KeyType;
import com.mapinfo.geocode.api.Operation;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.geocode.api.Response;
import com.mapinfo.geocode.interactive.InteractivePreferences;
import com.mapinfo.geocode.service.Points;
import com.mapinfo.midev.geometry.IPoint;
import com.pb.geocode.util.GeocodeUtils;
import com.pb.geocode.util.InternalGeocoderPreferencesFactory;
import com.pb.geocoding.GeocoderFactory;
import com.pb.geocoding.InteractiveGeocoderFactory;
import com.pb.geocoding.config.ConfigurationBuilder;
import com.pb.geocoding.config.api.GeocodingConfiguration;
import com.pb.geocoding.logger.SeedLogger;
import com.pb.geocoding.logger.context.LoggerContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Does the host's part: loads the plug-in's factories through ServiceLoader, builds the configuration from the
 * folder named by the system property config.location, passes the command-line input to the job named there and
 * prints the response.
 *
 * <pre>
 * [--prefs FILE] [--set KEY=VALUE]... JOB ARGS
 *   geocode [TYPE] FIELD=VALUE...          TYPE ADDRESS|POSTAL|GEOGRAPHIC; FIELD mainAddressLine, addressLastLine,
 *                                          placeName, areaName1..4, postCode1, postCode2, country
 *   geocodeMultiple [TYPE] FIELD=VALUE... / FIELD=VALUE...   addresses separated by "/"
 *   reverseGeocode X Y [COUNTRY]           a WGS84 point
 *   reverseGeocodeXY X Y CSYS [COUNTRY]    a point in the named coordinate system, e.g. epsg:3857
 *   reverseGeocodeMultiple X,Y[,COUNTRY]...
 *   keyLookup KEYTYPE VALUE [COUNTRY]      keyLookupMultiple KEYTYPE COUNTRY VALUE...
 *   capabilities [COUNTRY [OPERATION]]     dictionaries [COUNTRY]
 *   suggest FIELD=VALUE...                 findNearest X Y
 * </pre>
 * A job given no address fields or no point passes a null address or point.
 * --prefs reads preferences with InternalGeocoderPreferencesFactory.fromFile; --set adds preference keys read
 * with InternalGeocoderPreferencesFactory.fromMap (e.g. maxCandidatesToReturn=3, customKeyValuePair=K=V).
 */
public final class GeocoderExample {

    /**
     * Holds only static methods, and the private constructor keeps it from being instantiated.
     */
    private GeocoderExample() {
    }

    public static void main(String[] args) throws Exception {
        // Copied into an ArrayList because the parsers remove consumed arguments from the front,
        // and the fixed-size list from Arrays.asList would throw on remove.
        List<String> input = new ArrayList<>(Arrays.asList(args));
        try {
            // Options must come before the job name because readPreferences stops at the first
            // argument not starting with "--"; for example "--set a=1 geocode country=USA" leaves
            // "geocode country=USA".
            Preferences preferences = readPreferences(input);
            if (input.isEmpty()) {
                throw new IllegalArgumentException("No job given");
            }
            String job = input.remove(0);
            // Built only after a job name is found, so a missing job fails before config.location
            // is read.
            GeocodingConfiguration config = new ConfigurationBuilder().build();
            if ("suggest".equals(job) || "findNearest".equals(job)) {
                // iterator().next() takes the first provider found; with none it throws
                // NoSuchElementException, which the catch below reports as an ERROR line with exit
                // status 1.
                InteractiveGeocoderFactory factory = ServiceLoader.load(InteractiveGeocoderFactory.class).iterator().next();
                runInteractive(factory.getInteractive(preferences, config), job, input, preferences);
            } else {
                GeocoderFactory factory = ServiceLoader.load(GeocoderFactory.class).iterator().next();
                // try-with-resources closes the geocoder after the job, also when run throws.
                try (GeocodingAPI geocoder = factory.getGeocoder(preferences, config)) {
                    run(geocoder, job, input, preferences);
                }
            }
        } catch (GeocodingException | RuntimeException e) {
            // Only the message goes to standard output; the exception's string form is also logged
            // when the logger context holds a seed logger.
            System.out.println("ERROR: " + e.getMessage());
            SeedLogger seedLogger = LoggerContext.getSeedLoggerOrNull();
            if (seedLogger != null) {
                seedLogger.log("Geocoder example failed", String.valueOf(e));
            }
            System.exit(1);
        }
    }

    /**
     * Each option takes the next argument as its value, and an option given last with no value
     * makes the second remove throw IndexOutOfBoundsException. A later --prefs replaces an earlier
     * one, and every other option, not only --set, is read as KEY=VALUE. The collected settings
     * are layered with fromMap onto the file preferences, or used alone when no file was given;
     * with no options at all the result is null, and the jobs pass that null on.
     */
    private static Preferences readPreferences(List<String> input) throws GeocodingException {
        Preferences preferences = null;
        Map<String, Object> settings = new HashMap<>();
        while (!input.isEmpty() && input.get(0).startsWith("--")) {
            String option = input.remove(0);
            String value = input.remove(0);
            if ("--prefs".equals(option)) {
                preferences = InternalGeocoderPreferencesFactory.fromFile(new File(value));
            } else {
                // The split limit of 2 keeps any later "=" in the value, so customKeyValuePair=K=V
                // yields key customKeyValuePair and value K=V; a pair without "=" gets an empty
                // value.
                String[] pair = value.split("=", 2);
                // A repeated key is merged by append into a list, so --set a=1 --set a=2 stores a
                // -> [1, 2].
                settings.merge(pair[0], pair.length > 1 ? pair[1] : "", GeocoderExample::append);
            }
        }
        if (!settings.isEmpty()) {
            preferences = preferences == null ? InternalGeocoderPreferencesFactory.fromMap(settings)
                    : InternalGeocoderPreferencesFactory.fromMap(settings, preferences);
        }
        return preferences;
    }

    /**
     * Builds a new list on every merge instead of changing the old value: a single earlier value
     * becomes a one-element list, an existing list is copied, and the new value goes last.
     */
    private static Object append(Object old, Object added) {
        List<Object> values = old instanceof List ? new ArrayList<>((List<?>) old) : new ArrayList<>(List.of(old));
        values.add(added);
        return values;
    }

    /**
     * The list in holds the arguments left after the job name, and type(in) may remove a leading
     * type word before the fields are parsed.
     */
    private static void run(GeocodingAPI geocoder, String job, List<String> in, Preferences preferences)
            throws GeocodingException {
        switch (job) {
            case "geocode":
                print(geocoder.geocode(type(in), address(in), preferences));
                break;
            case "geocodeMultiple":
                GeocodeType type = type(in);
                List<Address> addresses = new ArrayList<>();
                // The arguments are joined and split on " / ", so the separator must be a separate
                // argument. Each part is then split before every space that is followed by a word
                // and "=", which keeps spaces inside a value: "mainAddressLine=1 Main St
                // country=USA" becomes two fields.
                for (String part : String.join(" ", in).split(" / ")) {
                    addresses.add(address(new ArrayList<>(Arrays.asList(part.trim().split(" (?=\\w+=)")))));
                }
                geocoder.geocodeMultiple(type, addresses, preferences).forEach(GeocoderExample::print);
                break;
            case "reverseGeocode":
                // point(in) gives null when no arguments remain, and arg(in, 2) is the optional
                // country after X and Y.
                print(geocoder.reverseGeocode(point(in), arg(in, 2), preferences));
                break;
            case "reverseGeocodeXY":
                // Read by position as X, Y, CSYS, COUNTRY; a missing coordinate system or country
                // passes null.
                print(geocoder.reverseGeocode(number(in, 0), number(in, 1), arg(in, 2), arg(in, 3), preferences));
                break;
            case "reverseGeocodeMultiple":
                List<Points> points = new ArrayList<>();
                for (String point : in) {
                    // Each argument is one point written as X,Y or X,Y,COUNTRY without spaces, and
                    // a missing country becomes null.
                    String[] xy = point.split(",");
                    points.add(new Points(GeocodeUtils.getPointFromXY(Double.parseDouble(xy[0]),
                            Double.parseDouble(xy[1]), null), xy.length > 2 ? xy[2] : null));
                }
                geocoder.reverseGeocodeMultiple(points, preferences).forEach(GeocoderExample::print);
                break;
            case "keyLookup":
                // The order is KEYTYPE VALUE [COUNTRY], and Key takes the value first and the
                // country second.
                print(geocoder.keyLookup(keyType(arg(in, 0)), new Key(arg(in, 1), arg(in, 2)), preferences));
                break;
            case "keyLookupMultiple":
                List<Key> keys = new ArrayList<>();
                // Every argument after KEYTYPE and COUNTRY is a key value, and all the keys share
                // that one country; subList(2, size) throws when fewer than two arguments were
                // given.
                for (String value : in.subList(2, in.size())) {
                    keys.add(new Key(value, arg(in, 1)));
                }
                geocoder.keyLookupMultiple(keyType(arg(in, 0)), keys, preferences).forEach(GeocoderExample::print);
                break;
            case "capabilities":
                // The number of arguments picks the overload: none, a country, or a country and an
                // operation.
                print(in.isEmpty() ? geocoder.getCapabilities()
                        : in.size() == 1 ? geocoder.getCapabilities(in.get(0))
                        : geocoder.getCapabilities(in.get(0), in.get(1)));
                break;
            case "dictionaries":
                List<Dictionary> dictionaries = in.isEmpty() ? geocoder.getConfiguredDictionaries()
                        : geocoder.getConfiguredDictionaries(in.get(0));
                for (Dictionary d : dictionaries) {
                    System.out.println(d.getDescription() + " | vintage " + d.getVintage() + " | source " + d.getSource()
                            + " | path " + d.getPath() + " | " + d.getCountrySupportInformation());
                }
                break;
            default:
                // An unknown job name reaches main's catch, which prints it as an error and exits
                // with status 1.
                throw new IllegalArgumentException("Unknown job: " + job);
        }
    }

    private static void runInteractive(InteractiveGeocodingAPI interactive, String job, List<String> in,
            Preferences preferences) throws GeocodingException {
        // A local copy, so findNearest can fall back to fresh InteractivePreferences without
        // changing what suggest receives; suggest gets the preferences as read, possibly null.
        Preferences local = preferences;
        if ("suggest".equals(job)) {
            print(interactive.suggest(address(in), local));
        } else {
            if (local == null) {
                local = new InteractivePreferences();
            }
            // The cast selects the IPoint overload of findNearest when no coordinates are given
            // and a null point is passed.
            print(in.isEmpty() ? interactive.findNearest((IPoint) null, local)
                    : interactive.findNearest(number(in, 0), number(in, 1), local));
        }
    }

    /**
     * The first argument counts as a type only when it contains no "=", and it is removed so that
     * address parsing sees only fields. valueOf on the upper-cased word throws
     * IllegalArgumentException for an unknown type, and ADDRESS is used when no type word is
     * given.
     */
    private static GeocodeType type(List<String> in) {
        if (!in.isEmpty() && !in.get(0).contains("=")) {
            return GeocodeType.valueOf(in.remove(0).toUpperCase());
        }
        return GeocodeType.ADDRESS;
    }

    private static KeyType keyType(String name) {
        // The literal word "null" lets the command line pass a null key type.
        return name == null || "null".equals(name) ? null : KeyType.valueOf(name.toUpperCase());
    }

    private static String arg(List<String> in, int index) {
        // Indexes past the end give null, which the jobs use for optional arguments.
        return in.size() > index ? in.get(index) : null;
    }

    private static double number(List<String> in, int index) {
        // A missing argument throws IndexOutOfBoundsException and text that is not a number throws
        // NumberFormatException; main reports both as errors.
        return Double.parseDouble(in.get(index));
    }

    /** A WGS84 point from the first two arguments; none given is a null point. */
    private static IPoint point(List<String> in) {
        return in.isEmpty() ? null : GeocodeUtils.getPointFromXY(number(in, 0), number(in, 1), null);
    }

    /** An address from FIELD=VALUE arguments; none given is a null address. */
    private static Address address(List<String> fields) {
        if (fields.isEmpty()) {
            return null;
        }
        GeocodeAddress address = new GeocodeAddress();
        for (String field : fields) {
            String[] pair = field.split("=", 2);
            String value = pair.length > 1 ? pair[1] : "";
            // Names are matched case-sensitively, so a misspelled or differently cased name is
            // added as a custom field instead of failing.
            switch (pair[0]) {
                case "mainAddressLine": address.setMainAddressLine(value); break;
                case "addressLastLine": address.setAddressLastLine(value); break;
                case "placeName": address.setPlaceName(value); break;
                case "areaName1": address.setAreaName1(value); break;
                case "areaName2": address.setAreaName2(value); break;
                case "areaName3": address.setAreaName3(value); break;
                case "areaName4": address.setAreaName4(value); break;
                case "postCode1": address.setPostCode1(value); break;
                case "postCode2": address.setPostCode2(value); break;
                case "country": address.setCountry(value); break;
                default: address.addCustomField(pair[0], value);
            }
        }
        return address;
    }

    private static void print(Response response) {
        System.out.println("candidates: " + response.getCandidates().size() + ", totalMatches: "
                + response.getTotalMatches());
        // Candidates are numbered from 1 in the order the response returns them.
        int n = 1;
        for (Candidate candidate : response.getCandidates()) {
            System.out.println("  [" + n++ + "] " + candidate.convertToMap());
        }
        System.out.println("customValues: " + response.getCustomValues());
    }

    private static void print(CapabilitiesResponse capabilities) {
        System.out.println("serviceName: " + capabilities.getServiceName());
        System.out.println("serviceDesc: " + capabilities.getServiceDesc());
        System.out.println("coreVersion: " + capabilities.getCoreVersion());
        System.out.println("geocodingEngines: " + capabilities.getGeocodingEngines());
        System.out.println("supportedCountries: " + capabilities.getSupportedCountries());
        System.out.println("geocoderVersions: " + capabilities.getGeocoderVersions());
        // Supported operations and custom objects may be null and are then left out of the output.
        if (capabilities.getSupportedOperations() != null) {
            for (Operation operation : capabilities.getSupportedOperations()) {
                System.out.println("operation " + operation);
            }
        }
        if (capabilities.getCustomObjects() != null) {
            capabilities.getCustomObjects().forEach(object -> System.out.println("customObject " + object));
        }
    }
}
