// Stand-in for the AIR runtime's FREFunction: a function that AIR calls by its name.
package com.adobe.fre;

public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
