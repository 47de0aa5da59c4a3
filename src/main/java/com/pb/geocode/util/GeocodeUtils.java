package com.pb.geocode.util;

import com.mapinfo.geocode.ExceptionCode;
import com.mapinfo.geocode.GeocodingException;
import com.mapinfo.geocode.api.Preferences;
import com.mapinfo.midev.coordsys.CoordSys;
import com.mapinfo.midev.coordsys.CoordSysConstants;
import com.mapinfo.midev.coordsys.factory.CoordSysFactory;
import com.mapinfo.midev.coordsys.util.CoordSysUtilities;
import com.mapinfo.midev.geometry.DirectPosition;
import com.mapinfo.midev.geometry.IPoint;
import com.mapinfo.midev.geometry.SpatialInfo;
import com.mapinfo.midev.geometry.impl.Point;
import com.pb.geocoding.config.api.GeocodingConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Geocode Utility tools.
 */
public class GeocodeUtils {
    public static final String DEFAULT_CSYS_NAME="epsg:4326";
    
    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(GeocodeUtils.class);
    
    /** Lets keep this private and all utils static **/

    private GeocodeUtils() { }
    
    /**
    * Newline constant given by the system properties.
    */
    private static final String newline = System.getProperty("line.separator");

    /**
     * Append name:value as nv pair in a log message, only if the nv pair is not empty.
     *
     * @param name  name
     * @param value value
     * @param sb    stringbuilder
     */
    public static void appendNonNullValues(StringBuilder sb, String name, String value) {
        if (sb == null || value == null || value.length() == 0) {
            return;
        }
        sb.append(name).append(" : ").append(value).append(newline);
    }
    
    public static void  appendNewline(StringBuilder sb){
    	if (sb == null) {
            return;
        }
    	sb.append(newline); 	
    }
    
    /**
	 * Returns the elements in src as an ordered list, using the collection's compareTo
	 * method in reverse.
	 * 
	 * @param <T> The comparable type
	 * @param src The source collection.
	 * @return A sorted list containing the elements in src.
	 */
	public static <T extends Comparable<? super T>> List<T> asSortedListReverse(Collection<T> src){
		List<T> list = new ArrayList<T>(src);
		Collections.sort(list, Collections.reverseOrder());
		return list;
	}
	
	public static boolean canParseInt(String value) {
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	public static boolean canParseDouble(String value) {
		try {
			Double.parseDouble(value);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	public static boolean canParseLong(String value) {
		try {
			Long.parseLong(value);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	public static <K,V> HashMap<K,V> castHashMap(HashMap<?,?> mapToCast, Class<K> keyClass, Class<V> valueClass) {
		
		for(Map.Entry<?,?> entry : mapToCast.entrySet()) { // if the class cast fails then an exception is thrown
			keyClass.cast(entry.getKey());
			valueClass.cast(entry.getValue());
		}
		
		return (HashMap<K,V>)mapToCast;
	}	
		
	/**
	 * Orders the dictionary paths in the configuration on dictionary type.
	 * 
	 * For USA data, this doesn't have an effect.
	 *
	 * @param countryCode the country code to resolve the dictionary paths
	 * @param properties  the internal properties.
	 */
	public static void orderByDictionaryType(String countryCode, Properties properties) {
		String dictionaryCountValue;

		if(countryCode == null || properties == null ||
			"XWG".equalsIgnoreCase(countryCode) || "USA".equalsIgnoreCase(countryCode)) {
			return;
		}

		dictionaryCountValue = properties.getProperty("DICTIONARY_COUNT", "0");

		try {
			List<PriorityPath> dictionaryFolderList = new ArrayList<PriorityPath>();
			int count = Integer.parseInt(dictionaryCountValue);
			for(int i = 1; i <= count; i++) {
				String dictionaryPath = properties.getProperty("DICTIONARY_PATH" + i, "");
				File dictionaryDir = new File(dictionaryPath);
				int order = getDictionaryOrderPriority(dictionaryDir);
				dictionaryFolderList.add(new PriorityPath(order, dictionaryPath));
			}

			Collections.sort(dictionaryFolderList);
			for(int index = 0; index <= dictionaryFolderList.size() - 1; index++) {
				properties.setProperty("DICTIONARY_PATH" + (index + 1), dictionaryFolderList.get(index).path);
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
	}
	
	private static String[] dataTypes = {"ENHANCED_POINT",
										 "POINT",
										 "STREET",
										 "AREA_NAME_4",
										 "AREA_NAME_3",
										 "POST_CODE_1",
										 "POST_CODE_2",
										 "AREA_NAME_2",
										 "AREA_NAME_1"};
	
	/**
	 * Return the datataype index
	 * 
	 * @param dataType the datatype
	 * @return the index for the given datatype, -1 for not found
	 */
	private static int getDataTypeIndex(String dataType) {
		for(int index = 0; index <= dataTypes.length - 1; index++) {
			if(dataType != null && dataType.trim().equalsIgnoreCase(dataTypes[index])) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * Returns the dictionary order priority for the dataset contained in {@code File}.
	 *
	 * @param dataDir the dataset location
	 * @return the order priority
	 */
	private static int getDictionaryOrderPriority(File dataDir) {
		int priority = dataTypes.length - 1;

		Path path = Paths.get(dataDir.getAbsolutePath()).resolve(FilenameUtils.getName("dictionarydesc.properties"));
		Properties properties = new Properties();
		if (Files.exists(path) && Files.isRegularFile(path)) {
			try (BufferedReader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				properties.load(reader);
				String dataType = properties.getProperty("dataType");
				int index = getDataTypeIndex(dataType);
				priority = index > -1 ? index : dataTypes.length - 1;
			} catch (IOException e) {
				logger.debug(String.format("Invalid dataset dir: %s", dataDir), e);
			}
		}
		return priority;
	}

	/*
		Container class for dataset path and priority.
	 */
	private static class PriorityPath implements Comparable<PriorityPath> {
		int priority;
		String path;

		public PriorityPath(int priority, String path) {
			this.priority = priority;
			this.path = path;
		}

		@Override
		public int compareTo(PriorityPath other) {
			int ret;
			if (priority > other.priority)
				ret = 1;
			else if (priority < other.priority)
				ret = -1;
			else
				ret = 0;
			return ret;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			PriorityPath that = (PriorityPath) o;

			return new EqualsBuilder()
							.append(priority, that.priority)
							.append(path, that.path)
							.isEquals();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder(17, 37)
							.append(priority)
							.append(path)
							.toHashCode();
		}
	}
	
	/**
	 * Returns the srsName from the CoordSys object.
	 * @param coordSysObject the CoordSysObject
	 * @return the SRS of the coordSys object or null if coord sys object is null
	 * @see CoordSysUtilities#getSRSName(CoordSys)
	 */
    public static String getSRSName(CoordSys coordSysObject) {
        return coordSysObject==null?null:CoordSysUtilities.getSRSName(coordSysObject);
    }
    
    /**
     * Simple factory method to create an {@link IPoint} from x, y coordinates and a coordinate system name.
     * @param x x or longitude
     * @param y y or latitude
     * @param coordsys coordinate system name - defaults to {@link #DEFAULT_CSYS_NAME}
     * @return an {@link IPoint}
     */
    public static IPoint getPointFromXY(double x, double y, String coordsys){
    	SpatialInfo spInfo = new SpatialInfo(CoordSysConstants.longLatWGS84);
		if (!StringUtils.isEmpty(coordsys) && !DEFAULT_CSYS_NAME.equalsIgnoreCase(coordsys)){
			spInfo = new SpatialInfo(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(coordsys));
		}
		return new Point(spInfo, new DirectPosition(x, y));
    }
    
    /**
     * Simple factory method to convert a {@link DirectPosition} to a {@link IPoint}
     * @param position the position
     * @param coordsys coordinate system name - defaults to {@link #DEFAULT_CSYS_NAME}
     * @return an {@link IPoint}
     */
    
    public static IPoint getPointFromDirectPosition(DirectPosition position, String coordsys){
    	SpatialInfo spInfo = new SpatialInfo(CoordSysConstants.longLatWGS84);
		if (!StringUtils.isEmpty(coordsys) && !DEFAULT_CSYS_NAME.equalsIgnoreCase(coordsys)){
			spInfo = new SpatialInfo(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(coordsys));
		}
		return new Point(spInfo, position);
    }
    
    /**
     * Convert a point to a different coordinate system.
     * @param point A point in one coordinate system (it's existing SpatialInfo).
     * @param coordsys coordinate system to convert to
     * @return an IPoint in the coordsys coordinate system
     */
    public static IPoint convertCoordSys(IPoint point, String coordsys){
    	return point.getCopy(CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(coordsys));
    }
    
    /**
     * Can a class be loaded?
     * @param className the class name to check for.
     * @return true iff the class can be loaded.
     */
    public static boolean isClass(String className) {
    	try {
    		Class.forName(className, false, GeocodeUtils.class.getClassLoader());
    	} catch (ClassNotFoundException e) { 
    		return false;
    	} catch (NoClassDefFoundError e) {
    		return false;
    	} catch (Exception e) {
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * Resolve the application level configuration
     * 
     * @param configuration
     *            the geocoding configuration
     * @return The application configuration object
     * @throws GeocodingException
     *             if the configuration is null or cannot be read
     */
    public static ApplicationConfiguration resolveConfiguration(GeocodingConfiguration configuration) throws GeocodingException {

        if (configuration == null) {
            throw new GeocodingException("Invalid configuration", ExceptionCode.INVALID_CONFIGURATION);
        }

        try {
            ApplicationConfiguration appConfig = new ApplicationConfiguration();
            appConfig.setConfigLocation((String) configuration.getConfig("config.location"));
            appConfig.setResLocation((String) configuration.getConfig("res.location"));
            return appConfig;
        } catch (Exception e) {
            throw new GeocodingException("Invalid configuration", ExceptionCode.INVALID_CONFIGURATION);
        }
    }
    
    /**
     * Tests if we have provided requested generated field name.
     * 
     * @param name        the name of the field to return
     * @param preferences the preferences
     *
     * @return true iff the generated fields in {@code ReturnFieldsDescriptor}
     * contains the supplied name.
     */
    public static boolean canReturnByName(String name, Preferences preferences) {
        if ((preferences!= null) && (preferences.getReturnFieldsDescriptor() != null)
                && (preferences.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn() != null)) {
            return preferences.getReturnFieldsDescriptor().getKeysOfCustomFieldsToReturn().contains(name);
        }
        return false;
     }

    /**
     * Gets the value for the {@code name} in {@code preferences} custom
     * preference list.
     *
     * @param name the name of custom preference
     * @param preferences the preferences
     *
     * @return the value of <code>name</code> in the {@code customPreferenceList}, null if not found
     */
     public static String getCustomPreferenceValue(String name, Preferences preferences) {
         String value = null;
         if ((preferences!= null) && (preferences.getCustomPreferences() != null)) {
             value = preferences.getCustomPreferences().get(name);
         }
         return value;
     }
     /**
      * Gets the value for the {@code name} in {@code preferences} custom
      * preference list.
      *
      * @param name the name of custom preference
      * @param preferences the preferences
      *
      * @return the boolean value of <code>name</code> in the {@code customPreferenceList}
     *   or false if the value isn't 'true' (case insensitive compare).
      */
      public static boolean getCustomPreferenceBoolean(String name, Preferences preferences) {
          String value = getCustomPreferenceValue(name, preferences);
          return"true".equalsIgnoreCase(value);
      }     
     /**
      * Gets the value for the {@code name} in {@code preferences} custom
      * preference list.
      *
      * @param name the name of custom preference
      * @param preferences the preferences
      * @param defaultValue The default value
      * @return the boolean value of <code>name</code> in the {@code customPreferenceList}
     *   or defaultValue if the value isn't specified, 'true' if the value is equal to "true", and 'false' otherwise.
      */
     public static boolean getCustomPreferenceBoolean(String name, Preferences preferences, boolean defaultValue) {
         String value = getCustomPreferenceValue(name, preferences);
         if (StringUtils.isEmpty(value)) return defaultValue;
         return"true".equals(value);
     }     
}
