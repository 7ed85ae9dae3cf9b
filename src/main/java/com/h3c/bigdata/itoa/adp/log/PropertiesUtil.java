/*
 * Reads .properties files as UTF-8, either from the classpath or from an absolute file path, and
 * keeps each loaded Properties in one static map keyed by the path string. The first lookup for a
 * path loads and caches it; later lookups reuse the cached object, so edits to the file are not
 * seen and setProperties changes only the in-memory copy. A file that cannot be read is passed to
 * LogUtil.diagLog and cached as an empty Properties, so its keys read as null from then on.
 */
package com.h3c.bigdata.itoa.adp.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class PropertiesUtil {

    /**
     * Shared by the classpath and absolute-path methods, so the same path string in both returns
     * the same entry; entries are never removed.
     */
    private static Map<String, Properties> propertiesMap = new HashMap<String, Properties>();

    /**
     * @param propertiesFilePath 类路径下的文件路径，如: public/xxx.properties
     * @param keyName 键名
     * @return 对应的值
     */
    public static String getValue(String propertiesFilePath, String keyName){
        Properties properties = getProperties(propertiesFilePath);
        return properties.getProperty(keyName);
    }

    /**
     *
     * @param absoluteFilePath 绝对路径
     * @param keyName 键名
     * @return 对应的值
     */
    public static String getValueWithAbsolutePath(String absoluteFilePath, String keyName){
        Properties properties = propertiesMap.get(absoluteFilePath);
        // An I/O failure still caches the empty Properties below, so later calls for this path do
        // not retry the read.
        if (properties == null) {
            properties = new Properties();

            FileInputStream fileInputStream = null;
            InputStreamReader streamReader = null;
            try {
                fileInputStream = new FileInputStream(new File(absoluteFilePath));

                // Decoding as UTF-8 instead of through Properties.load(InputStream), which reads
                // ISO-8859-1, keeps non-ASCII values intact.
                streamReader = new InputStreamReader(fileInputStream, "UTF-8");
                properties.load(streamReader);
            } catch (IOException e) {
                LogUtil.diagLog(Severity.ERROR, e.getMessage());
            } finally {
                try {
                    if(streamReader != null){
                        // Closing the reader also closes the file stream, so the second close
                        // finds it already closed.
                        streamReader.close();
                    }

                    if(fileInputStream != null){
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    LogUtil.diagLog(Severity.ERROR, e.getMessage());
                }
            }
            propertiesMap.put(absoluteFilePath, properties);
        }
        return properties.getProperty(keyName);
    }

    private static Properties getPropertiesInit(String propertiesFilePath){
        Properties properties = new Properties();

        InputStreamReader streamReader = null;
        try {
            // Resolved by the class loader, so the path is relative to the classpath root, e.g.
            // public/xxx.properties.
            InputStream inputStream = PropertiesUtil.class.getClassLoader().getResourceAsStream(propertiesFilePath);
            if (inputStream == null) {
                // A missing resource becomes an IOException so it takes the same
                // log-and-return-empty path as a read error.
                throw new FileNotFoundException(propertiesFilePath);
            }
            streamReader = new InputStreamReader(inputStream, "UTF-8");
            properties.load(streamReader);
        } catch (IOException e) {
            LogUtil.diagLog(Severity.ERROR, e.getMessage());
        } finally {
            try {
                if(streamReader != null){
                    streamReader.close();
                }
            } catch (IOException e) {
                LogUtil.diagLog(Severity.ERROR, e.getMessage());
            }
        }

        return properties;
    }

    public static Properties getProperties(String propertiesFilePath){
        Properties properties = propertiesMap.get(propertiesFilePath);
        if(properties == null){
            properties = getPropertiesInit(propertiesFilePath);
            propertiesMap.put(propertiesFilePath, properties);
        }
        return properties;
    }

    public static Properties setProperties(String propertiesFilePath,String key,String value){
        Properties properties = propertiesMap.get(propertiesFilePath);
        if(properties == null){
            properties = getPropertiesInit(propertiesFilePath);
            propertiesMap.put(propertiesFilePath, properties);
        }
        // Changes only the cached copy; nothing is written back to the file, and later getValue
        // calls for this path see the new value.
        properties.setProperty(key,value);
        return properties;
    }

}
