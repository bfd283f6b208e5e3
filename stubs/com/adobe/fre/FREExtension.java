// Stand-in for the AIR runtime's FREExtension: the class that AIR creates from extension.xml.
package com.adobe.fre;

public interface FREExtension {
	FREContext createContext(String type);
}
