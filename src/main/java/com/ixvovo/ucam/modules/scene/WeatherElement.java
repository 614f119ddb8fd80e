package com.ixvovo.ucam.modules.scene;

/*
 * Weather element in scene mode
 *  
 */
public class WeatherElement extends TextElement {
    // Symbol for temperature
    private static final String SYMBOL_TEMPERATURE = "$temp$";

    // Symbol for weather text
    private static final String SYMBOL_WEATHER = "$weather$";
    
    // Symbol for weather icon
    private static final String SYMBOL_WEATHER_ICON = "$icon$";
    
    /**
     * Only passes the template and index to the text element; the temperature, weather and icon
     * symbols are declared here but never read in this class.
     */
    protected WeatherElement(SceneTemplate temp, int index) {
        super(temp, index);
    }

}
