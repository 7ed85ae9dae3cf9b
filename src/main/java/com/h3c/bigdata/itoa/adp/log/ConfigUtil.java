/*
 * Reads log4j2.xml from the classpath once, when the class is first used, and records each Logger
 * element's name and level attribute in a map. A level written as ${key} is replaced by that key's
 * value from application.properties when the key exists. Static getters then return the recorded
 * level for three fixed logger names. If the XML cannot be read, the map stays empty and every
 * getter returns null.
 */
package com.h3c.bigdata.itoa.adp.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigUtil {
    private ConfigUtil(){}

    private static final Logger logger = LoggerFactory.getLogger("h3c.Diaglog");

    /**
     * Set by readXMLDom4j before it calls initLoggerConfig, which reads only this field, so the
     * order of those two steps matters.
     */
    private static Element GLOBAL_DOCUMENT_ROOT = null ;

    private static ConcurrentHashMap<String,String> loggerMap = new ConcurrentHashMap<String, String>() ;

    //配置文件properties加载位置
    private static Properties properties = PropertiesUtil.getProperties("application.properties");

    static{
        // Static initializers run in source order, so the properties and loggerMap fields above
        // are already set here; moving this block above them would leave both null during loading.
        readXMLDom4j("log4j2.xml") ;
    }

    private static Document readXMLDom4j(String pathName) {
        try (InputStream inputStream = ConfigUtil.class.getClassLoader().getResourceAsStream(pathName)) {
            SAXReader saxReader = new SAXReader();
            Document document = saxReader.read(inputStream);
            Element root = document.getRootElement();
            GLOBAL_DOCUMENT_ROOT = root;
            initLoggerConfig();
            return document;
        } catch (DocumentException | IOException e) {
            logger.error("error message：{}",ExceptionUtils.getStackTrace(e));
            return null ;
        }
    }

    /*
    * Init the logger levels from the log4j2.xml file, resolving ${...} placeholders from application.properties
    * */
    private static void initLoggerConfig(){
        if(null != GLOBAL_DOCUMENT_ROOT){
            Iterator<Element> loggersIt =  GLOBAL_DOCUMENT_ROOT.elementIterator("Loggers");
            Element element = null ;
            while(loggersIt.hasNext()){
                Element loggers = loggersIt.next();
                Iterator<Element> loggerIt = loggers.elementIterator("Logger");
                while(loggerIt.hasNext()){
                    element = loggerIt.next();
                    String value =  element.attribute("level").getValue() ;
                    if(value.startsWith("${") && value.endsWith("}")){
                        // Strips the two-character prefix and the closing brace, e.g. "${x}" gives
                        // key "x"; when x is not defined, the raw "${x}" text is kept as the
                        // level.
                        value = properties.get(value.substring(2 , value.length()-1)) == null ? value : (String) properties.get(value.substring(2 , value.length()-1));
                    }
                    // A later Logger with the same name overwrites the earlier entry.
                    loggerMap.put(element.attribute("name").getValue(), value);
                }
            }
        }else{
            logger.error("error message：{}","xml file document root is null ,may be read config file :[ log4j2.xml ]   failed") ;
        }
    }

    /*
     * Get Syslog configuration level
     * */
    public static String getConfigSyslogLevel(){
        // Null when no Logger of this name was read; LogUtil treats null as DEBUG.
        return loggerMap.get("h3c.Syslog") ;
    }

    /*
    * Get DiagLog configuration level
     * */
    public static String getConfigDiagLogLevel(){
        return loggerMap.get("h3c.Diaglog") ;
    }

    /*
     * Get Operlog configuration level
     * */
    public static String getConfigOperLogLevel(){
        return loggerMap.get("h3c.Operlog") ;
    }

}
