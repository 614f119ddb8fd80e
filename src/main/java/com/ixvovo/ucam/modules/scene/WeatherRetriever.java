/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvovo.ucam.modules.scene;

public class WeatherRetriever {
}
