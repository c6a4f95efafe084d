// Stand-in for Adjust's install attribution (not served here): the campaign alone.
package com.adjust.sdk;

public class AdjustAttribution {

    public String campaign;
}
